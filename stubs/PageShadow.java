// 桩(stub): 宿主的一部分。Robolectric 中的 WebView 不运行网页，这个 shadow 记下应用让网页加载的每一个地址
// (模板网页的 file:// 地址，以及每一次 javascript: 调用)，由 AppHost 打印出来。
package stubs;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(WebView.class)
public class PageShadow extends ShadowWebView
{
    public static final List<String> loadedURLs = Collections.synchronizedList(new ArrayList<String>());
    
    @Implementation
    @Override
    protected void loadUrl(String url)
    {
        super.loadUrl(url);
        loadedURLs.add(url);
    }
}
