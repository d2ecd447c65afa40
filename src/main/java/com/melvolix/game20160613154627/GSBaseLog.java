/*
 * Thin wrapper that writes debug and error messages to the Android log under one shared tag.
 */
package com.melvolix.game20160613154627;

import android.util.Log;

// 日志输出
public class GSBaseLog
{
    public static final String kLogTag = "GameLauncher";
    
    public static void debug(String message)
    {
        Log.d(kLogTag, message);
    }
    
    public static void error(String message)
    {
        Log.e(kLogTag, message);
    }
}
