/*
 * Asks the server for a file's size with a HEAD request on a background thread. It posts one
 * message whose what is the byte count, or 0 on failure or unknown length.
 */
package com.melvolix.game20160613154627;

import android.os.Handler;
import android.os.Message;

import java.net.HttpURLConnection;

// 在后台向服务器询问文件尺寸，结果(字节数，无法获取时为 0)放在 msg.what 中
public class GSBaseHTTPFileSizeGetter
{
    public void getFileSizeFromURLWithHandler(final String url, final Handler handler)
    {
        Thread getterThread = new Thread()
        {
            public void run()
            {
                Message msg = new Message();
                try
                {
                    HttpURLConnection connection = GSBaseHTTPConnector.openConnection(url, "HEAD");
                    // getContentLengthLong is -1 when the length is unknown, and max clamps that
                    // to 0.
                    msg.what = (int) Math.max(0, connection.getContentLengthLong());
                    connection.disconnect();
                }
                catch (Exception error)
                {
                    GSBaseLog.error("无法获取文件尺寸 " + url + ":\n" + error.toString());
                    msg.what = 0;
                }
                handler.sendMessage(msg);
            }
        };
        getterThread.start();
    }
}
