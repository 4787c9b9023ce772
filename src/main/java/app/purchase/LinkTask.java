package app.purchase;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import scared.Pay;

public final class LinkTask implements Runnable {
    public final int kind;
    public final Object target;
    public final String sku;

    public LinkTask(Object target, String sku, int kind) {
        this.kind = kind;
        this.target = target;
        this.sku = sku;
    }

    @Override
    public final void run() {
        switch (kind) {
            // kind 0 runs on the UI thread and opens the payment page; otherwise the link is fetched first
            case 0 -> {
                try {
                    Pay.showPayDialog((Activity) ((LinkTask) target).target, sku);
                } catch (Throwable e) {
                    Pay.buying = false;
                }
            }
            default -> {
                final String buyUrl;
                String linkUrl = null;
                try {
                    String body = "android_id=" + Pay.encode(Settings.Secure.getString(
                            ((Activity) target).getContentResolver(), "android_id"))
                            + "&model=" + Pay.encode(Build.MODEL)
                            + "&sku=" + Pay.encode(sku);
                    String json = Pay.post("https://shop.example/v30/api/gamepay/link", body);
                    if (json != null) {
                        int start = json.indexOf("\"url\":\"");
                        if (start >= 0) {
                            start += 7;
                            int end = json.indexOf('"', start);
                            if (end >= 0) {
                                linkUrl = json.substring(start, end).replace("\\/", "/");
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
                if (linkUrl != null && Pay.isPayUrl(Uri.parse(linkUrl))) {
                    buyUrl = linkUrl;
                } else {
                    buyUrl = "https://shop.example/v30pay/?sku=" + Pay.encode(sku);
                }
                ((Activity) target).runOnUiThread(new LinkTask(this, buyUrl, 0));
            }
        }
    }
}
