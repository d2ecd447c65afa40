/*
 * Sets up the app's on-disk cache. The constructor copies the template page from assets into the
 * internal cache directory, records where the game icon beside it goes, and remembers the external
 * cache directory used for downloaded game files. Every path is kept in a static field, so a
 * GLCache must be built before the static path getters are used. Otherwise the getters resolve
 * against a null directory and return bare relative names such as "42.apk".
 */
package com.melvolix.game20160613154627;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

// 应用的缓存: 模板网页，以及下载的游戏文件
public class GLCache
{
    public static final String kAssetsFilePath_MainActivityTemplate = "template/index.html";
    
    // 模板网页在缓存中的路径，以及网页旁边的游戏图标(网页中使用相对路径 image/gameIcon.png)
    public static String kCacheFilePath_MainActivityTemplate = null;
    public static String kCacheFilePath_MainActivityTemplate_GameIcon = null;
    
    // 系统安装程序可以读取的缓存目录，用来存放游戏 APK 和游戏数据包
    protected static File _gameFileCacheDirectory = null;
    
    public GLCache(Context context)
    {
        File templateFile = new File(context.getCacheDir(), kAssetsFilePath_MainActivityTemplate);
        // The icon path is set even when the copy below fails, so it can name a location whose
        // directory does not exist yet: <cacheDir>/template/image/gameIcon.png.
        kCacheFilePath_MainActivityTemplate_GameIcon = new File(templateFile.getParentFile(), "image/gameIcon.png").getPath();
        
        _gameFileCacheDirectory = context.getExternalCacheDir();
        
        // 将模板网页从 assets 中复制到缓存目录
        try
        {
            writeStreamToFile(context.getAssets().open(kAssetsFilePath_MainActivityTemplate), templateFile);
            
            // This is assigned only after a successful copy, so the field stays null when the
            // asset is missing or unreadable.
            kCacheFilePath_MainActivityTemplate = templateFile.getPath();
        }
        catch (Exception error)
        {
            GSBaseLog.error("复制模板文件出错:\n" + error.toString());
        }
    }
    
    // 把输入流的全部内容写入文件(会建立所在的目录)，然后关闭输入流
    public static void writeStreamToFile(InputStream readStream, File objectFile) throws IOException
    {
        // Creating the parent directories first lets callers pass paths nested at any depth, as
        // zip entries are.
        objectFile.getParentFile().mkdirs();
        GSBaseHTTPConnector.copyStream(readStream, new FileOutputStream(objectFile));
    }
    
    // 游戏 APK 的缓存路径
    public static String getGameAPKCacheFilePathWithGameInfo(GLGameInfo gameInfo)
    {
        // For a game id "42" this gives "<externalCacheDir>/42.apk", and the data package gets
        // "<externalCacheDir>/42_gameData.zip".
        return new File(_gameFileCacheDirectory, gameInfo.id + ".apk").getPath();
    }
    
    // 游戏数据包(zip)的缓存路径
    public static String getGameDataCacheFilePathWithGameInfo(GLGameInfo gameInfo)
    {
        return new File(_gameFileCacheDirectory, gameInfo.id + "_gameData.zip").getPath();
    }
}
