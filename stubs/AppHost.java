// 桩(stub): 宿主(Android 系统和网页)的替代品，在 Robolectric 中运行应用。
// 它只做宿主的事: 打开 MainActivity，像网页一样把 app:// 命令(或者网页上的 http:// 链接)交给 WebViewClient，
// 运行主线程的消息，并打印应用对网页的每一次调用、显示的通知 和 启动的每一个 Activity；
// 还可以像系统一样广播某个应用已经安装好了。启动命令(LauncherStart)和测试都通过它使用应用。
package stubs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.melvolix.game20160613154627.GSBaseData;
import com.melvolix.game20160613154627.MainActivity;
import com.melvolix.game20160613154627.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

public class AppHost
{
    // 多久没有新的消息就视为应用已经安静下来，以及最多等待多久，单位为毫秒
    public static final long kQuietMillis = 1000;
    public static final long kMaxWaitMillis = 60000;
    
    public final StubGameServer server;
    public final MainActivity activity;
    public final List<Intent> startedActivities = new ArrayList<Intent>();
    protected int _printedPageCallsCount = 0;
    protected String _lastNotification = "";
    
    // 在 port 端口(0 为任意空闲端口)启动服务于 serverDirectory 的游戏服务器桩，把应用指向它，然后打开 MainActivity
    public AppHost(File serverDirectory, int port) throws IOException
    {
        PageShadow.loadedURLs.clear();
        this.server = new StubGameServer(serverDirectory, port);
        GSBaseData.serverURL = this.server.getURL();
        this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        this.report();
    }
    
    // 像网页一样发出命令: "getGameInfo:" 这样的 app 命令，或者网页上的 http:// 链接
    public boolean send(String command)
    {
        String url = command.startsWith("http://") ? command : this.activity.kAppURL_Start + command;
        System.out.println("> " + url);
        WebView webView = this.activity.findViewById(R.id.mainWebView);
        // Unlike a real WebView, nothing is loaded when this returns false: the URL is only
        // offered to the app's WebViewClient and the result goes back to the caller.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }
    
    // 像系统一样广播: 某个应用已经安装好了
    public void announcePackageAdded(String packageName)
    {
        System.out.println("> 系统广播: 已安装 " + packageName);
        // The app's own context sends this broadcast with just the package: URI, while the Android
        // system sends ACTION_PACKAGE_ADDED itself and adds EXTRA_UID.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }
    
    // 运行主线程的消息，直到应用安静下来；stopAt 不为空时，网页收到一个符合它的调用就返回
    public void settle(Predicate<String> stopAt) throws InterruptedException
    {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        long startTime = System.currentTimeMillis();
        long lastWorkTime = startTime;
        while (System.currentTimeMillis() - lastWorkTime < kQuietMillis && System.currentTimeMillis() - startTime < kMaxWaitMillis)
        {
            if (mainLooper.isIdle())
            {
                Thread.sleep(10);
            }
            else
            {
                mainLooper.runOneTask();
                lastWorkTime = System.currentTimeMillis();
            }
            for (String pageCall : this.report())
            {
                if (stopAt != null && stopAt.test(pageCall))
                {
                    return;
                }
            }
        }
    }
    
    // 应用启动过的安装程序(打开 APK 的 Activity)
    public List<Intent> installerIntents()
    {
        List<Intent> installerIntents = new ArrayList<Intent>();
        for (Intent intent : this.startedActivities)
        {
            if ("application/vnd.android.package-archive".equals(intent.getType()))
            {
                installerIntents.add(intent);
            }
        }
        return installerIntents;
    }
    
    // 网页收到的全部调用
    public List<String> pageCalls()
    {
        synchronized (PageShadow.loadedURLs)
        {
            return new ArrayList<String>(PageShadow.loadedURLs);
        }
    }
    
    // 打印新的网页调用、启动的 Activity 和 通知的变化，返回新的网页调用
    protected List<String> report()
    {
        List<String> pageCalls = this.pageCalls();
        List<String> newPageCalls = pageCalls.subList(this._printedPageCallsCount, pageCalls.size());
        this._printedPageCallsCount = pageCalls.size();
        for (String pageCall : newPageCalls)
        {
            System.out.println("网页: " + pageCall);
        }
        
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null)
        {
            this.startedActivities.add(intent);
            Intent chosenIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            Intent textIntent = chosenIntent != null ? chosenIntent : intent;
            System.out.println("启动 Activity: " + intent.getAction() + " " + intent.getData() + " " + intent.getType()
                    + (textIntent.hasExtra(Intent.EXTRA_TEXT) ? " 文字: " + textIntent.getStringExtra(Intent.EXTRA_TEXT) : ""));
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        
        String notification = "";
        NotificationManager notificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification shownNotification : shadowOf(notificationManager).getAllNotifications())
        {
            notification += shownNotification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + shownNotification.extras.getCharSequence(Notification.EXTRA_TEXT);
        }
        if (!notification.equals(this._lastNotification))
        {
            this._lastNotification = notification;
            System.out.println("通知: " + (notification.isEmpty() ? "(已取消)" : notification));
        }
        return newPageCalls;
    }
    
    public void close()
    {
        this.server.stop();
    }
}
