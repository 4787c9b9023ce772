package app.purchase;

import android.os.SystemClock;

import scared.Pay;

public final class PriceLoader implements Runnable {
    @Override
    public final void run() {
        String response;
        try {
            response = Pay.post("https://shop.example/v30/api/gamepay/prices", null);
        } catch (Throwable e) {
            response = null;
        }
        if (response != null && response.startsWith("[")) {
            Pay.pendingDetails = response;
            Pay.priceCache = response;
            Pay.nextFetchTime = SystemClock.elapsedRealtime() + 300000L;
        } else {
            Pay.nextFetchTime = SystemClock.elapsedRealtime() + 60000L;
        }
        Pay.fetching = false;
    }
}
