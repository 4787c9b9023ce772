package app.purchase;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final WebView webView;

    public BackKeyListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    dialog.dismiss();
                }
            }
            return true;
        }
        return false;
    }
}
