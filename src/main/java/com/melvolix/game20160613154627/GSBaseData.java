/*
 * Base class for data loaded from the server. A subclass supplies its URL and a JSON parser, and
 * getDataWithHandler runs fetch-then-parse on a new thread and posts one message whose what is
 * completed or failed. serverURL is static and shared by every subclass, so it must be set before
 * any fetch.
 */
package com.melvolix.game20160613154627;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;

// 从服务器获取的数据
public abstract class GSBaseData
{
    public enum kOperateDataState
    {
        completed,              // 获取完毕
        failed;                 // 获取失败
        
        public int value()
        {
            // The ordinal is what travels in msg.what, so reordering the constants changes the
            // numbers a Handler receives.
            return this.ordinal();
        }
        
        public static kOperateDataState valueOf(int value)
        {
            return values()[value];
        }
    }
    
    // 服务器的地址，应用启动时从设置中读取
    public static String serverURL = null;
    
    // 数据在服务器上的地址
    protected abstract String getDataURL();
    
    // 从服务器返回的 JSON 中读取数据
    protected abstract void parseDataFromJSON(String json) throws JSONException;
    
    // 在后台获取数据，完成后通知 handler(msg.what 为 kOperateDataState)
    public void getDataWithHandler(final Handler handler)
    {
        Thread getDataThread = new Thread()
        {
            public void run()
            {
                kOperateDataState state = kOperateDataState.completed;
                try
                {
                    // Download and parse share one try block, so a network error, a status of 400
                    // or more, and a parse exception all end as failed. Parsing runs on the
                    // background thread, so the subclass's fields change there before the message
                    // is posted.
                    GSBaseData.this.parseDataFromJSON(GSBaseHTTPConnector.getStringFromURL(GSBaseData.this.getDataURL()));
                }
                catch (Exception error)
                {
                    GSBaseLog.error("获取数据失败 " + GSBaseData.this.getDataURL() + ":\n" + error.toString());
                    state = kOperateDataState.failed;
                }
                
                Message msg = new Message();
                msg.what = state.value();
                handler.sendMessage(msg);
            }
        };
        getDataThread.start();
    }
}
