/*
 * Downloads a URL to a file on a background thread. It posts progress messages carrying a
 * GSBaseHTTPResponse, then a completed or failed message, to the Handler given in the call.
 * stopDownload sets a volatile flag that the copy loop checks after each buffer. stopDownload and
 * sendState share one lock, so once stopDownload returns, nothing more is posted and queued
 * messages are dropped. A stopped download leaves its partial file and reports nothing.
 */
package com.melvolix.game20160613154627;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

// 在后台把文件下载到本地，进度和结果通过 Handler 报告(msg.what 为 GSBaseHTTPConnector.kConnectionState)
public class GSBaseHTTPDownloader
{
    protected Handler _handler = null;
    
    // 停止下载后不再报告任何状态
    protected volatile boolean _isStopped = false;
    
    public void downloadFromURLWithHandler(final String url, final String filePath, Handler handler)
    {
        // The handler is kept in a field rather than only captured by the thread, so stopDownload
        // can clear its queue. _isStopped is not reset here, so a downloader that has been stopped
        // posts nothing on later calls.
        this._handler = handler;
        
        Thread downloadThread = new Thread()
        {
            public void run()
            {
                try
                {
                    HttpURLConnection connection = GSBaseHTTPConnector.openConnection(url, "GET");
                    // This is -1 when the server sends no length; then no progress messages are
                    // sent, only the final one.
                    long totalBytesCount = connection.getContentLengthLong();
                    
                    File objectFile = new File(filePath);
                    objectFile.getParentFile().mkdirs();
                    // 出错时也关闭两个流
                    try (FileOutputStream writeStream = new FileOutputStream(objectFile); InputStream readStream = connection.getInputStream())
                    {
                        long bytesCountWrited = 0;
                        float lastProgress = 0.f;
                        byte[] bytesBuffer = new byte[64 * 1024];
                        int bytesCountReaded = readStream.read(bytesBuffer);
                        // Stopping ends the loop after the current buffer is written. Control
                        // still reaches the completed report, which sendState then suppresses.
                        while (bytesCountReaded > 0 && !GSBaseHTTPDownloader.this._isStopped)
                        {
                            writeStream.write(bytesBuffer, 0, bytesCountReaded);
                            bytesCountWrited += bytesCountReaded;
                            
                            // 进度变化超过 1% 时通知
                            if (totalBytesCount > 0)
                            {
                                float currentProgress = (float) bytesCountWrited / totalBytesCount;
                                // Progress is reported when it has grown by at least 0.01 since
                                // the last report, or when it reaches 1. For example, with
                                // 1,000,000 total bytes and 4,000-byte reads, the progress values
                                // are 0.004, 0.008 and 0.012, and only 0.012 is reported.
                                if (currentProgress >= 1.f || (currentProgress - lastProgress) >= 0.01f)
                                {
                                    lastProgress = currentProgress;
                                    GSBaseHTTPDownloader.this.sendState(GSBaseHTTPConnector.kConnectionState.progress, new GSBaseHTTPResponse(url, currentProgress, filePath));
                                }
                            }
                            
                            bytesCountReaded = readStream.read(bytesBuffer);
                        }
                    }
                    connection.disconnect();
                    
                    GSBaseHTTPDownloader.this.sendState(GSBaseHTTPConnector.kConnectionState.completed, null);
                }
                catch (Exception error)
                {
                    GSBaseLog.error("下载失败 " + url + ":\n" + error.toString());
                    GSBaseHTTPDownloader.this.sendState(GSBaseHTTPConnector.kConnectionState.failed, null);
                }
            }
        };
        downloadThread.start();
    }
    
    protected synchronized void sendState(GSBaseHTTPConnector.kConnectionState state, Object obj)
    {
        // The flag is checked under the same lock as stopDownload, so a message cannot be posted
        // after stopDownload has emptied the queue.
        if (!this._isStopped)
        {
            Message msg = new Message();
            msg.what = state.value();
            msg.obj = obj;
            this._handler.sendMessage(msg);
        }
    }
    
    // 停止下载(暂停)，已发出但还没有处理的状态也不再处理
    public synchronized void stopDownload()
    {
        this._isStopped = true;
        if (this._handler != null)
        {
            // A null token removes every pending message and callback on this Handler, including
            // any that other senders posted to it.
            this._handler.removeCallbacksAndMessages(null);
        }
    }
}
