package tj.avera.mi.classes;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * AppWebViewClients.java
 * Opens links inside the web view and hides the loading layout when a page is done
 */
public class AppWebViewClients extends WebViewClient
{
    LinearLayout loadingLayout;

    public AppWebViewClients(LinearLayout loadingLayout) {
        this.loadingLayout = loadingLayout;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loadingLayout.setVisibility(View.GONE);
    }
}
