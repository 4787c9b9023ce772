/*
 * Static helpers that reach Android services through the GameApp instance from
 * GameApp.getInstance(): device and build details, URL opening, clipboard, key-value storage,
 * memory size, screen and orientation settings. Work that touches views or the clipboard is posted
 * to the UI thread with runOnUiThread. copyString, setKeepScreenOn and setRequestedOrientation
 * return without waiting, while getUserAgent and pasteString block the caller until the UI-thread
 * work hands back a result. Many lookups return an empty string instead of null when a value
 * cannot be read.
 */
package com.sellerex.titan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.OpenUDID.OpenUDID_manager;

import scared.ClientSigner;
import scared.Links;

public class ApplicationUtilBase {
    /**
     * Always returns an empty string; no device identifier is read.
     */
    public static String getIMEI() {
        return "";
    }

    public static String getAndroidID() {
        // Reads Settings.Secure.ANDROID_ID through GameApp's content resolver and returns whatever
        // ClientSigner.loginDeviceId gives for it.
        return ClientSigner.loginDeviceId(android.provider.Settings.Secure.getString(GameApp.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
    }

    public static String getUserAgent() {
        // Below API level 17 no user agent is fetched and the result is empty.
        if (android.os.Build.VERSION.SDK_INT < 17) {
            return "";
        }
        // The one-element array lets UserAgentTask write its result back across threads. The
        // monitor on task is taken before posting, and wait() releases it while the UI thread runs
        // the task. result[0] is read after the wait ends; if the wait ends by interruption,
        // whatever result[0] holds at that moment is returned.
        final String[] result = new String[1];
        final UserAgentTask task = new UserAgentTask(result);
        synchronized (task) {
            GameApp.getInstance().runOnUiThread(task);
            try {
                task.wait();
            }
            catch (InterruptedException ex) {
                ex.getMessage();
            }
        }
        return result[0];
    }

    public static boolean canOpenURL(String urlStr) {
        // Links.web rewrites the input first, so every check below tests the rewritten string.
        urlStr = Links.web(urlStr);
        final PackageManager packageManager = GameApp.getInstance().getPackageManager();
        try {
            if (urlStr.startsWith("fb://")) {
                PackageInfo pinfo = packageManager.getPackageInfo ("com.facebook.katana", 0);
                if (pinfo.versionCode >= 3002850) {
                    return true;
                }
                else {
                    return false;
                }
            }
            // All intents without specific handling end up here.
            final List<ResolveInfo> list = packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)), 0);
            // Any other scheme counts as openable when at least one activity resolves an
            // ACTION_VIEW intent for it.
            return list.size() > 0;
        } catch (PackageManager.NameNotFoundException ex) {
        }

        return false;
    }

    public static void openURL(String urlStr) {
        // Let Links handle the URL first.
        if (Links.open(urlStr)) {
            return;
        }

        // Only after Links.open declines is the URL rewritten by Links.web and routed by its
        // prefix. Each branch except mailto passes a missing handler to GameApp.debuggerException
        // instead of throwing.
        urlStr = Links.web(urlStr);
        GameApp activity = GameApp.getInstance();
        if (urlStr.startsWith("https://") || urlStr.startsWith("http://") || urlStr.startsWith("hockeyapp://") || urlStr.startsWith("market://") || urlStr.startsWith("line://")) {
            urlStr = urlStr.replace("market://play.google.com/store/apps/details?id=", "market://details?id=");
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
            }
            catch (android.content.ActivityNotFoundException anfe) {
                GameApp.debuggerException(anfe);
            }
        }
        else if (urlStr.startsWith("mailto:")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
            }
            catch(android.content.ActivityNotFoundException anfe) {
                // If no app handles viewing the mailto URI, a SENDTO chooser titled Send email is
                // shown instead; an exception from this fallback propagates to the caller.
                Uri uri = Uri.parse(urlStr);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(uri);
                activity.startActivity(Intent.createChooser(intent, "Send email"));
            }
        }
        else if (urlStr.startsWith("settings://")) {
            try {
                String settingsAction = urlStr.substring(urlStr.indexOf("settings://") + "settings://".length());
                activity.startActivity(new Intent(settingsAction));

            }
            catch(android.content.ActivityNotFoundException anfe) {
                GameApp.debuggerException(anfe);
            }
        }
        else
        {
            if (urlStr.startsWith("fb://")) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
                }
                catch (android.content.ActivityNotFoundException anfe) {
                    GameApp.debuggerException(anfe);
                }
            }
            else {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + urlStr)));
                }
                catch (android.content.ActivityNotFoundException anfe) {
                    GameApp.debuggerException(anfe);
                }
            }
        }
    }

    static public void copyString(final String string) {
        final GameApp activity = GameApp.getInstance();
        // The clipboard write is posted to the UI thread and not awaited, so the copy may land
        // after this method returns.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                int sdk = android.os.Build.VERSION.SDK_INT;
                // Below HONEYCOMB the older text ClipboardManager takes the string directly; from
                // HONEYCOMB on, it is wrapped in a plain-text ClipData labelled copy.
                if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    // Old API code
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(string);
                }
                else {
                    // New API
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText("copy", string);
                    clipboard.setPrimaryClip(clip);
                }
            }
        });
    }

    static public String pasteString() {
        String clipboardString = "";
        final GameApp activity = GameApp.getInstance();
        // The read runs as a FutureTask on the UI thread, and the caller blocks in get() until the
        // string is returned.
        FutureTask<String> pastefuture = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() {
                // ret starts empty, so an empty clipboard or null text yields an empty string.
                String ret = "";
                CharSequence seq = null;

                int sdk = android.os.Build.VERSION.SDK_INT;
                if (sdk < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    // Old API code
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    seq = clipboard.getText();
                }
                else {
                    // New API
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null) {
                        // Just take the first item.
                        android.content.ClipData.Item item = clip.getItemAt(0);

                        // coerceToText gives a text form even for items that hold a URI or an
                        // intent rather than text.
                        seq = item.coerceToText(activity);
                    }
                }

                if (seq != null) {
                    ret = seq.toString();
                }

                return ret;
            }
        });

        // Run the paste-future and wait for the answer
        activity.runOnUiThread(pastefuture);
        // Activity.runOnUiThread runs the future immediately when called on the UI thread, so
        // get() returns at once in that case.
        try{
            clipboardString = pastefuture.get();
        }
        catch(Exception e){
            // If this fails, just return an empty string
        }

        return clipboardString;
    }

    public static void storeKeyValue(final String key, String value) {
        // A null value is stored as an empty string, the same value removeKeyValue writes. A null
        // key or a missing GameApp instance drops the write without any signal.
        if (value == null) {
            value = "";
        }

        GameApp activity = GameApp.getInstance();

        if (key == null) {
            return;
        }
        if(activity == null) {
            return;
        }

        activity.storeKeyValue(key, value);
    }

    public static String getKeyValue(final String key) {
        GameApp activity = GameApp.getInstance();
        return activity.getKeyValue(key);
    }

    public static void removeKeyValue(final String key) {
        // Removal is just storing an empty string, so readers see a removed key and an empty value
        // as the same thing.
        storeKeyValue(key, "");
    }

    public static void openMarketURL() {
        GameApp activity = GameApp.getInstance();

        // The store link is built from this app's own package name.
        String marketURL = "market://details?id=" + activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketURL)));
        }
        catch (android.content.ActivityNotFoundException anfe) {
            GameApp.debuggerException(anfe);
        }
    }

    static public String getPreferredLanguage() {
        Locale locale = Locale.getDefault();

        String lang = locale.getLanguage();
        String country = locale.getCountry();

        // Language and country are joined with a hyphen: en and US give en-US, and with no country
        // only en is returned.
        if (country != null && !country.isEmpty()) {
            lang += "-";
            lang += country;
        }
        return lang;
    }

    static public String getBundleID() {
        return GameApp.getInstance().getPackageName();
    }

    /**
     * Sentinel meaning the memory size has not been read yet. Any other value, including 0 after a
     * failure, is served from this cache.
     */
    static private int cachedTotalMemory = -267522035;

    public static int getTotalMemory() {
        if (cachedTotalMemory != -267522035) {
            return cachedTotalMemory;
        }

        try {
            // /proc/meminfo read the RAM info
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fstream, 8192);

            // Only the first line is needed; it holds the total memory in kB
            String load = in.readLine();

            // Split the string
            String[] t = load.split("\\s+");

            // kB to MB
            cachedTotalMemory = Integer.parseInt(t[1]);
            // Shifting right by 10 divides by 1024 and drops the remainder; for example, 3,900,000
            // kB becomes 3808 MB.
            cachedTotalMemory = cachedTotalMemory >> 10;

            in.close();
        }
        catch (Exception ex) {
            // On any read or parse failure the cache is set to 0, so later calls return 0 without
            // reading the file again.
            cachedTotalMemory = 0;
            GameApp.debuggerException(ex);
        }
        return cachedTotalMemory;
    }

    static public void setKeepScreenOn(boolean on) {
        GameApp activity = GameApp.getInstance();

        // Without a GL2JNISurfaceView nothing is posted; otherwise the view and the flag are
        // handed to KeepScreenOnTask on the UI thread.
        GL2JNISurfaceView view = activity.getView();
        if (view == null) {
            return;
        }

        activity.runOnUiThread(new KeepScreenOnTask(view, on));
    }

    static public void setRequestedOrientation() {
        final GameApp activity = GameApp.getInstance();
        // The task is posted to the UI thread and not awaited.
        activity.runOnUiThread(new SetRequestedOrientationTask(activity));
    }

    public static String getPlatformDetail(int key) {
        String value = null;

        GameApp activity = GameApp.getInstance();
        // Keys 256 to 274 each select one value; any other key leaves value null, and the method
        // returns an empty string.
        switch (key) {
            case 256: // BOARD
                value = android.os.Build.BOARD;
                break;

            case 257: // BOOTLOADER
                value = android.os.Build.BOOTLOADER;
                break;

            case 258: // BRAND
                value = android.os.Build.BRAND;
                break;

            case 259: // CPU_ABI
                value = android.os.Build.CPU_ABI;
                break;

            case 260: // CPU_ABI2
                value = android.os.Build.CPU_ABI2;
                    break;

            case 261: // DEVICE
                value = android.os.Build.DEVICE;
                break;

            case 262: // DISPLAY
                value = android.os.Build.DISPLAY;
                break;

            case 263: // FINGERPRINT
                value = android.os.Build.FINGERPRINT;
                break;

            case 264: // HARDWARE
                value = android.os.Build.HARDWARE;
                break;

            case 265: // MANUFACTURER
                value = android.os.Build.MANUFACTURER;
                break;

            case 266: // MODEL
                value = android.os.Build.MODEL;
                break;

            case 267: // PRODUCT
                value = android.os.Build.PRODUCT;
                break;

            case 268: // TAGS
                value = android.os.Build.TAGS;
                break;

            case 269: // TYPE
                value = android.os.Build.TYPE;
                break;

            case 270: // VERSION_RELEASE
                value = android.os.Build.VERSION.RELEASE;
                break;

            case 271: // XDPI_KEY
                // DPI and density come from the default display's DisplayMetrics and are formatted
                // with String.valueOf, so they read as floats such as 320.0.
                android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                value = String.valueOf(metrics.xdpi);
                break;

            case 272: // YDPI_KEY
                metrics = new android.util.DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                value = String.valueOf(metrics.ydpi);
                break;

            case 273: // DENSITY_KEY
                metrics = new android.util.DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                value = String.valueOf(metrics.density);
                break;

            case 274: // TOTAL_MEMORY_KEY
                // getTotalMemory returns MB. Multiplying by 1024L * 1024 in long arithmetic gives
                // bytes without int overflow; for example, 3808 MB becomes 3992977408.
                value = String.valueOf(getTotalMemory() * 1024L * 1024);
                break;
        }

        return value == null ? "" : value;
    }

    static public boolean isLowLatencyDevice() {
        final GameApp activity = GameApp.getInstance();
        boolean isLowLatency = false;
        if (activity != null) {
            // True when the device reports either the low-latency audio feature or the pro audio
            // feature; false when there is no GameApp instance.
            isLowLatency = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
            boolean isPROAudio = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
            isLowLatency |= isPROAudio;
        }
        return isLowLatency;
    }

    static public String getServerEnvironment() {
        if (GameApp.getInstance() != null) {
            // Reads SERVER_ENVIRONMENT through getBuildConfigFromGame and casts it to String; with
            // no GameApp instance an empty string is returned.
            return (String) GameApp.getInstance().getBuildConfigFromGame("SERVER_ENVIRONMENT");
        }
        return "";
    }



    // No-op stubs returning defaults
    public static boolean isAmazonDeviceMessagingSupported() { return false; }
    public static void showKunlunExitScreen() {}
    public static void changeKunlunAccount() {}
    public static String getOpenUDID() {
        // The OpenUDID value is returned only when the manager is initialized and the value is
        // non-null; otherwise the result is an empty string.
        if (OpenUDID_manager.isInitialized()) {
            String udid = OpenUDID_manager.getOpenUDID();
            if (udid == null) {
                return "";
            }
            return udid;
        }
        return "";
    }
    public static void setKunlunPlayerInfo(String firstText, int firstNumber, int secondNumber, String secondText, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {}
    public static String getKunlunSSO() {return ""; }
    public static String getKunlunUID() {return ""; }
    public static String getAppVersion() {
        GameApp activity = GameApp.getInstance();
        try {
            // Returns the installed versionName of this package. GET_SIGNATURES is passed, but
            // only versionName is read, and a lookup failure is logged and gives an empty string.
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).versionName;
        }
        catch (PackageManager.NameNotFoundException ex) {
            GameApp.debuggerException(ex);
            return "";
        }
    }
}
