package app.purchase;

import android.content.DialogInterface;
import android.webkit.WebView;

import scared.Pay;

public final class WebViewDismissListener implements DialogInterface.OnDismissListener {
    public final WebView webView;

    public WebViewDismissListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Pay.buying = false;
        try {
            webView.destroy();
        } catch (Throwable ignored) {
        }
    }
}
