/*
 * A WebView that turns JavaScript on as it is built. It carries a public flag for whether the back
 * key may return to the previous page, and a helper that loads a given address.
 */
package com.melvolix.game20160613154627;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

// 显示模板网页的 WebView
public class GSUIWebView extends WebView
{
    // 是否允许按返回键回到上一个网页
    public boolean canGoToBack = true;
    
    public GSUIWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        // 网页需要执行 JS
        this.getSettings().setJavaScriptEnabled(true);
    }
    
    // 加载本地文件，filePath 为 file:// 开头的地址
    public void loadLocalFile(String filePath)
    {
        this.loadUrl(filePath);
    }
}
