package com.melvolix.game20160613154627;

import android.webkit.WebViewClient;

// GSUIWebView 使用的 WebViewClient，网页都在 WebView 内打开
public class GSUIWebViewClient extends WebViewClient
{
}
