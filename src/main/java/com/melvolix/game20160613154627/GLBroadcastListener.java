/*
 * Registers itself for the package-added and package-replaced system broadcasts. It forwards each
 * received Intent, unchanged, to a Handler as the message object. registerWithContext must run
 * first, because it stores the Handler that onReceive posts to.
 */
package com.melvolix.game20160613154627;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

// 监听系统 安装/替换 应用 的广播，把收到的 Intent 交给 Handler(msg.obj)
public class GLBroadcastListener extends BroadcastReceiver
{
    protected Handler _handler = null;
    
    public void registerWithContext(Context context, Handler handler)
    {
        this._handler = handler;
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // An IntentFilter that lists actions but no data scheme does not match intents that carry
        // data, and package broadcasts carry a package: URI.
        intentFilter.addDataScheme("package");
        context.registerReceiver(this, intentFilter);
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // msg.what stays 0, so only the Intent in obj tells the events apart.
        Message msg = new Message();
        msg.obj = intent;
        this._handler.sendMessage(msg);
    }
}
