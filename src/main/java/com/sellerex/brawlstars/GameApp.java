/*
 * Extends the base game activity and forwards its create, pause, resume and activity-result events
 * to NovaNative, each only after the superclass handler has run.
 */
package com.sellerex.brawlstars;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.nova.android.NovaNative;
import com.sellerex.titan.ActivityRunner;
import com.sellerex.titan.ReflectionUtils;

public class GameApp extends com.sellerex.titan.GameApp implements ActivityRunner {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Passes this activity as both Activity and ActivityRunner to com.sellerex.titan.Kakao via reflection
        ReflectionUtils.callStaticMethod("com.sellerex.titan.Kakao", "setActivityAndRunner", new Object[] { this, this }, new Class[] { Activity.class, ActivityRunner.class });
        // Runs after the reflective call, so NovaNative gets the activity only once the superclass
        // and that static setup have finished.
        NovaNative.setActivity(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NovaNative.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        NovaNative.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes and the Intent pass through unchanged; data may be null when the started
        // activity returned no result.
        NovaNative.onActivityResult(requestCode, resultCode, data);
    }
}
