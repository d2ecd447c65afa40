/*
 * Shared HTTP and stream helpers for the data fetcher, the downloader and the size getter.
 * openConnection sends the request at once through getResponseCode and turns any status of 400 or
 * more into an IOException. getStringFromURL builds on openConnection. readStringFromStream and
 * copyStream close the streams they are given.
 */
package com.melvolix.game20160613154627;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 连接服务器: 下载器、文件尺寸获取器 和 服务器数据 都通过这里访问网络
public class GSBaseHTTPConnector
{
    public enum kConnectionState
    {
        progress,               // 正在处理，报告进度
        completed,              // 处理完毕
        failed;                 // 处理失败
        
        public int value()
        {
            return this.ordinal();
        }
        
        public static kConnectionState valueOf(int value)
        {
            return values()[value];
        }
    }
    
    // 连接和读取的超时时间，单位为毫秒
    public static final int kTimeout = 15000;
    
    // 打开一个连接，无法连接服务器或者服务器返回错误时抛出异常
    public static HttpURLConnection openConnection(String url, String method) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(kTimeout);
        connection.setReadTimeout(kTimeout);
        
        // getResponseCode performs the request, which is why both timeouts are set before it. Any
        // status below 400 is returned to the caller as success.
        int responseCode = connection.getResponseCode();
        if (responseCode >= 400)
        {
            connection.disconnect();
            throw new IOException("服务器返回错误 " + responseCode + ": " + url);
        }
        return connection;
    }
    
    // 读出服务器返回的全部内容
    public static String getStringFromURL(String url) throws IOException
    {
        HttpURLConnection connection = openConnection(url, "GET");
        try
        {
            return readStringFromStream(connection.getInputStream());
        }
        finally
        {
            // disconnect runs even when reading throws.
            connection.disconnect();
        }
    }
    
    // 以 UTF-8 读出输入流的全部内容并关闭输入流
    public static String readStringFromStream(InputStream readStream) throws IOException
    {
        ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
        copyStream(readStream, bytesStream);
        // The text is decoded only after all bytes are collected, so a multi-byte UTF-8 character
        // split across two reads still decodes correctly.
        return bytesStream.toString("UTF-8");
    }
    
    // 把输入流的全部内容写入输出流，然后关闭两者(出错时也关闭)
    public static void copyStream(InputStream readStream, OutputStream writeStream) throws IOException
    {
        // Both streams are closed in reverse order when the block ends, including when read or
        // write throws.
        try (readStream; writeStream)
        {
            byte[] bytesBuffer = new byte[64 * 1024];
            int bytesCountReaded = readStream.read(bytesBuffer);
            // read returns -1 at end of stream, which ends the loop.
            while (bytesCountReaded > 0)
            {
                writeStream.write(bytesBuffer, 0, bytesCountReaded);
                bytesCountReaded = readStream.read(bytesBuffer);
            }
        }
    }
}
