/*
 * Extracts a zip file into the root of external storage on a background thread, keeping each
 * entry's path. It reports to a Handler with one progress message per entry, carrying the fraction
 * done in obj, and then one final completed or failed message. The pause flag is shared between
 * the caller's thread and the worker. While the flag is set, the worker polls every 100 ms between
 * entries instead of extracting.
 */
package com.melvolix.game20160613154627;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// 游戏数据包(zip 文件)，解压缩到外部存储中，文件保持包内的路径
public class GLGameDataPackage
{
    public enum kUncompressState
    {
        progress,               // 正在解压缩，msg.obj 为进度 [0.0, 1.0]
        completed,              // 解压缩完毕
        failed;                 // 解压缩失败
        
        /**
         * The ordinal is what travels in msg.what, so reordering the constants changes the numbers
         * a Handler receives.
         */
        public int value()
        {
            return this.ordinal();
        }
        
        public static kUncompressState valueOf(int value)
        {
            // This is the inverse of value(); an int outside 0..2 throws
            // ArrayIndexOutOfBoundsException.
            return values()[value];
        }
    }
    
    protected String _filePath = null;
    
    // 是否暂停解压缩
    protected volatile boolean _isPaused = false;
    
    public GLGameDataPackage(String filePath)
    {
        this._filePath = filePath;
    }
    
    public void uncompressWithContext(Context context, final Handler handler)
    {
        Thread uncompressThread = new Thread()
        {
            public void run()
            {
                // The state starts as completed and only the catch block downgrades it, so exactly
                // one final message is sent whether or not extraction succeeds.
                kUncompressState state = kUncompressState.completed;
                try (ZipFile zipFile = new ZipFile(GLGameDataPackage.this._filePath))
                {
                    File objectDirectory = Environment.getExternalStorageDirectory();
                    
                    // size() counts directory entries too. With three entries the progress values
                    // are 1/3, 2/3 and 1.0, whichever of them are folders. An empty archive sends
                    // no progress and goes straight to completed.
                    int entriesCount = zipFile.size();
                    int entryIndex = 0;
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements())
                    {
                        // 需要检查是否需要暂停解压缩
                        while (GLGameDataPackage.this._isPaused)
                        {
                            // The pause check comes before the next entry is taken, so a pause
                            // never stops a file halfway. An interrupt during the sleep throws,
                            // and extraction ends as failed.
                            Thread.sleep(100);
                        }
                        
                        ZipEntry entry = entries.nextElement();
                        File objectFile = new File(objectDirectory, entry.getName());
                        if (entry.isDirectory())
                        {
                            objectFile.mkdirs();
                        }
                        else
                        {
                            // writeStreamToFile creates the parent directories, so a file still
                            // extracts when its directory entry comes later or is absent.
                            GLCache.writeStreamToFile(zipFile.getInputStream(entry), objectFile);
                        }
                        
                        // 通知进度
                        entryIndex += 1;
                        Message msg = new Message();
                        msg.what = kUncompressState.progress.value();
                        // The cast comes before the division so that it is a float division;
                        // integer division would give 0 for every entry but the last.
                        msg.obj = Float.valueOf((float) entryIndex / entriesCount);
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception error)
                {
                    GSBaseLog.error("解压缩游戏数据包失败 " + GLGameDataPackage.this._filePath + ":\n" + error.toString());
                    state = kUncompressState.failed;
                }
                
                Message msg = new Message();
                msg.what = state.value();
                handler.sendMessage(msg);
            }
        };
        uncompressThread.start();
    }
    
    public void pauseUncompress()
    {
        this._isPaused = true;
    }
    
    public void resumeUncompress()
    {
        this._isPaused = false;
    }
}
