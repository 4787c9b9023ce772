/*
 * Keeps one live activity reachable statically, so tasks and callbacks can find it. In onCreate it
 * opens the private key/value store and shows the GL view, then runs the optional update check
 * before starting the engine. Pause and resume are passed on to the view. The getters and
 * storeKeyValue rely on onCreate having run, since that is where the store and view are set.
 */
package com.sellerex.titan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

/**
 * Base activity of the game: hosts the native engine and its GL view, keeps the engine's key/values
 * across restarts and reads the game's BuildConfig by name.
 */
public class GameApp extends Activity {
    private static final String TAG = "GameApp";
    /**
     * Cleared in onDestroy only while it still points at this activity. A newer instance created
     * before the old one is destroyed therefore stays reachable.
     */
    private static GameApp instance;

    private GL2JNISurfaceView view;
    private SharedPreferences keyValues;

    public static GameApp getInstance() {
        return instance;
    }

    public static void debuggerException(Throwable ex) {
        Log.w(TAG, "Exception reported to the debugger", ex);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        instance = this;
        // A MODE_PRIVATE store under a fixed name, so values outlive both this activity instance
        // and the process.
        keyValues = getSharedPreferences("GameKeyValues", MODE_PRIVATE);
        view = new GL2JNISurfaceView(this);
        setContentView(view);
        // The update check, when AppUpdater allows one, always runs before GameEngine.start.
        if (AppUpdater.shouldCheckUpdate()) {
            AppUpdater.checkUpdate(this);
        }
        GameEngine.start(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // GLSurfaceView has to be told about pause and resume so its render thread and EGL context
        // follow the activity.
        view.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        view.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    public GL2JNISurfaceView getView() {
        return view;
    }

    /** The stored value, or "" when the key was never set. */
    public String getKeyValue(String key) {
        return keyValues.getString(key, "");
    }

    public void storeKeyValue(String key, String value) {
        // apply writes to disk in the background, but a getKeyValue that follows on the same store
        // already sees the new value.
        keyValues.edit().putString(key, value).apply();
    }

    /** A static field of the game's BuildConfig, or null when there is no such class or field. */
    public Object getBuildConfigFromGame(String fieldName) {
        try {
            // The class is looked up by the runtime package name plus .BuildConfig. A static field
            // needs no instance, hence get(null).
            return Class.forName(getPackageName() + ".BuildConfig").getField(fieldName).get(null);
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }
}
