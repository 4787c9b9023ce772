package app.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;

public final class DialogHolder {
    public final Activity activity;
    public final Dialog dialog;

    public DialogHolder(Activity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(new DialogCloser(this));
    }
}
