package com.melvolix.game20160613154627;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
{
    /**
     * Pipeline stage most recently entered, kept in _lastInstallStep. The page's download and
     * pause commands switch on it to decide what to resume or stop. unknow is the value before any
     * install has started, so a download command in that state starts the whole pipeline from the
     * APK step.
     */
    public enum kInstallStep
    {
        unknow,                 // 未知
        downloading_APK,        // 正在下载 APK 文件
        downloading_GameData,   // 正在下载 游戏数据包
        uncompressing_GameData, // 正在解压缩 游戏数据包
        installing_APK,         // 正在安装 APK 文件
    }
    
    /**
     * Outcome reported for a stage to updateUIForInstallStep. completed for any stage but
     * installing_APK is not shown by itself; it is turned into processing of the following stage.
     */
    public enum kInstallStepState
    {
        processing,             // 正在处理中
        pausing,                // 正在暂停
        completed,              // 处理完毕
        failed,                 // 处理失败
    }
    
    /**
     * How the current stage is being carried out, kept in _lastInstallStepOperate. On resume only
     * the downloadFile case restarts work explicitly; moveFile copies keep running on their own
     * thread and only wait on the pause flag.
     */
    public enum kInstallStepOperate
    {
        normal,                 // 一般处理
        moveFile,               // 从本地移动文件
        downloadFile,           // 下载文件
        uncompress,             // 解压缩游戏数据包
        install,                // 安装 APK 文件
    }

    
    /**
     * Prefix of the URLs the page navigates to when it wants the activity to act. The text after
     * the prefix is matched against the command constants below with startsWith, so anything that
     * follows a command name is ignored.
     */
    public final String kAppURL_Start = "app://gamerLauncher.melvolix.com?";
    public final String kAppURLCommand_GetGameInfo = "getGameInfo:";                    // 获取游戏信息
    public final String kAppURLCommand_CheckInstallEnvironment = "checkInstallEnvironment:";// 检查安装环境(系统版本 和 可用磁盘空间)
    public final String kAppURLCommand_DownloadGameFiles = "downloadGameFiles:";        // 下载游戏文件
    public final String kAppURLCommand_PauseInstall = "pauseInstall:";                  // 暂停安装
    public final String kAppURLCommand_InstallGame = "installGame:";                    // 安装游戏(仅 APK 文件)
    public final String kAppURLCommand_Share = "share:";                                // 分享游戏

    // 接收游戏 APK 复制/下载状态的 Handler
    protected Handler _gameFileDownloadHandler_APK;
    
    // 接收游戏数据包复制/下载状态的 Handler
    protected Handler _gameFileDownloadHandler_Data;

    // 当前游戏的信息
    protected GLGameInfo _gameInfo = null;
    /**
     * Page-relative path of the icon copied out of the assets, or null when no bundled icon could
     * be copied; didRewriteGameInfo writes it into the game info's iconURL.
     */
    protected String _gameIconRelativePath = null;
    /**
     * Configuration read from the assets. It supplies the game id for a server lookup and an
     * optional data-package URL that replaces the one in the game info.
     */
    protected GLGameConfig _gameConfig = null;
    
    // 是否需要暂停下载
    protected volatile boolean _needPauseInstall = false;
    
    // 最后一次下载时处在哪一个下载/安装步骤(一共有4个步骤: 下载游戏 APK，下载游戏数据包，正在解压缩游戏数据包，安装游戏 APK)
    protected kInstallStep _lastInstallStep = kInstallStep.unknow;
    /**
     * How the step in _lastInstallStep is being performed. Each step method first sets normal or
     * its own operate, then narrows it to moveFile or downloadFile once it knows whether the file
     * comes from the assets or the network.
     */
    protected kInstallStepOperate _lastInstallStepOperate = kInstallStepOperate.normal;
    
    // 要安装的游戏 APK 文件的尺寸，单位为字节
    protected long _gameFileSize_APK = 0;
    
    // 游戏 APK 文件在本机上缓存的路径
    protected String _gameFileCachePath_APK = null;
    
    // 用于下载游戏 APK 的下载器
    protected GSBaseHTTPDownloader _gameDownloader_APK = null;
    
    // 游戏 APK 当前的下载进度 [0.0, 1.0]
    protected float _lastGameDownloadProgress_APK = 0.f;
    
    // 从 APK 中读取游戏 APK 文件的输入流
    protected InputStream _gameFileReadStream_APK = null;

    // 从 APK 中读取游戏数据包各个分块文件的输入流
    protected ArrayList<InputStream> _gameFileReadStreams_Data;
    
    // 要安装的游戏数据包的尺寸，单位为字节
    protected long _gameFileSize_Data = 0;
    
    // 游戏数据包在本机上缓存的路径
    protected String _gameFileCachePath_Data = null;
    
    // 用于下载游戏数据包的下载器
    protected GSBaseHTTPDownloader _gameDownloader_Data = null;
    
    // 游戏数据包当前的下载进度 [0.0, 1.0]
    protected float _lastGameDownloadProgress_Data = 0.f;
    
    // 表示一个游戏数据包
    protected GLGameDataPackage _gameData = null;
    
    // 上一次解压缩游戏时获取到的解压缩进度 [0.0, 1.0]
    protected float _lastGameDataUncompressProgress = 0;
    
    // 上一次安装游戏 APK 文件时获取到的安装进度
    protected float _lastGameAPKInstallProgress = 0;
    
    // 用来监听安装游戏 APK 的广播
    protected GLBroadcastListener _apkInstallEventListener = null;
    
    // 最后一次获取到的总安装进度 [0.0, 1.0]，主要用于对比总进度的变化
    protected float _lastTotalInstallProgress = 0.f;
    
    // 游戏的关联游戏和相关新闻
    protected GLRelatedContent _relatedNews = null;
    /**
     * Both related-content objects are created once: didGetGameInfo_RelatedContent starts a fetch
     * only while its field is null, so a repeated info request does not fetch again.
     */
    protected GLRelatedContent _relatedGames = null;

    
    protected GSUIWebView _mainWebView = null;
    
    /**
     * Fixed id under which the single progress notification is posted, replaced and cancelled.
     */
    protected int _installStateNotificationId = 1;
    /**
     * Builder of the ongoing progress notification. It is non-null while a notification posted
     * here is showing, because cancelInstallStateNotification clears it; updateUIForInstallStep
     * refreshes the notification only while it is non-null.
     */
    protected NotificationCompat.Builder _installStateNotificationBuilder = null;
    
    public MainActivity()
    {
    }
    
    // 获取当前总安装进度
    public float getCurrentTotalInstallProgress()
    {
        // 游戏文件的总尺寸，单位为字节
        long totalFileSize = this._gameFileSize_APK + this._gameFileSize_Data;
        
        float totalInstallProgress = 0.f;
        
        // With no known sizes (sum zero or below) the two download fractions are averaged and the
        // uncompress fraction is not counted, e.g. APK 1.0 and data 0.5 give 0.75.
        if(totalFileSize <= 0)
        {
            // 两个都取平均值
            totalInstallProgress = (this._lastGameDownloadProgress_APK + this._lastGameDownloadProgress_Data) / 2.f;
        }
        else
        {
            // 分别获取 APK 和 游戏数据包占总字节数的比例
            float rateGameAPKFileSize = (float)this._gameFileSize_APK / totalFileSize;
            // The two ratios add up to 1, so the download share below spans 0 to 0.8. Example: APK
            // 30 MB and data 70 MB give ratios 0.3 and 0.7; with the APK done, data half done and
            // nothing uncompressed the total is 0.8 × (0.3 + 0.35) = 0.52, and a finished
            // uncompress adds the remaining 0.2. The install fraction has weight 0 and never moves
            // the total.
            float rateGameDataPackageFileSize = (float)this._gameFileSize_Data / totalFileSize;
            
            // 各步骤的占比: 下载(APK 和 游戏数据包) 占比 0.8，数据解压 占比 0.2，安装游戏 APK 占比 0
            totalInstallProgress = 0.8f * ((this._lastGameDownloadProgress_APK * rateGameAPKFileSize) + (this._lastGameDownloadProgress_Data * rateGameDataPackageFileSize))
                    + 0.2f * this._lastGameDataUncompressProgress + 0.f * this._lastGameAPKInstallProgress;
        }
        
        // The failure handlers set all four fractions to 1 before calling this, which gives 1.0 in
        // both branches, so a failed step is shown with a full bar.
        return totalInstallProgress;
    }
    
    /**
     * Creates and posts the ongoing progress notification once. It does nothing while a builder
     * already exists, and nothing before _gameInfo is known, because ticker and title are
     * formatted with the game name. Later steps change the texts and icon through
     * updateUIForInstallStep, which reuses this builder.
     */
    public void initialInstallStateNotificationBuilder()
    {
        if(this._installStateNotificationBuilder == null)
        {
            if(this._gameInfo != null)
            {
                // Create Notification Builder
                this._installStateNotificationBuilder = new NotificationCompat.Builder(this);
                
                // 设置通知相关的属性
                String notificationTickerFormatter = this.getString(R.string.notificationTickerFormatter_InInstalling);
                String notificationTitleFormatter = this.getString(R.string.notificationTitleFormatter_InInstalling);
                String notificationTextFormatter = this.getString(R.string.notificationTextFormatter_InInstalling);
                
                // 通知在状态栏展示时的文字
                CharSequence notificationTicker = String.format(notificationTickerFormatter, this._gameInfo.name);
                this._installStateNotificationBuilder.setTicker(notificationTicker);
                
                // 通知展开后的通知标题
                CharSequence notificationTitle = String.format(notificationTitleFormatter, this._gameInfo.name);
                this._installStateNotificationBuilder.setContentTitle(notificationTitle);
                
                // 通知展开后的通知内容
                CharSequence notificationText = String.format(notificationTextFormatter, 0.f);
                // The text is formatted with 0.f, the same float-percentage argument that
                // updateUIForInstallStep passes later, so the resource must hold a floating-point
                // conversion.
                this._installStateNotificationBuilder.setContentText(notificationText);
                
                // 通知栏显示的icon
                this._installStateNotificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
                
                // 通知产生的时间，会在通知信息里显示
                long notificationTime = System.currentTimeMillis();
                this._installStateNotificationBuilder.setWhen(notificationTime);
                
                // 不可取消
                this._installStateNotificationBuilder.setOngoing(true);
    
                // 点击通知需要跳转到的界面
                Intent notificationIntent = new Intent(this, MainActivity.class);
                // Tapping the notification starts MainActivity, with request code 0 and no flags.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
                this._installStateNotificationBuilder.setContentIntent(contentIntent);
                
                // 显示通知
                Notification notification = this._installStateNotificationBuilder.build();
                NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
                mNotificationManager.notify(this._installStateNotificationId, notification);
            }
        }
    }
    
    /**
     * Removes the progress notification and drops the builder, so later progress updates leave the
     * notification alone until initialInstallStateNotificationBuilder runs again. With no builder
     * it does nothing, which lets several lifecycle callbacks call it in a row.
     */
    public void cancelInstallStateNotification()
    {
        if(this._installStateNotificationBuilder != null)
        {
            NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(this._installStateNotificationId);
            this._installStateNotificationBuilder = null;
        }

    }
    
    // 更新游戏信息中的文件尺寸
    public void updateGameInfoFileSize()
    {
        // Formats the combined APK and data size into _gameInfo.fileSize; the page only sees the
        // new value on the next updateUIWithGameInfo.
        if(this._gameInfo != null)
        {
            // The sum is held as a float so the divisions below keep their fraction.
            float gameFileTotalBytesCount = this._gameFileSize_APK + this._gameFileSize_Data;
            
            String gameFileSizeParam;
            
            // Units step by 1024. Example: 1,536 bytes stays under 1 MiB and becomes "1.5KB";
            // 5,242,880 bytes becomes "5.0MB"; 2,147,483,648 bytes becomes "2.0GB". Zero bytes
            // prints "0.0KB".
            if (gameFileTotalBytesCount < 1024 * 1024)
            {
                // 统一为 KB 为单位
                gameFileSizeParam = String.format("%.1fKB", gameFileTotalBytesCount / 1024);
            }
            else if (gameFileTotalBytesCount < 1024 * 1024 * 1024)
            {
                // 统一为 MB 为单位
                gameFileSizeParam = String.format("%.1fMB", gameFileTotalBytesCount / (1024 * 1024));
            }
            else
            {
                // 统一为 GB 为单位
                gameFileSizeParam = String.format("%.1fGB", gameFileTotalBytesCount / (1024 * 1024 * 1024));
            }
            
            this._gameInfo.fileSize = gameFileSizeParam;
        }
    }
    
    /**
     * Pushes the whole game info to the page as a JSON literal inside a glUpdateGameInfo(...)
     * call. It is the last link of the info-loading chain and needs _gameInfo and _mainWebView to
     * be set.
     */
    public void updateUIWithGameInfo()
    {
        String gameInfoJSON = this._gameInfo.toJSON();
        
        // 调用 JS 方法来更新 UI
        String jsToUpdateGameInfo = "glUpdateGameInfo(" + gameInfoJSON + ");";
        this._mainWebView.loadUrl("javascript:" + jsToUpdateGameInfo);
    }
    
    /***** 更新界面显示 *****/
    // 更新安装游戏时的某一步的状态
    public void updateUIForInstallStep(kInstallStep installStep, kInstallStepState installStepState, float installProgress)
    {
        // Turns one step/state pair into a glUpdateGameInstallState(kind, caption, progress)
        // script for the page and a set of notification texts. installProgress is the 0–1 total
        // and is shown as a percentage in the notification; values left null or 0 below mean that
        // part is not changed.
        GSBaseLog.debug(String.format("安装进度: %.1f%%", installProgress * 100));
    
        // 更新网页中的安装进度
        String jsToUpdateWebView = null;
        
        // 更新通知栏
        int notificationIconId = 0;
        CharSequence notificationTicker = null;
        String notificationTitle = null;
        String notificationText = null;
        
        // Each state builds its own outputs. completed for the first three steps instead calls
        // this method again as processing of the next step, so the page never gets a separate
        // completed state for them.
        switch(installStepState)
        {
            case processing:
            {
                // While a pause is pending, progress messages that still arrive from downloads or
                // copy threads are dropped here, so they cannot overwrite the pausing state
                // already shown on the page.
                if (this._needPauseInstall == false)
                {

                    switch (installStep)
                    {
                        case downloading_APK:  // 下载游戏 APK
                        {
                            String caption;
                            String notificationTickerFormatter = this.getString(R.string.notificationTickerFormatter_InInstalling);
                            String notificationTitleFormatter = this.getString(R.string.notificationTitleFormatter_InInstalling);
                            String notificationTextFormatter = this.getString(R.string.notificationTextFormatter_InInstalling);

                            // Caption choice: a bundled APK stream with no downloader means the
                            // file is being copied from the assets, shown as installing; no stream
                            // or an active downloader is shown as downloading. The InInstalling
                            // formats set above are replaced in both branches.
                            if (this._gameFileReadStream_APK == null || this._gameDownloader_APK != null)
                            {
                                caption = this.getString(R.string.inDownloading);
                                notificationTickerFormatter = this.getString(R.string.notificationTickerFormatter_InDownloading);
                                notificationTitleFormatter = this.getString(R.string.notificationTitleFormatter_InDownloading);
                                notificationTextFormatter = this.getString(R.string.notificationTextFormatter_InDownloading);
                            }
                            else
                            {
                                // 如果有本地 apk 文件，则显示为 正在安装 的状态
                                caption = this.getString(R.string.inInstalling);
                                notificationTickerFormatter = this.getString(R.string.notificationTickerFormatter_InInstalling);
                                notificationTitleFormatter = this.getString(R.string.notificationTitleFormatter_InInstalling);
                                notificationTextFormatter = this.getString(R.string.notificationTextFormatter_InInstalling);
                            }

                            // 调用 JS 方法来更新 UI
                            String downloadProgressParam = String.valueOf(installProgress);
                            // Example script: glUpdateGameInstallState("downloading", "<caption>",
                            // 0.42); the page receives the raw total fraction, while the
                            // notification below gets it times 100.
                            jsToUpdateWebView = "glUpdateGameInstallState(\"downloading\", \"" + caption + "\", " + downloadProgressParam + ")";

                            notificationIconId = android.R.drawable.stat_sys_download;
                            notificationTicker = String.format(notificationTickerFormatter, this._gameInfo.name);
                            notificationTitle = String.format(notificationTitleFormatter, this._gameInfo.name);
                            // The progress is passed as a float percentage, so each notification
                            // text resource must use a floating-point conversion such as %.1f; an
                            // integer conversion would make String.format throw.
                            notificationText = String.format(notificationTextFormatter, installProgress * 100);

                            break;
                        }
                        case downloading_GameData: // 下载游戏数据包
                        {
                            String caption;
                            String notificationTickerFormatter = this.getString(R.string.notificationTickerFormatter_InInstalling);
                            String notificationTitleFormatter = this.getString(R.string.notificationTitleFormatter_InInstalling);
                            String notificationTextFormatter = this.getString(R.string.notificationTextFormatter_InInstalling);

                            // Same rule for the data package: bundled part streams without a
                            // downloader mean an asset copy shown as installing; no list, an empty
                            // list or an active downloader mean downloading.
                            if (this._gameFileReadStreams_Data == null || this._gameFileReadStreams_Data.size() <= 0 || this._gameDownloader_Data != null)
                            {
                                caption = this.getString(R.string.inDownloading);
                                notificationTickerFormatter = this.getString(R.string.notificationTickerFormatter_InDownloading);
                                notificationTitleFormatter = this.getString(R.string.notificationTitleFormatter_InDownloading);
                                notificationTextFormatter = this.getString(R.string.notificationTextFormatter_InDownloading);
                            }
                            else
                            {
                                // 如果有本地 游戏数据包，则显示为 正在安装 的状态

                                caption = this.getString(R.string.inInstalling);
                                notificationTickerFormatter = this.getString(R.string.notificationTickerFormatter_InInstalling);
                                notificationTitleFormatter = this.getString(R.string.notificationTitleFormatter_InInstalling);
                                notificationTextFormatter = this.getString(R.string.notificationTextFormatter_InInstalling);
                            }

                            // 调用 JS 方法来更新 UI
                            String downloadProgressParam = String.valueOf(installProgress);
                            jsToUpdateWebView = "glUpdateGameInstallState(\"downloading\", \"" + caption + "\", " + downloadProgressParam + ")";

                            notificationIconId = android.R.drawable.stat_sys_download;
                            notificationTicker = String.format(notificationTickerFormatter, this._gameInfo.name);
                            notificationTitle = String.format(notificationTitleFormatter, this._gameInfo.name);
                            notificationText = String.format(notificationTextFormatter, installProgress * 100);
                            break;
                        }
                        // Uncompressing has its own caption, notification strings and the kind
                        // "uncompressing" on the page.
                        case uncompressing_GameData: // 正在解压缩 游戏数据包
                        {
                            // 调用 JS 方法来更新 UI
                            String caption = this.getString(R.string.inUncompressing);
                            String downloadProgressParam = String.valueOf(installProgress);
                            jsToUpdateWebView = "glUpdateGameInstallState(\"uncompressing\", \"" + caption + "\", " + downloadProgressParam + ")";

                            notificationIconId = android.R.drawable.stat_sys_download;
                            String notificationTickerFormatter = this.getString(R.string.notificationTickerFormatter_InUncompressing);
                            notificationTicker = String.format(notificationTickerFormatter, this._gameInfo.name);
                            String notificationTitleFormatter = this.getString(R.string.notificationTitleFormatter_InUncompressing);
                            notificationTitle = String.format(notificationTitleFormatter, this._gameInfo.name);
                            String notificationTextFormatter = this.getString(R.string.notificationTextFormatter_InUncompressing);
                            notificationText = String.format(notificationTextFormatter, installProgress * 100);
                            break;
                        }
                        // Reached as processing when uncompressing completes and when
                        // didInstallAPK hands the APK to the package installer.
                        case installing_APK: // 正在安装游戏 APK
                        {
                            // 调用 JS 方法来更新 UI
                            String caption = this.getString(R.string.inInstalling);
                            String downloadProgressParam = String.valueOf(installProgress);
                            jsToUpdateWebView = "glUpdateGameInstallState(\"installing\", \"" + caption + "\", " + downloadProgressParam + ")";

                            notificationIconId = android.R.drawable.stat_sys_download;
                            String notificationTickerFormatter = this.getString(R.string.notificationTickerFormatter_InInstalling);
                            notificationTicker = String.format(notificationTickerFormatter, this._gameInfo.name);
                            String notificationTitleFormatter = this.getString(R.string.notificationTitleFormatter_InInstalling);
                            notificationTitle = String.format(notificationTitleFormatter, this._gameInfo.name);
                            String notificationTextFormatter = this.getString(R.string.notificationTextFormatter_InInstalling);
                            notificationText = String.format(notificationTextFormatter, installProgress * 100);
                            break;
                        }
                        // Unknown steps set nothing, so neither page nor notification changes.
                        case unknow:
                        default:
                        {
                            break;
                        }
                    }
                }
                else
                {
                    // 需要暂停时不更新界面和通知
                    return;
                }
                break;

            }
            // Pausing always sends kind "pausing" with an empty caption and 0 and sets no
            // notification texts; the pause command cancels the notification right after.
            case pausing:
            {
                // 调用 JS 方法来更新 UI
                jsToUpdateWebView = "glUpdateGameInstallState(\"pausing\", \"\", 0)";

                break;
            }
            case completed:
            {
                // Completed chains forward: downloading_APK becomes processing of
                // downloading_GameData, downloading_GameData becomes uncompressing_GameData, and
                // uncompressing_GameData becomes installing_APK. Each case returns right after the
                // nested call so its outputs are not applied a second time below.
                switch (installStep)
                {
                    case downloading_APK: // 下载游戏 APK
                    {
                        updateUIForInstallStep(kInstallStep.downloading_GameData, kInstallStepState.processing, installProgress);
                        return;
                    }
                    case downloading_GameData:
                    {
                        updateUIForInstallStep(kInstallStep.uncompressing_GameData, kInstallStepState.processing, installProgress);
                        return;
                    }
                    case uncompressing_GameData:
                    {
                        updateUIForInstallStep(kInstallStep.installing_APK, kInstallStepState.processing, installProgress);

                        // After uncompressing the progress notification is removed; the remaining
                        // step is handed to the package installer by didInstallAPK.
                        this.cancelInstallStateNotification();
                        return;
                    }
                    // Reached only from the package broadcast listener in didInstallAPK, once the
                    // installed package matches the game's bundleId.
                    case installing_APK:
                    {
                        // 调用 JS 方法来更新 UI
                        String caption = this.getString(R.string.installCompleted);
                        String downloadProgressParam = String.valueOf(installProgress);
                        jsToUpdateWebView = "glUpdateGameInstallState(\"installCompleted\", \"" + caption + "\", " + downloadProgressParam + ")";

                        notificationIconId = R.mipmap.ic_launcher;
                        String notificationTickerFormatter = this.getString(R.string.notificationTickerFormatter_InstallCompleted);
                        notificationTicker = String.format(notificationTickerFormatter, this._gameInfo.name);
                        String notificationTitleFormatter = this.getString(R.string.notificationTitleFormatter_InstallCompleted);
                        notificationTitle = String.format(notificationTitleFormatter, this._gameInfo.name);
                        String notificationTextFormatter = this.getString(R.string.notificationTextFormatter_InstallCompleted);
                        notificationText = String.format(notificationTextFormatter, installProgress * 100);

                        this.cancelInstallStateNotification();
                        break;
                    }
                    case unknow:
                    default:
                    {
                        break;
                    }
                }
                break;
            }
            case failed:
            {
                // Failure starts from the generic caption and picks one per step; whatever the
                // step, the page gets kind "installFailed" with that caption.
                String caption = this.getString(R.string.unknowError);
                switch (installStep)
                {
                    case downloading_APK: // 下载游戏 APK
                    {
                        caption = this.getString(R.string.downloadingAPKFailed);
                        break;
                    }
                    case downloading_GameData:
                    {
                        caption = this.getString(R.string.downloadingGameDataFailed);
                        break;
                    }
                    case uncompressing_GameData:
                    {
                        caption = this.getString(R.string.uncompressingGameDataFailed);
                        break;
                    }
                    case installing_APK:
                    {
                        caption = this.getString(R.string.installFailed);
                        break;
                    }
                    case unknow:
                    default:
                    {
                        break;
                    }
                }

                // 调用 JS 方法来更新 UI
                String downloadProgressParam = String.valueOf(installProgress);
                jsToUpdateWebView = "glUpdateGameInstallState(\"installFailed\", \"" + caption + "\", " + downloadProgressParam + ")";

                notificationIconId = android.R.drawable.ic_menu_info_details;
                String notificationTickerFormatter = this.getString(R.string.notificationTickerFormatter_InstallFailed);
                notificationTicker = String.format(notificationTickerFormatter, this._gameInfo.name);
                String notificationTitleFormatter = this.getString(R.string.notificationTitleFormatter_InstallFailed);
                notificationTitle = String.format(notificationTitleFormatter, this._gameInfo.name);
                String notificationTextFormatter = this.getString(R.string.notificationTextFormatter_InstallFailed);
                notificationText = String.format(notificationTextFormatter, installProgress * 100);

                this.cancelInstallStateNotification();
                break;
            }
        }
        
        /***** 更新网页界面上的信息 *****/
        if(jsToUpdateWebView != null)
        {
            // Script URLs run in the context of the loaded page; every result of this class
            // reaches the page this way.
            this._mainWebView.loadUrl("javascript:" + jsToUpdateWebView);
        }

        /***** 更新 Notification *****/
        if(this._installStateNotificationBuilder != null)
        {
            // Only the pieces the state produced are changed and the rest keep the builder's
            // earlier values; notify with the same id replaces the notification already shown.
            if(notificationIconId != 0)
            {
                this._installStateNotificationBuilder.setSmallIcon(notificationIconId);
            }
            if(notificationTicker != null)
            {
                this._installStateNotificationBuilder.setTicker(notificationTicker);
            }
            if(notificationTitle != null)
            {
                this._installStateNotificationBuilder.setContentTitle(notificationTitle);
            }
            if(notificationText != null)
            {
                this._installStateNotificationBuilder.setContentText(notificationText);
            }
            
            // 更新显示
            Notification notification = this._installStateNotificationBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.notify(this._installStateNotificationId, notification);
        }
    }
    
    // 修改重写的游戏信息
    protected GLGameInfo didRewriteGameInfo(GLGameInfo gameInfo)
    {
        // Mutates and returns the same GLGameInfo: a bundled icon path replaces iconURL, and a
        // non-empty configured data-package URL replaces dataPackageURL. Missing values leave the
        // info as it was.
        if(this._gameIconRelativePath != null)
        {
            gameInfo.iconURL = this._gameIconRelativePath;
        }
        
        // 支持修改游戏数据包的地址
        if(this._gameConfig != null)
        {
            if(this._gameConfig.gameDataPackageURL != null && this._gameConfig.gameDataPackageURL.length() > 0)
            {
                gameInfo.dataPackageURL = this._gameConfig.gameDataPackageURL;
            }
        }
        
        return gameInfo;
    }
    
    /***** APP 菜单命令对应的方法 *****/
    // 获取游戏信息
    protected void didGetGameInfo()
    {
        // 加载后立即显示本地的数据(本软件中游戏信息直接写入 apk 中，方便在手机上显示游戏介绍信息)
        AssetManager assetManager = this.getAssets();
        // Info loading runs as a chain: copy the bundled icon, read the config, then take the info
        // from the assets or else from the server. Both paths go on to
        // initialInstallStateNotificationBuilder and didGetGameInfo_RelatedContent, which
        // continues to the size lookups and finally to updateUIWithGameInfo. Without an
        // AssetManager nothing happens.
        if(assetManager != null)
        {
            // 出现异常是视为本地没有游戏图标
            try
            {
                // 读出游戏图标
                InputStream gameIconReadStream = assetManager.open("gameIcon.png");
                // The icon is copied to the template cache path and recorded as the relative path
                // image/gameIcon.png. Any exception, including a missing gameIcon.png asset, sends
                // control to the catch below.
                try (gameIconReadStream)
                {
                    // 写入游戏图标
                    String gameIconObjectFilePath = GLCache.kCacheFilePath_MainActivityTemplate_GameIcon;
                    File objectGameIconFile = new File(gameIconObjectFilePath);
                    // Parent directories are created only when the target does not exist yet; an
                    // existing file is overwritten by the stream opened next.
                    if (objectGameIconFile == null || !objectGameIconFile.exists())
                    {
                        objectGameIconFile.getParentFile().mkdirs();
                    }
                    FileOutputStream gameIconWriteStream = new FileOutputStream(objectGameIconFile);
                    try (gameIconWriteStream)
                    {
                        // 每次读写的缓存区块
                        long kPerReadBufferSize = 1024 * 1024;
                        
                        // 读入的缓存区数据
                        byte[] bytesBuffer = new byte[(int) kPerReadBufferSize];
                        
                        // 每次读取一块
                        long bytesCountReaded = gameIconReadStream.read(bytesBuffer);
                        // read returns -1 at the end of the stream, which ends the loop; a
                        // zero-length read ends it as well.
                        while (bytesCountReaded > 0)
                        {
                            gameIconWriteStream.write(bytesBuffer, 0, (int) bytesCountReaded);
                            
                            // 读取下一块
                            bytesCountReaded = gameIconReadStream.read(bytesBuffer);
                        }
                        
                        gameIconWriteStream.close();
                    }
                    
                    gameIconReadStream.close();
                    
                    // 记录本地 游戏图标的地址
                    this._gameIconRelativePath = "image/gameIcon.png";
                }
            }
            catch(Exception error)
            {
                // The path must be null after a failed copy so didRewriteGameInfo keeps the icon
                // URL the info already has.
                this._gameIconRelativePath = null;
            }
            
            // 读取游戏配置信息
            this._gameConfig = new GLGameConfig(assetManager);
            
            // 读出游戏信息
            GLGameInfoFromAssets gameInfoFromAssets = new GLGameInfoFromAssets(assetManager);
            // Asset info that is missing or invalid falls back to a server request keyed by the
            // configured game id, so the config has to be read first, as it is just above.
            if(gameInfoFromAssets == null || !gameInfoFromAssets.isValid())
            {
                /*************** 本地没有游戏信息，尝试从服务器获取 ***************/
                this._gameInfo = new GLGameInfo(this._gameConfig.gameId);
                // 从服务器获取游戏信息
                this._gameInfo.getDataWithHandler(new Handler()
                {
                    // Runs on the main thread that created this Handler; msg.what carries the
                    // fetch state.
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                        
                        // 更新状态
                        GSBaseData.kOperateDataState lastGetDataState = GSBaseData.kOperateDataState.valueOf(msg.what);
                        
                        if(lastGetDataState == GSBaseData.kOperateDataState.completed)
                        {
                            /*************** 获取到服务器上的游戏信息 ***************/
                            // 重写某些游戏信息
                            if(MainActivity.this._gameConfig != null)
                            {
                                // On the server path the rewrite runs only when a data-package URL
                                // is configured, so there a bundled icon is applied to the server
                                // info only if that URL is also set.
                                if(MainActivity.this._gameConfig.gameDataPackageURL != null && MainActivity.this._gameConfig.gameDataPackageURL.length() > 0)
                                {
                                    MainActivity.this._gameInfo = MainActivity.this.didRewriteGameInfo(MainActivity.this._gameInfo);
                                }
                            }

                            // 初始化 Notification
                            MainActivity.this.initialInstallStateNotificationBuilder();

                            // 获取游戏关联 游戏和新闻信息
                            didGetGameInfo_RelatedContent();
                        }
                        else
                        {
                            // 显示空的游戏信息
                            String gameInfoJSON = "null";
                            // Any state other than completed sends the JavaScript null to the page
                            // and the chain stops: no notification, related content or sizes are
                            // fetched.
                            String jsToUpdateGameInfo = "glUpdateGameInfo(" + gameInfoJSON + ");";
                            MainActivity.this._mainWebView.loadUrl("javascript:" + jsToUpdateGameInfo);
                        }
                    }
                });
            }
            else
            {
                /*************** 本地有游戏信息 ***************/
                // 重写某些游戏信息
                this._gameInfo = this.didRewriteGameInfo(gameInfoFromAssets);
                
                // 初始化 Notification
                this.initialInstallStateNotificationBuilder();
                
                // 获取游戏关联 游戏和新闻信息
                didGetGameInfo_RelatedContent();
            }
        }
    }

    /**
     * Starts the two related-content fetches and, without waiting for them, continues the chain
     * with didGetGameInfo_APKFileSize. Without _gameInfo both fetches are skipped but the size
     * chain still runs; the fetch results arrive later through their handlers in any order.
     */
    protected void didGetGameInfo_RelatedContent()
    {
        /*************** 从服务器获取游戏关联 游戏和新闻信息 ***************/
        if(this._gameInfo != null)
        {
            if(this._relatedNews == null)
            {
                this._relatedNews = new GLRelatedContent(this._gameInfo.id, GLRelatedContent.kGLRelatedContentType.news);
                this._relatedNews.getDataWithHandler(new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);

                        // 更新状态
                        GSBaseData.kOperateDataState lastGetDataState = GSBaseData.kOperateDataState.valueOf(msg.what);

                        // Only a completed fetch with non-empty JSON reaches the page, through
                        // glUpdateRelatedNews; a failed fetch changes nothing on the page and the
                        // field stays set.
                        if(lastGetDataState == GSBaseData.kOperateDataState.completed)
                        {
                            /*************** 获取到服务器上的游戏关联新闻信息 ***************/
                            String relatedNewsJSON = MainActivity.this._relatedNews.toJSON();
                            if (relatedNewsJSON != null && relatedNewsJSON.length() > 0)
                            {
                                // 更新 WebView 上显示的内容
                                String jsToUpdateRelatedNews = "glUpdateRelatedNews(" + relatedNewsJSON + ")";
                                MainActivity.this._mainWebView.loadUrl("javascript:" + jsToUpdateRelatedNews);
                            }
                        }
                    }
                });
            }
            if(this._relatedGames == null)
            {
                this._relatedGames = new GLRelatedContent(this._gameInfo.id, GLRelatedContent.kGLRelatedContentType.game);
                this._relatedGames.getDataWithHandler(new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);

                        // 更新状态
                        GSBaseData.kOperateDataState lastGetDataState = GSBaseData.kOperateDataState.valueOf(msg.what);

                        // Same rule for related games, reported through glUpdateRelatedGames.
                        if(lastGetDataState == GSBaseData.kOperateDataState.completed)
                        {
                            /*************** 获取到服务器上的游戏关联游戏信息 ***************/
                            String relatedGamesJSON = MainActivity.this._relatedGames.toJSON();
                            if (relatedGamesJSON != null && relatedGamesJSON.length() > 0)
                            {
                                // 更新 WebView 上显示的内容
                                String jsToUpdateRelatedGames = "glUpdateRelatedGames(" + relatedGamesJSON + ")";
                                MainActivity.this._mainWebView.loadUrl("javascript:" + jsToUpdateRelatedGames);
                            }
                        }
                    }
                });
            }
        }

        didGetGameInfo_APKFileSize();
    }

    /**
     * Resolves the APK size, preferring a bundled game.apk and otherwise asking the server for the
     * size behind _gameInfo.fileURL, then continues to didGetGameInfo_DataFileSize. Both sizes are
     * reset to 0 first, so a repeated lookup starts from zero.
     */
    protected void didGetGameInfo_APKFileSize()
    {
        this._gameFileSize_APK = 0;
        this._gameFileSize_Data = 0;
        
        // 刷新界面显示
        this.updateGameInfoFileSize();
        
        /*************** 从 APK 中读取游戏信息 APK文件尺寸 和 游戏数据包 文件尺寸 ***************/
        
        AssetManager assetManager = this.getAssets();
        boolean shouldGetGameFileSize = true;
        // 出现异常是视为本地没有游戏文件
        try
        {
            // The asset stream is opened once and kept: didDownloadGameAPK later copies from this
            // same stream, so nothing may be read from it here. Its available() count is taken as
            // the APK size.
            if(this._gameFileReadStream_APK == null)
            {
                this._gameFileReadStream_APK = assetManager.open("game.apk");
            }
            if(this._gameFileReadStream_APK != null)
            {
                // 获取 APK 文件尺寸
                long availableBytesCount = this._gameFileReadStream_APK.available();
                
                this._gameFileSize_APK = availableBytesCount;
    
                // 刷新界面显示
                this.updateGameInfoFileSize();
    
                // 获取游戏数据包的尺寸
                didGetGameInfo_DataFileSize();
                
                shouldGetGameFileSize = false;
            }
        }
        catch (Exception error)
        {
            // No game.apk in the assets: the stream stays null, which is what later lets
            // didDownloadGameAPK choose a download.
            this._gameFileReadStream_APK = null;
        }
        
        // 从服务器获取文件尺寸
        if(shouldGetGameFileSize == true)
        {
            // game.apk
            String apkFileURL = null;
            if(this._gameInfo != null)
            {
                apkFileURL = this._gameInfo.fileURL;
            }

            // Without an APK URL the size stays 0 and the chain goes straight on to the data
            // package.
            if(apkFileURL != null && apkFileURL.length() >= 1)
            {
                GSBaseHTTPFileSizeGetter apkFileSizeGetter = new GSBaseHTTPFileSizeGetter();
                apkFileSizeGetter.getFileSizeFromURLWithHandler(apkFileURL, new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                
                        // The size getter delivers the byte count in msg.what, which is an int, so
                        // the value stored here is at most Integer.MAX_VALUE.
                        long availableBytesCount = msg.what;
                
                        MainActivity.this._gameFileSize_APK = availableBytesCount;
                
                        // 刷新界面显示
                        MainActivity.this.updateGameInfoFileSize();
                
                        // 获取游戏数据包的尺寸
                        didGetGameInfo_DataFileSize();
                    }
                });
            }
            else
            {
                // 尝试获取游戏数据包的尺寸
                didGetGameInfo_DataFileSize();
            }
        }
    }

    /**
     * Resolves the data-package size from bundled part files or else from the server. Each path
     * ends the info chain with updateUIWithGameInfo, called directly or from the size callback.
     */
    protected void didGetGameInfo_DataFileSize()
    {
        AssetManager assetManager = this.getAssets();
        boolean shouldGetGameFileSize = true;
        // 出现异常是视为本地没有游戏文件
        try
        {
            // Parts are scanned only while no streams are held; the streams opened here stay open
            // for the copy in didDownloadGameData.
            if(this._gameFileReadStreams_Data == null || this._gameFileReadStreams_Data.size() < 1)
            {
                /************************ 获取打包文件的尺寸 ***********************/
                this._gameFileReadStreams_Data = new ArrayList<InputStream>();

                this._gameFileSize_Data = 0;

                long nextFilePartIndex = 0;
                // Parts are named gameDataPackage_1.filePart, gameDataPackage_2.filePart and so
                // on; the loop opens them in order and stops at the first that cannot be opened.
                // Example: parts 1 to 3 present give three streams, a size equal to the sum of
                // their available() counts, and the loop ends when opening part 4 throws.
                while (nextFilePartIndex >= 0)
                {
                    try
                    {
                        String filePartFileName = "gameDataPackage_" + String.valueOf(nextFilePartIndex + 1) + ".filePart";
                        InputStream gameFileReadStream_Data = assetManager.open(filePartFileName);
                        if (gameFileReadStream_Data != null)
                        {
                            this._gameFileReadStreams_Data.add(gameFileReadStream_Data);

                            /*************** 从 APK 中加载游戏数据文件的输入流 ***************/
                            this._gameFileSize_Data += gameFileReadStream_Data.available();

                            nextFilePartIndex += 1;
                        }
                        else
                        {
                            nextFilePartIndex = -1;
                        }
                    }
                    catch (Exception error)
                    {
                        nextFilePartIndex = -1;
                    }
                }

                // An empty scan is turned into a null list with size 0, which is how the later
                // steps recognise that no package is bundled.
                if(this._gameFileReadStreams_Data.size() >= 1)
                {
                    shouldGetGameFileSize = false;
                }
                else
                {
                    this._gameFileReadStreams_Data = null;
                    this._gameFileSize_Data = 0;
                }
            }
            
            // 游戏信息已经全部获取完毕，可以在界面上让用户开始操作
            if(shouldGetGameFileSize == false)
            {
                // 刷新界面显示
                this.updateGameInfoFileSize();
                this.updateUIWithGameInfo();
            }
        }
        catch (Exception error)
        {
            // Any exception here drops the held part streams, so later steps treat the package as
            // not bundled.
            this._gameFileReadStreams_Data = null;
        }
        
        // 从服务器获取文件尺寸
        if(shouldGetGameFileSize == true)
        {
            String dataFileURL = null;
            if(this._gameInfo != null)
            {
                dataFileURL = this._gameInfo.dataPackageURL;
            }
            
            // Without a data URL the size stays as it is and the page gets the info right away.
            if(dataFileURL != null && dataFileURL.length() >= 1)
            {
                // 获取游戏数据包 文件尺寸
                GSBaseHTTPFileSizeGetter dataFileSizeGetter = new GSBaseHTTPFileSizeGetter();
                dataFileSizeGetter.getFileSizeFromURLWithHandler(dataFileURL, new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                        
                        // As for the APK, the byte count comes in msg.what and is limited to the
                        // int range.
                        long availableBytesCount = msg.what;
                        
                        MainActivity.this._gameFileSize_Data = availableBytesCount;
                        
                        // 刷新界面显示
                        MainActivity.this.updateGameInfoFileSize();

                        // 游戏信息已经全部获取完毕，可以在界面上让用户开始操作
                        MainActivity.this.updateUIWithGameInfo();
                    }
                });
            }
            else
            {
                // 游戏信息已经全部获取完毕，可以在界面上让用户开始操作
                this.updateUIWithGameInfo();
            }
        }
    }
    
    // 检查安装环境(系统版本)
    protected void didCheckInstallEnvironment()
    {
        // Answers the page's environment check with glUpdateCheckInstallEnvironmentResult, each
        // field "yes" or "no". The system check compares the number after "android" in
        // _gameInfo.systemRequired with the device's systemVersion from the application object, so
        // _gameInfo must already be loaded.
        GameLauncher application = (GameLauncher)this.getApplication();
        
        /*************** 检查 系统版本 ***************/
        String isSystemVersionValid = "no";

        String systemVersionRequired = this._gameInfo.systemRequired;
        // A missing or empty requirement passes; a requirement that does not mention android in
        // any letter case leaves the answer at "no".
        if(systemVersionRequired == null || systemVersionRequired.length() < 1)
        {
            // 没有系统版本要求
            isSystemVersionValid = "yes";
        }
        else
        {
            String systemNameRequired = "android";
            int systemNameBeginCharIndex = systemVersionRequired.toLowerCase().indexOf(systemNameRequired);
            // Everything after the first "android" is kept and trimmed, so "Android 4.4 or later"
            // becomes "4.4 or later", whose sections read as 4 and 4 after the digit extraction
            // below.
            if(systemNameBeginCharIndex > -1)
            {
                // 跳过系统名称，并去掉首尾空白
                systemVersionRequired = systemVersionRequired.substring(systemNameBeginCharIndex + systemNameRequired.length()).trim();

                // 比较系统版本
                String systemVersion = application.device.systemVersion;

                // 使用 . 号将版本号分段，用数组表示。这样可以对每段按照从左到右的顺序进行比较

                String[] systemVersionSectionsRequired = systemVersionRequired.split("\\.");
                String[] systemVersionSections = systemVersion.split("\\.");

                if(systemVersionSectionsRequired != null && systemVersionSections != null)
                {
                    // 取两个数组元素个数的较大值
                    int systemVersionSectionsCount = systemVersionSections.length;
                    // Looping over the longer section count pads the shorter version with zeros.
                    // Example: device 5.0.1 against required 4.4 gives up to three rounds; the
                    // first compares 4 with 5, the result is negative, and the loop stops at once
                    // with "yes".
                    if (systemVersionSectionsCount < systemVersionSectionsRequired.length)
                    {
                        systemVersionSectionsCount = systemVersionSectionsRequired.length;
                    }

                    // The answer starts at "yes"; only a first differing section in which the
                    // requirement is larger turns it to "no".
                    isSystemVersionValid = "yes";

                    // 同时遍历两个数组，某个数组先耗尽时，缺少的段视为 0
                    for (int systemVersionSectionIndex = 0; systemVersionSectionIndex < systemVersionSectionsCount; systemVersionSectionIndex++)
                    {
                        String systemVersionSection = null;
                        if (systemVersionSectionIndex < systemVersionSections.length)
                        {
                            // 只取每段开头的数字，例如 4.4W 的第二段视为 4
                            systemVersionSection = systemVersionSections[systemVersionSectionIndex].replaceFirst("^\\s*(\\d*).*$", "$1");
                        }

                        // A section with no leading digits, such as an empty section or plain
                        // text, counts as 0.
                        if (systemVersionSection == null || systemVersionSection.length() < 1)
                        {
                            systemVersionSection = "0";
                        }

                        String systemVersionSectionRequired = null;
                        if (systemVersionSectionIndex < systemVersionSectionsRequired.length)
                        {
                            systemVersionSectionRequired = systemVersionSectionsRequired[systemVersionSectionIndex].replaceFirst("^\\s*(\\d*).*$", "$1");
                        }

                        if (systemVersionSectionRequired == null || systemVersionSectionRequired.length() < 1)
                        {
                            systemVersionSectionRequired = "0";
                        }

                        // 从左到右按数值依次比较，第一个不相同的段决定结果: 要求的版本较大则判定为 未达到要求，当前版本较大则可以安装
                        // 例如，系统版本为 2.1.0，要求的版本为 2.1.1，则系统版本不足，无法安装
                        // 例如  系统版本为 2.1.1，要求的版本为 2.1.0，则系统高于要求的版本，可以安装
                        // 例如  系统版本为 2.1，要求的版本为 2.1.0，则系统相当于 2.1.0，由于要求的版本等于当前版本，则可以安装
                        int systemVersionSectionCompareResult = Integer.compare(Integer.parseInt(systemVersionSectionRequired), Integer.parseInt(systemVersionSection));
                        if (systemVersionSectionCompareResult > 0)
                        {
                            isSystemVersionValid = "no";
                        }
                        // Equal sections move on to the next one; the first difference ends the
                        // loop either way, so later sections can never change the result.
                        if (systemVersionSectionCompareResult != 0)
                        {
                            break;
                        }
                    }
                }
            }
        }
        
        /*************** 检查游戏占用的空间 ***************/
        StatFs statFs;

        // 先检查系统分区的可用空间
        long roomSpaceBytesCount = 0;
        String state = Environment.getExternalStorageState();
        if (state != null)
        {
            File root = Environment.getRootDirectory();
            statFs = new StatFs(root.getPath());
            if (statFs != null)
            {
                long roomSpaceBlockSize;
                long roomSpaceAvailableBlocks;
                if(application.device.systemSDKVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    roomSpaceBlockSize = statFs.getBlockSizeLong();
                    roomSpaceAvailableBlocks = statFs.getAvailableBlocksLong();
                }
                else
                {
                    roomSpaceBlockSize = statFs.getBlockSize();
                    roomSpaceAvailableBlocks = statFs.getAvailableBlocks();
                }
                
                // 自由空间的尺寸
                roomSpaceBytesCount = roomSpaceBlockSize * roomSpaceAvailableBlocks;
            }
        }

        long sdCardBytesCount = 0;
        long sdCardSpaceBytesCount = 0;
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            File sdcardDir = Environment.getExternalStorageDirectory();
            statFs = new StatFs(sdcardDir.getPath());
            if (statFs != null)
            {
                long sdCardSpaceBlockSize;
                long sdCardSpaceBlockCount;
                long sdCardSpaceAvailableBlocks;
                if(application.device.systemSDKVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                {
                    sdCardSpaceBlockSize = statFs.getBlockSizeLong();
                    sdCardSpaceBlockCount = statFs.getBlockCountLong();
                    sdCardSpaceAvailableBlocks = statFs.getAvailableBlocksLong();
                }
                else
                {
                    sdCardSpaceBlockSize = statFs.getBlockSize();
                    sdCardSpaceBlockCount = statFs.getBlockCount();
                    sdCardSpaceAvailableBlocks = statFs.getAvailableBlocks();
                }

                // 空间的尺寸
                sdCardBytesCount = (sdCardSpaceBlockSize * sdCardSpaceBlockCount);
                sdCardSpaceBytesCount = (sdCardSpaceBlockSize * sdCardSpaceAvailableBlocks);
            }
        }

        String isDiskSpaceEnough = "no";
        if (sdCardBytesCount == 0)
        {
            // 检查自由空间是否足够，需要保留 100MB 的可用空间
            if ((roomSpaceBytesCount - 104857600L) >= (this._gameFileSize_APK + this._gameFileSize_Data * 2))
            {
                isDiskSpaceEnough = "yes";
            }
        }
        else
        {
            // 检查房间剩余空间是否足够安装游戏APK，需要保留 100MB 的可用空间
            if ((roomSpaceBytesCount - 104857600L) < this._gameFileSize_APK)
            {
                isDiskSpaceEnough = "no";
            }
            else
            {
                // 检查SD卡剩余空间是否足够安装游戏数据包，需要保留 100MB 的可用空间
                if ((sdCardSpaceBytesCount - 104857600L) <= (this._gameFileSize_Data * 2))
                {
                    isDiskSpaceEnough = "no";
                }
                else
                {
                    isDiskSpaceEnough = "yes";
                }
            }
        }

        // 不论检查结果如何，均视为空间足够
        isDiskSpaceEnough = "yes";
        
        // The answer is an object literal with unquoted keys, e.g.
        // {isValidSystem:"yes",isDiskSpaceEnough:"yes"}.
        String jsToUpdateCheckInstallEnvironmentResult = "glUpdateCheckInstallEnvironmentResult({isValidSystem:\"" + isSystemVersionValid + "\",isDiskSpaceEnough:\"" + isDiskSpaceEnough + "\"});";
        this._mainWebView.loadUrl("javascript:" + jsToUpdateCheckInstallEnvironmentResult);
    }
    
    // 下载游戏文件(APK。如果存在游戏数据包则也一并下载下来)
    protected void didDownloadGameAPK()
    {
        // First install step. It marks the step, posts the notification and picks the cache path,
        // then either copies the bundled APK on a background thread, downloads it, or, when
        // neither applies, reports the step as finished and goes straight to didDownloadGameData.
        // The page's download command calls it again to resume.
        this._lastInstallStep = kInstallStep.downloading_APK;
        this._lastInstallStepOperate = kInstallStepOperate.normal;
    
        // 初始化 Notification
        this.initialInstallStateNotificationBuilder();
        
        // This cache path is also what didInstallAPK hands to the installer and what the install
        // command checks for null.
        this._gameFileCachePath_APK = GLCache.getGameAPKCacheFilePathWithGameInfo(this._gameInfo);

        // The handler is created once and reused across resumes; both the copy thread and the
        // downloader report through it with connection-state codes in msg.what.
        if(this._gameFileDownloadHandler_APK == null)
        {
            this._gameFileDownloadHandler_APK = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);

                    // 更新状态
                    GSBaseHTTPConnector.kConnectionState lastConnectionState = GSBaseHTTPConnector.kConnectionState.valueOf(msg.what);

                    switch (lastConnectionState)
                    {
                        case progress:
                        {
                            // Only progress messages that carry a GSBaseHTTPResponse are used; the
                            // copy thread wraps its own progress in one so both sources look the
                            // same here.
                            if (msg.obj != null && msg.obj instanceof GSBaseHTTPResponse)
                            {
                                // ########### 需要通知下载进度变化 ###########
                                // 更新当前进度
                                GSBaseHTTPResponse response = (GSBaseHTTPResponse) msg.obj;
                                MainActivity.this._lastGameDownloadProgress_APK = response.downloadProgress;

                                float currentTotalInstallProgress = MainActivity.this.getCurrentTotalInstallProgress();
                                // The page and notification are refreshed only when the total has
                                // grown by more than 0.01, about once per percent; smaller steps
                                // update the fraction but not the UI.
                                if ((currentTotalInstallProgress - MainActivity.this._lastTotalInstallProgress) > 0.01)
                                {
                                    MainActivity.this._lastTotalInstallProgress = currentTotalInstallProgress;

                                    // 更新显示
                                    MainActivity.this.updateUIForInstallStep(kInstallStep.downloading_APK, kInstallStepState.processing, MainActivity.this._lastTotalInstallProgress);
                                }
                            }

                            break;
                        }
                        case completed:
                        {
                            // ########### 下载完成 ###########
                            // 更新当前进度
                            MainActivity.this._lastGameDownloadProgress_APK = 1.f;
                            // Data progress is reset to 0 so the total reflects a data step that
                            // has not begun: with sizes of 30 and 70 MB this gives 0.8 × 0.3 =
                            // 0.24 before the chained completed report and the data step.
                            MainActivity.this._lastGameDownloadProgress_Data = 0.f;

                            MainActivity.this._lastTotalInstallProgress = MainActivity.this.getCurrentTotalInstallProgress();

                            // 更新显示
                            MainActivity.this.updateUIForInstallStep(kInstallStep.downloading_APK, kInstallStepState.completed, MainActivity.this._lastTotalInstallProgress);
                            
                            // 下载游戏数据包
                            MainActivity.this.didDownloadGameData();

                            break;
                        }
                        // The downloader reference is cleared so the next download command builds
                        // a new one; a downloader still held would make didDownloadGameAPK treat
                        // the APK as done. Every fraction is then set to 1, making the reported
                        // total 1.0.
                        case failed:
                        {
                            // ########### 需要通知下载失败 ###########
                            // 失败的下载器不再使用，再次下载时重新下载
                            MainActivity.this._gameDownloader_APK = null;
                            // 更新当前进度
                            MainActivity.this._lastGameDownloadProgress_APK = 1.f;
                            MainActivity.this._lastGameDownloadProgress_Data = 1.f;
                            MainActivity.this._lastGameDataUncompressProgress = 1.f;
                            MainActivity.this._lastGameAPKInstallProgress = 1.f;

                            MainActivity.this._lastTotalInstallProgress = MainActivity.this.getCurrentTotalInstallProgress();

                            // 更新显示
                            MainActivity.this.updateUIForInstallStep(kInstallStep.downloading_APK, kInstallStepState.failed, MainActivity.this._lastTotalInstallProgress);

                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
            };
        }
        
        if(this._gameFileDownloadHandler_APK != null)
        {
            boolean isValidLocalGameAPKExisted = false;
            
            // The bundled copy runs only while the APK fraction is below 1; after a finished copy
            // or download the fraction is 1 and the method falls through to the completion branch
            // below.
            if(this._gameFileReadStream_APK != null && this._lastGameDownloadProgress_APK < 1.f)
            {
                /*************** 应用内已经安置 游戏 APK 文件时，直接读取安装(已经复制完毕时不再复制) ***************/
                this._lastInstallStepOperate = kInstallStepOperate.moveFile;
                isValidLocalGameAPKExisted = true;
                
                // 将 APK 内的文件复制到 缓存路径中
                Thread copyFileThread = new Thread()
                {
                    // Runs off the main thread and talks back only through Handler messages, which
                    // the handler handles on the main thread that created it.
                    public void run()
                    {
                        super.run();
    
                        try
                        {
                            // 写入文件
                            File objectAPKFile = new File(MainActivity.this._gameFileCachePath_APK);
                            if(objectAPKFile == null || !objectAPKFile.exists())
                            {
                                objectAPKFile.getParentFile().mkdirs();
                            }
                            // The output file is opened anew each time a copy starts, so a
                            // restarted copy truncates any earlier partial file.
                            FileOutputStream gameAPKWriteStream = new FileOutputStream(objectAPKFile);
                            try (gameAPKWriteStream)
                            {
                                // APK 文件尺寸
                                long availableBytesCount = MainActivity.this._gameFileReadStream_APK.available();
                                // 已经写入的尺寸
                                long bytesCountWrited = 0;
                                // 上一次报告的进度
                                float lastCopyProgress = 0.f;
                                
                                // 每次读写的缓存区块
                                long kPerReadBufferSize = 1024 * 1024;
                                
                                // 读入的缓存区数据
                                byte[] bytesBuffer = new byte[(int)kPerReadBufferSize];
                                
                                // 每次读取一块
                                long bytesCountReaded = MainActivity.this._gameFileReadStream_APK.read(bytesBuffer);
                                // A pause blocks here in 100 ms sleeps while _needPauseInstall is
                                // set. The download command clears the flag, and the copy then
                                // carries on from where it stopped because the stream keeps its
                                // position.
                                while(bytesCountReaded > 0)
                                {
                                    // 需要检查是否需要暂停下载
                                    while(MainActivity.this._needPauseInstall)
                                    {
                                        Thread.sleep(100);
                                    }
                                    
                                    gameAPKWriteStream.write(bytesBuffer, 0, (int)bytesCountReaded);
                                    bytesCountWrited += bytesCountReaded;
    
                                    // 通知进度
                                    if(availableBytesCount != 0 && MainActivity.this._gameFileDownloadHandler_APK != null)
                                    {
                                        // Copy progress is bytes written over the size read before
                                        // the first chunk. It is sent when it has grown by more
                                        // than 0.01 or reaches exactly 1.0, wrapped in a
                                        // GSBaseHTTPResponse so the handler treats it like network
                                        // progress.
                                        float currentCopyProgress = (float) bytesCountWrited / availableBytesCount;
                                        if(currentCopyProgress == 1.0 || (currentCopyProgress - lastCopyProgress) > 0.01)
                                        {
                                            lastCopyProgress = currentCopyProgress;
                                            
                                            Message msg = new Message();
                                            msg.what = GSBaseHTTPConnector.kConnectionState.progress.value();
                                            msg.obj = new GSBaseHTTPResponse(null, lastCopyProgress, null);
                                            MainActivity.this._gameFileDownloadHandler_APK.sendMessage(msg);
                                        }
                                    }
                                    
                                    // 读取下一块
                                    bytesCountReaded = MainActivity.this._gameFileReadStream_APK.read(bytesBuffer);
                                }
                                
                                gameAPKWriteStream.close();
    
                                // 移动完毕
                                if (MainActivity.this._gameFileDownloadHandler_APK != null)
                                {
                                    // Completion is sent only after the output stream is closed,
                                    // so the next steps see the whole file.
                                    Message msg = new Message();
                                    msg.what = GSBaseHTTPConnector.kConnectionState.completed.value();
                                    MainActivity.this._gameFileDownloadHandler_APK.sendMessage(msg);
                                }
                            }
                        }
                        catch (Exception error)
                        {
                            // 移动失败
                            if (MainActivity.this._gameFileDownloadHandler_APK != null)
                            {
                                // Any I/O error or interruption is reported as a failed connection
                                // state, which the handler shows as a failed APK step.
                                Message msg = new Message();
                                msg.what = GSBaseHTTPConnector.kConnectionState.failed.value();
                                MainActivity.this._gameFileDownloadHandler_APK.sendMessage(msg);
                            }
                        }
                    }
                };
                
                // The copy thread is given the lowest priority so it yields to the UI thread.
                copyFileThread.setPriority(Thread.MIN_PRIORITY);
                copyFileThread.start();
            }
            
            // A download is chosen only with no bundled stream, no downloader yet and a non-empty
            // fileURL. A bundled stream or a downloader still held from an earlier run makes this
            // fall through to the completion branch, which is how resuming during the data step
            // re-enters didDownloadGameData.
            if(isValidLocalGameAPKExisted == false && this._gameFileReadStream_APK == null && this._gameDownloader_APK == null && this._gameInfo != null && this._gameInfo.fileURL != null && this._gameInfo.fileURL.length() > 0)
            {
                this._lastInstallStepOperate = kInstallStepOperate.downloadFile;
                
                /*************** 应用内没有安置 游戏 APK 文件时，需要先下载 ***************/
                // 下载用于安装游戏的 APK 文件
                this._gameDownloader_APK = new GSBaseHTTPDownloader();
                this._gameDownloader_APK.downloadFromURLWithHandler(this._gameInfo.fileURL, this._gameFileCachePath_APK, this._gameFileDownloadHandler_APK);
            }
            else if(isValidLocalGameAPKExisted == false)
            {
                // ########### 下载完成 ###########
                // 更新当前进度
                MainActivity.this._lastGameDownloadProgress_APK = 1.f;
                // Same bookkeeping as the completed message: APK at 1, data reset to 0, then the
                // chained completed report and the data step.
                MainActivity.this._lastGameDownloadProgress_Data = 0.f;

                MainActivity.this._lastTotalInstallProgress = MainActivity.this.getCurrentTotalInstallProgress();

                // 更新显示
                MainActivity.this.updateUIForInstallStep(kInstallStep.downloading_APK, kInstallStepState.completed, MainActivity.this._lastTotalInstallProgress);
                
                // 下载游戏数据包
                MainActivity.this.didDownloadGameData();
            }
        }
    }
    
    /**
     * Second step. It mirrors didDownloadGameAPK for the data package: the bundled parts are
     * joined into one cache file on a background thread, or the package URL is downloaded, or with
     * neither the uncompress step is skipped and didInstallAPK runs directly.
     */
    protected void didDownloadGameData()
    {
        this._lastInstallStep = kInstallStep.downloading_GameData;
        this._lastInstallStepOperate = kInstallStepOperate.normal;
    
        // GLGameDataPackage later opens this path in didUncompressGameData, so the copy or
        // download must finish writing here first.
        this._gameFileCachePath_Data = GLCache.getGameDataCacheFilePathWithGameInfo(this._gameInfo);

        // Created once and reused; same message protocol as the APK handler.
        if(this._gameFileDownloadHandler_Data == null)
        {
            this._gameFileDownloadHandler_Data = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);

                    // 更新状态
                    GSBaseHTTPConnector.kConnectionState lastConnectionState = GSBaseHTTPConnector.kConnectionState.valueOf(msg.what);

                    switch (lastConnectionState)
                    {
                        case progress:
                        {
                            if (msg.obj != null && msg.obj instanceof GSBaseHTTPResponse)
                            {
                                // ########### 需要通知下载进度变化 ###########
                                // 更新当前进度
                                GSBaseHTTPResponse response = (GSBaseHTTPResponse) msg.obj;
                                MainActivity.this._lastGameDownloadProgress_Data = response.downloadProgress;

                                float currentTotalInstallProgress = MainActivity.this.getCurrentTotalInstallProgress();
                                // Same 0.01 threshold as in the APK handler before the page and
                                // notification are refreshed.
                                if ((currentTotalInstallProgress - MainActivity.this._lastTotalInstallProgress) > 0.01)
                                {
                                    MainActivity.this._lastTotalInstallProgress = currentTotalInstallProgress;

                                    // 更新显示
                                    MainActivity.this.updateUIForInstallStep(kInstallStep.downloading_GameData, kInstallStepState.processing, MainActivity.this._lastTotalInstallProgress);
                                }
                            }

                            break;
                        }
                        case completed:
                        {
                            // ########### 下载完成 ###########
                            // 更新当前进度
                            MainActivity.this._lastGameDownloadProgress_APK = 1.f;
                            // Both download fractions become 1, so the total is 0.8 plus 0.2 × the
                            // uncompress fraction, i.e. 0.8 before uncompressing starts.
                            MainActivity.this._lastGameDownloadProgress_Data = 1.f;

                            MainActivity.this._lastTotalInstallProgress = MainActivity.this.getCurrentTotalInstallProgress();

                            // 更新显示
                            MainActivity.this.updateUIForInstallStep(kInstallStep.downloading_GameData, kInstallStepState.completed, MainActivity.this._lastTotalInstallProgress);

                            // 解压缩游戏数据包
                            MainActivity.this.didUncompressGameData();
                            break;
                        }
                        // Clearing the downloader lets a later resume start a new data download;
                        // the fractions are then all set to 1 for a full failed bar.
                        case failed:
                        {
                            // ########### 需要通知下载失败 ###########
                            // 失败的下载器不再使用，再次下载时重新下载
                            MainActivity.this._gameDownloader_Data = null;
                            // 更新当前进度
                            MainActivity.this._lastGameDownloadProgress_APK = 1.f;
                            MainActivity.this._lastGameDownloadProgress_Data = 1.f;
                            MainActivity.this._lastGameDataUncompressProgress = 1.f;
                            MainActivity.this._lastGameAPKInstallProgress = 1.f;

                            MainActivity.this._lastTotalInstallProgress = MainActivity.this.getCurrentTotalInstallProgress();

                            // 更新显示
                            MainActivity.this.updateUIForInstallStep(kInstallStep.downloading_GameData, kInstallStepState.failed, MainActivity.this._lastTotalInstallProgress);

                            break;
                        }
                        default:
                        {
                            break;
                        }
                    }
                }
            };
        }
    
        boolean isValidLocalGameDataPackageExisted = false;
        // Bundled parts take precedence over any package URL.
        if(this._gameFileReadStreams_Data != null && this._gameFileReadStreams_Data.size() > 0)
        {
            /*************** 应用内已经安置 游戏数据包 文件时，直接读取安装 ***************/
            this._lastInstallStepOperate = kInstallStepOperate.moveFile;
            isValidLocalGameDataPackageExisted = true;
        
            // 先将安装包内的文件拷贝到缓存路径
            Thread copyFileThread = new Thread()
            {
                public void run()
                {
                    super.run();

                    try
                    {
                        // 写入文件
                        File objectDataPackageFile = new File(MainActivity.this._gameFileCachePath_Data);
                        if (objectDataPackageFile == null || !objectDataPackageFile.exists())
                        {
                            objectDataPackageFile.getParentFile().mkdirs();
                        }
                        FileOutputStream gameDataPackageWriteStream = new FileOutputStream(objectDataPackageFile);
                        try (gameDataPackageWriteStream)
                        {
                            // 数据包文件尺寸
                            long availableBytesCount = MainActivity.this._gameFileSize_Data;
                            // 已经写入的尺寸
                            long bytesCountWrited = 0;
                            // 上一次报告的进度
                            float lastCopyProgress = 0.f;

                            // 每次读写的缓存区块
                            long kPerReadBufferSize = 1024 * 1024;

                            // 读入的缓存区数据
                            byte[] bytesBuffer = new byte[(int)kPerReadBufferSize];

                            // Parts are written in list order into one file, the order in which
                            // the scan opened them, part 1 first. Progress is measured against the
                            // summed part sizes, e.g. three 10 MB parts report about 0.33 once the
                            // first is written.
                            int fileCount = MainActivity.this._gameFileReadStreams_Data.size();
                            for(int fileIndex = 0; fileIndex < fileCount; fileIndex++)
                            {
                                InputStream gameFileReadStream_Data = MainActivity.this._gameFileReadStreams_Data.get(fileIndex);
                                // 每次读取一块
                                long bytesCountReaded = gameFileReadStream_Data.read(bytesBuffer);
                                while (bytesCountReaded > 0)
                                {
                                    // 需要检查是否需要暂停下载
                                    while (MainActivity.this._needPauseInstall)
                                    {
                                        Thread.sleep(100);
                                    }

                                    gameDataPackageWriteStream.write(bytesBuffer, 0, (int) bytesCountReaded);
                                    bytesCountWrited += bytesCountReaded;

                                    // 通知进度
                                    if (availableBytesCount != 0 && MainActivity.this._gameFileDownloadHandler_Data != null)
                                    {
                                        float currentCopyProgress = (float) bytesCountWrited / availableBytesCount;
                                        if (currentCopyProgress == 1.0 || (currentCopyProgress - lastCopyProgress) > 0.01)
                                        {
                                            lastCopyProgress = currentCopyProgress;

                                            Message msg = new Message();
                                            msg.what = GSBaseHTTPConnector.kConnectionState.progress.value();
                                            msg.obj = new GSBaseHTTPResponse(null, lastCopyProgress, null);
                                            MainActivity.this._gameFileDownloadHandler_Data.sendMessage(msg);
                                        }
                                    }

                                    // 读取下一块
                                    bytesCountReaded = gameFileReadStream_Data.read(bytesBuffer);
                                }
                            }

                            gameDataPackageWriteStream.close();

                            // 移动完毕
                            if (MainActivity.this._gameFileDownloadHandler_Data != null)
                            {
                                // Completion is sent after the joined file is closed, which makes
                                // the handler start uncompressing it.
                                Message msg = new Message();
                                msg.what = GSBaseHTTPConnector.kConnectionState.completed.value();
                                MainActivity.this._gameFileDownloadHandler_Data.sendMessage(msg);
                            }
                        }
                    }
                    catch(Exception error)
                    {
                        // 移动失败
                        if (MainActivity.this._gameFileDownloadHandler_Data != null)
                        {
                            Message msg = new Message();
                            msg.what = GSBaseHTTPConnector.kConnectionState.failed.value();
                            MainActivity.this._gameFileDownloadHandler_Data.sendMessage(msg);
                        }
                    }
                }
            };

            copyFileThread.setPriority(Thread.MIN_PRIORITY);
            copyFileThread.start();
        }
    
        // A download needs no bundled parts, no data downloader yet and a non-empty
        // dataPackageURL. Otherwise, with nothing copied, the step reports completion and goes
        // straight to didInstallAPK, skipping uncompression.
        if(isValidLocalGameDataPackageExisted == false && this._gameDownloader_Data == null && this._gameInfo != null && this._gameInfo.dataPackageURL != null && this._gameInfo.dataPackageURL.length() > 0)
        {
            this._lastInstallStepOperate = kInstallStepOperate.downloadFile;
            /*************** 应用内没有安置 游戏数据包 文件时，需要先下载 ***************/
            // 下载要解压缩的游戏数据包
            this._gameDownloader_Data = new GSBaseHTTPDownloader();
            this._gameDownloader_Data.downloadFromURLWithHandler(this._gameInfo.dataPackageURL, this._gameFileCachePath_Data, this._gameFileDownloadHandler_Data);
        }
        else if(isValidLocalGameDataPackageExisted == false)
        {
            // ########### 下载完成 ###########
            // 更新当前进度
            MainActivity.this._lastGameDownloadProgress_APK = 1.f;
            MainActivity.this._lastGameDownloadProgress_Data = 1.f;

            MainActivity.this._lastTotalInstallProgress = MainActivity.this.getCurrentTotalInstallProgress();

            // 更新显示
            MainActivity.this.updateUIForInstallStep(kInstallStep.downloading_GameData, kInstallStepState.completed, MainActivity.this._lastTotalInstallProgress);

            // ########### 直接开始安装即可 ###########
            MainActivity.this.didInstallAPK();
        }
    }
        
    /**
     * Third step. It skips to didInstallAPK when there was neither a bundled package nor a data
     * download, resumes an existing GLGameDataPackage, or creates one on the data cache path and
     * starts uncompressing with a handler that feeds the 0.2 share of the total.
     */
    protected void didUncompressGameData()
    {
        this._lastInstallStep = kInstallStep.uncompressing_GameData;
        this._lastInstallStepOperate = kInstallStepOperate.uncompress;

        // 既没有本地游戏数据包，也没有下载游戏数据包时，跳过解压缩
        if(this._gameFileReadStreams_Data == null && this._gameDownloader_Data == null)
        {
            // ########### 无法获取游戏数据包，也无法下载游戏数据包 ###########
            // 更新当前进度
            MainActivity.this._lastGameDownloadProgress_APK = 1.f;
            MainActivity.this._lastGameDownloadProgress_Data = 1.f;
    
            MainActivity.this._lastTotalInstallProgress = MainActivity.this.getCurrentTotalInstallProgress();
    
            // 更新显示
            MainActivity.this.updateUIForInstallStep(kInstallStep.uncompressing_GameData, kInstallStepState.completed, MainActivity.this._lastTotalInstallProgress);
            
            // ########### 直接开始安装即可 ###########
            MainActivity.this.didInstallAPK();
        }
        else
        {
            // An existing package object is resumed only when no pause is pending; otherwise it
            // stays paused until the download command resumes it.
            if (this._gameData != null)
            {
                // 继续解压缩
                if (this._needPauseInstall == false)
                {
                    this._gameData.resumeUncompress();
                }
            }
            else
            {
                // 构造一个 GLGameDataPackage 对象
                this._gameData = new GLGameDataPackage(this._gameFileCachePath_Data);

                // 解压缩游戏数据包
                this._gameData.uncompressWithContext(this, new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);

                        // msg.what carries the uncompress state, and progress messages carry the
                        // fraction as a Number in msg.obj.
                        GLGameDataPackage.kUncompressState lastUncompressState = GLGameDataPackage.kUncompressState.valueOf(msg.what);
                        switch (lastUncompressState)
                        {
                            case progress:
                            {
                                // ########### 需要通知解压缩进度变化 ###########
                                // 更新当前进度
                                if (msg.obj != null && msg.obj instanceof Number)
                                {
                                    Number uncompressProgress = (Number) msg.obj;
                                    MainActivity.this._lastGameDataUncompressProgress = uncompressProgress.floatValue();
                                    // Unlike download progress, every uncompress progress message
                                    // refreshes the page and notification, with no 0.01 threshold.
                                    MainActivity.this._lastTotalInstallProgress = MainActivity.this.getCurrentTotalInstallProgress();
                                    // 更新显示
                                    MainActivity.this.updateUIForInstallStep(kInstallStep.uncompressing_GameData, kInstallStepState.processing, MainActivity.this._lastTotalInstallProgress);
                                }
                                break;
                            }
                            case completed:
                            {
                                // ########### 解压缩完成 ###########
                                // 更新当前进度
                                MainActivity.this._lastGameDownloadProgress_APK = 1.f;
                                // Download fractions are pinned to 1 before the chained completed
                                // report, which moves the page to the installing step before
                                // didInstallAPK runs.
                                MainActivity.this._lastGameDownloadProgress_Data = 1.f;

                                MainActivity.this._lastTotalInstallProgress = MainActivity.this.getCurrentTotalInstallProgress();

                                // 更新显示
                                MainActivity.this.updateUIForInstallStep(kInstallStep.uncompressing_GameData, kInstallStepState.completed, MainActivity.this._lastTotalInstallProgress);

                                // 安装游戏 APK
                                MainActivity.this.didInstallAPK();
                                break;
                            }
                            case failed:
                            {
                                // ########### 需要通知解压缩失败 ###########
                                // 更新当前进度
                                MainActivity.this._lastGameDownloadProgress_APK = 1.f;
                                MainActivity.this._lastGameDownloadProgress_Data = 1.f;
                                MainActivity.this._lastGameDataUncompressProgress = 1.f;
                                MainActivity.this._lastGameAPKInstallProgress = 1.f;

                                MainActivity.this._lastTotalInstallProgress = MainActivity.this.getCurrentTotalInstallProgress();

                                // 更新显示
                                MainActivity.this.updateUIForInstallStep(kInstallStep.uncompressing_GameData, kInstallStepState.failed, MainActivity.this._lastTotalInstallProgress);

                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                    }
                });

                // ########### 更新安装流程的状态 ###########
                if (this._needPauseInstall == true)
                {
                    // A pause that arrived before the package object existed is applied right
                    // after uncompressing starts.
                    this._gameData.pauseUncompress();
                }
            }
        }
    }
    
    /**
     * Final step. It registers, once, a listener for package-added and package-replaced
     * broadcasts, then opens the cached APK with ACTION_VIEW and the package-archive MIME type so
     * the system installer takes over. The step shows as processing at 1.0 right away and turns
     * completed when the broadcast for the game's package arrives.
     */
    protected void didInstallAPK()
    {
        this._lastInstallStep = kInstallStep.installing_APK;
        this._lastInstallStepOperate = kInstallStepOperate.install;

        if(this._apkInstallEventListener == null)
        {
            this._apkInstallEventListener = new GLBroadcastListener();
            this._apkInstallEventListener.registerWithContext(this, new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);

                    // Only messages that carry an Intent are looked at; anything else from the
                    // listener is ignored.
                    if (msg != null && msg.obj != null && msg.obj instanceof Intent)
                    {
                        Intent intent = (Intent) msg.obj;
                        // Both a fresh install and a replacement of an existing package count as
                        // the game being installed.
                        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED))
                        {
                            String intentData = intent.getDataString();
                            if (intentData != null)
                            {
                                String appPackageJustAdded = intentData;
                                String intentScheme = intent.getScheme();
                                // The data string has the form scheme:package, so dropping the
                                // scheme and its colon leaves the package name; e.g.
                                // package:com.example.game gives com.example.game.
                                if (intentScheme != null && intentScheme.length() > 0)
                                {
                                    appPackageJustAdded = intentData.substring(intentScheme.length() + 1);
                                }

                                // 判断安装的应用 id 是不是当前需要安装的游戏 id
                                if (appPackageJustAdded.equalsIgnoreCase(MainActivity.this._gameInfo.bundleId))
                                {
                                    // Reached only when the name equals _gameInfo.bundleId,
                                    // compared case-insensitively; broadcasts for other packages
                                    // are ignored.
                                    MainActivity.this._lastGameAPKInstallProgress = 1.f;

                                    // 更新显示
                                    MainActivity.this.updateUIForInstallStep(kInstallStep.installing_APK, kInstallStepState.completed, MainActivity.this._lastGameAPKInstallProgress);
                                }
                            }
                        }
                    }
                }
            });
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(this._gameFileCachePath_APK)), "application/vnd.android.package-archive");
        
        // startActivity returns at once; the installer's outcome is known only through the
        // broadcast listener above.
        startActivity(intent);
        
        // ########### 更新安装流程的状态 ###########
        this._lastGameAPKInstallProgress = 1.f;
        // 更新显示
        this.updateUIForInstallStep(kInstallStep.installing_APK, kInstallStepState.processing, MainActivity.this._lastGameAPKInstallProgress);
    }
    
    /***** Activity 相关 *****/
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must contain a GSUIWebView with id mainWebView. Any exception while wiring
        // the view or loading the template is only logged, leaving the page unloaded.
        setContentView(R.layout.activity_main);
        
        // 加载模板文件
        try
        {
            this._mainWebView = (GSUIWebView) this.findViewById(R.id.mainWebView);
            this._mainWebView.canGoToBack = false;
            this._mainWebView.setHorizontalScrollBarEnabled(false);
            this._mainWebView.setVerticalScrollBarEnabled(false);
            this._mainWebView.setWebViewClient(new GSUIWebViewClient()
            {
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    boolean result = true;
                    
                    // 只处理主 WebView
                    if (view == MainActivity.this._mainWebView && url != null)
                    {
                        if (url.toLowerCase().startsWith("http://"))
                        {
                            // 使用外部浏览器打开网页
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            MainActivity.this._mainWebView.getContext().startActivity(intent);
                        }
                        else if (url.startsWith(MainActivity.this.kAppURL_Start))
                        {
                            // 获取命令字符串
                            String command = url.substring(MainActivity.this.kAppURL_Start.length());
                            
                            // 根据命令不同，执行不同的 APP 命令
                            if (command.startsWith(MainActivity.this.kAppURLCommand_GetGameInfo))
                            {
                                /*************** 获取游戏信息 ***************/
                                MainActivity.this.didGetGameInfo();
                            }
                            else if (command.startsWith(MainActivity.this.kAppURLCommand_CheckInstallEnvironment))
                            {
                                /*************** 检查安装环境(系统版本 和 可用磁盘空间) ***************/
                                MainActivity.this.didCheckInstallEnvironment();
                            }
                            else if (command.startsWith(MainActivity.this.kAppURLCommand_DownloadGameFiles))
                            {
                                /*************** 下载游戏文件(APK。如果存在游戏数据包则也一并下载下来) ***************/
                                MainActivity.this._needPauseInstall = false;
                                // Resume by step: a download in progress is restarted through
                                // didDownloadGameAPK, which also routes a data-step resume on to
                                // didDownloadGameData; copies need nothing more because clearing
                                // the flag above releases the waiting copy thread; uncompressing
                                // is resumed on the package object; installing has nothing to
                                // resume.
                                switch (MainActivity.this._lastInstallStep)
                                {
                                    case downloading_APK:
                                    {
                                        if (MainActivity.this._lastInstallStepOperate == kInstallStepOperate.downloadFile)
                                        {
                                            MainActivity.this.didDownloadGameAPK();
                                        }
                                        break;
                                    }
                                    case downloading_GameData:
                                    {
                                        if (MainActivity.this._lastInstallStepOperate == kInstallStepOperate.downloadFile)
                                        {
                                            MainActivity.this.didDownloadGameAPK();
                                        }
                                        break;
                                    }
                                    case uncompressing_GameData:
                                    {
                                        if (MainActivity.this._gameData != null)
                                        {
                                            MainActivity.this._gameData.resumeUncompress();
                                        }
                                        break;
                                    }
                                    case installing_APK:
                                    {
                                        break;
                                    }
                                    case unknow:
                                    default:
                                    {
                                        // First download request, before any step has run: starts
                                        // the whole pipeline.
                                        MainActivity.this.didDownloadGameAPK();
                                        break;
                                    }
                                }
                            }
                            else if (command.startsWith(MainActivity.this.kAppURLCommand_PauseInstall))
                            {
                                /*************** 暂停游戏文件下载  ***************/
                                switch (MainActivity.this._lastInstallStep)
                                {
                                    // Pausing sets the flag that the copy threads and progress
                                    // handling check, stops and drops an active downloader so a
                                    // resume starts a new one, and shows the pausing state.
                                    // Installing cannot be paused and an unknown step does
                                    // nothing; after the switch the notification is removed in
                                    // every case.
                                    case downloading_APK:
                                    {
                                        MainActivity.this._needPauseInstall = true;
                                        if (MainActivity.this._lastInstallStepOperate == kInstallStepOperate.downloadFile && MainActivity.this._gameDownloader_APK != null)
                                        {
                                            MainActivity.this._gameDownloader_APK.stopDownload();
                                            MainActivity.this._gameDownloader_APK = null;
                                        }

                                        // ########### 更新安装流程的状态 ###########
                                        MainActivity.this.updateUIForInstallStep(MainActivity.this._lastInstallStep, kInstallStepState.pausing, 0);
                                        break;

                                    }
                                    case downloading_GameData:
                                    {
                                        MainActivity.this._needPauseInstall = true;
                                        if (MainActivity.this._lastInstallStepOperate == kInstallStepOperate.downloadFile && MainActivity.this._gameDownloader_Data != null)
                                        {
                                            MainActivity.this._gameDownloader_Data.stopDownload();
                                            MainActivity.this._gameDownloader_Data = null;
                                        }

                                        // ########### 更新安装流程的状态 ###########
                                        MainActivity.this.updateUIForInstallStep(MainActivity.this._lastInstallStep, kInstallStepState.pausing, 0);
                                        break;
                                    }
                                    case uncompressing_GameData:
                                    {
                                        MainActivity.this._needPauseInstall = true;
                                        if (MainActivity.this._gameData != null)
                                        {
                                            MainActivity.this._gameData.pauseUncompress();
                                        }

                                        // ########### 更新安装流程的状态 ###########
                                        MainActivity.this.updateUIForInstallStep(MainActivity.this._lastInstallStep, kInstallStepState.pausing, 0);
                                        break;
                                    }
                                    case installing_APK:
                                    {
                                        // 不能暂停安装游戏APK的过程
                                        break;
                                    }
                                    case unknow:
                                    default:
                                    {
                                        break;
                                    }
                                }
                                
                                // ########### 更新 Notification 的状态 ###########
                                MainActivity.this.cancelInstallStateNotification();
                            }
                            else if (command.startsWith(MainActivity.this.kAppURLCommand_InstallGame))
                            {
                                /*************** 安装游戏(仅 APK 文件)  ***************/
                                // 还没有开始下载 APK 时没有可以安装的文件
                                if (MainActivity.this._gameFileCachePath_APK != null)
                                {
                                    // The install command works only after didDownloadGameAPK has
                                    // chosen a cache path; it reruns the final step, which opens
                                    // the installer again.
                                    MainActivity.this.didInstallAPK();
                                }
                            }
                            else if (command.startsWith(MainActivity.this.kAppURLCommand_PauseInstall))
                            {
                                /*************** 暂停安装过程  ***************/
                                switch (MainActivity.this._lastInstallStep)
                                {
                                    case downloading_APK:
                                    {
                                        MainActivity.this._needPauseInstall = true;
                                        if (MainActivity.this._lastInstallStepOperate == kInstallStepOperate.downloadFile && MainActivity.this._gameDownloader_APK != null)
                                        {
                                            MainActivity.this._gameDownloader_APK.stopDownload();
                                            MainActivity.this._gameDownloader_APK = null;
                                        }

                                        // ########### 更新安装流程的状态 ###########
                                        MainActivity.this.updateUIForInstallStep(MainActivity.this._lastInstallStep, kInstallStepState.pausing, 0);
                                        break;

                                    }
                                    case downloading_GameData:
                                    {
                                        MainActivity.this._needPauseInstall = true;
                                        if (MainActivity.this._lastInstallStepOperate == kInstallStepOperate.downloadFile && MainActivity.this._gameDownloader_Data != null)
                                        {
                                            MainActivity.this._gameDownloader_Data.stopDownload();
                                            MainActivity.this._gameDownloader_Data = null;
                                        }

                                        // ########### 更新安装流程的状态 ###########
                                        MainActivity.this.updateUIForInstallStep(MainActivity.this._lastInstallStep, kInstallStepState.pausing, 0);
                                        break;
                                    }
                                    case uncompressing_GameData:
                                    {
                                        MainActivity.this._needPauseInstall = true;
                                        if (MainActivity.this._gameData != null)
                                        {
                                            MainActivity.this._gameData.pauseUncompress();
                                        }

                                        // ########### 更新安装流程的状态 ###########
                                        MainActivity.this.updateUIForInstallStep(MainActivity.this._lastInstallStep, kInstallStepState.pausing, 0);
                                        break;
                                    }
                                    case installing_APK:
                                    {
                                        // 不能暂停安装游戏APK的过程
                                        break;
                                    }
                                    case unknow:
                                    default:
                                    {
                                        break;
                                    }
                                }

                                // ########### 更新 Notification 的状态 ###########
                                MainActivity.this.cancelInstallStateNotification();
                            }
                            else if (command.startsWith(MainActivity.this.kAppURLCommand_Share))
                            {
                                /*************** 分享游戏 ***************/
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                // Sharing sends the game name and APK URL as plain text through a
                                // chooser titled with the game name; it needs _gameInfo to be
                                // loaded.
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, MainActivity.this._gameInfo.name + " " + MainActivity.this._gameInfo.fileURL);
                                MainActivity.this.startActivity(Intent.createChooser(shareIntent, MainActivity.this._gameInfo.name));
                            }
                        }
                        else
                        {
                            // Any other URL of the main view is left to the parent client's
                            // default handling.
                            result = super.shouldOverrideUrlLoading(view, url);
                        }
                    }
                    else
                    {
                        // URLs from other views, and null URLs, also go to the parent client.
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                    
                    return result;
                }
            });
            
            /***** 加载模板文件 *****/
            if(GameLauncher.cache != null && GLCache.kCacheFilePath_MainActivityTemplate != null && GLCache.kCacheFilePath_MainActivityTemplate.length() > 0)
            {
                // The template is loaded only when the application cache exists and a template
                // path is set; otherwise the view stays empty.
                String cacheFilePath_MainTemplate = GLCache.kCacheFilePath_MainActivityTemplate;
                this._mainWebView.loadLocalFile("file://" + cacheFilePath_MainTemplate);
            }
        }
        catch(Exception error)
        {
            GSBaseLog.error("加载模板文件出错:\n" + error.toString());
        }
        
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        

        // The notification is removed only when the activity is really finishing, so moving to the
        // background keeps the progress notification visible.
        if(isFinishing())
        {
            // 取消下载进度通知
            this.cancelInstallStateNotification();
        }
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Same check as in onPause; a stop that is not a finish keeps the notification.
        if(isFinishing())
        {
            // 取消下载进度通知
            this.cancelInstallStateNotification();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // onDestroy removes it unconditionally; a second cancel is harmless because the first one
        // already cleared the builder.
        super.onDestroy();

        // 取消下载进度通知
        this.cancelInstallStateNotification();
    }
    
}
