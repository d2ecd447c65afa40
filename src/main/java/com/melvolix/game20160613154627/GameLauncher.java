/*
 * Setup run once per process. It records the device's OS version and API level, and sets the
 * server URL shared by all GSBaseData fetches from a string resource. It then builds the static
 * cache, which copies the template page.
 */
package com.melvolix.game20160613154627;

import android.app.Application;
import android.os.Build;

public class GameLauncher extends Application
{
    // 本机设备的信息
    public static class GSDevice
    {
        public String systemVersion = Build.VERSION.RELEASE;    // 系统版本，例如 4.4.2
        public int systemSDKVersion = Build.VERSION.SDK_INT;    // 系统 API 级别
    }
    
    public static GLCache cache = null;
    public GSDevice device = null;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        
        this.device = new GSDevice();
        
        // 服务器地址
        GSBaseData.serverURL = this.getString(R.string.serverURL);
        
        // 准备缓存(模板文件等)
        cache = new GLCache(this);
    }
}
