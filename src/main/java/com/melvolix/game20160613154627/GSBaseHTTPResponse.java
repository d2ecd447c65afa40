/*
 * Value object sent as msg.obj with each download progress message. It pairs the URL and the
 * target file with a progress fraction from 0 to 1.
 */
package com.melvolix.game20160613154627;

// 下载过程中报告给 Handler 的响应
public class GSBaseHTTPResponse
{
    public String url;                  // 下载的地址
    public float downloadProgress;      // 下载进度 [0.0, 1.0]
    public String filePath;             // 保存到的文件路径
    
    public GSBaseHTTPResponse(String url, float downloadProgress, String filePath)
    {
        this.url = url;
        this.downloadProgress = downloadProgress;
        this.filePath = filePath;
    }
}
