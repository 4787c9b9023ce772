package app.purchase;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import scared.Pay;

public final class PayWebViewClient extends WebViewClient {
    public final Activity activity;

    public PayWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return url == null || Pay.openExternal(activity, Uri.parse(url), true);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return Pay.openExternal(activity, request.getUrl(), request.isForMainFrame());
    }
}
