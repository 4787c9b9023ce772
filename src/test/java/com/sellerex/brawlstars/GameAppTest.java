/*
 * Checks start-up of the game's GameApp: Robolectric's setup runs create, start and resume, after
 * which the static instance and the content view must be in place. A second case shows that the
 * key/value store outlives one activity instance.
 */
package com.sellerex.brawlstars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameAppTest {
    @Test
    public void startsThroughOnCreateWithTheGlViewShown() {
        GameApp app = Robolectric.buildActivity(GameApp.class).setup().get();

        assertSame(app, com.sellerex.titan.GameApp.getInstance());
        // The GL view is the first child of the content frame because onCreate passes it to
        // setContentView.
        assertSame(app.getView(), ((ViewGroup) app.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void storedKeyValueIsReadBackByANewInstance() {
        ActivityController<GameApp> first = Robolectric.buildActivity(GameApp.class).setup();
        first.get().storeKeyValue("LAST_SEEN", "42");
        // The first activity is taken down fully, so the second reads through its own onCreate
        // store lookup. The "" for a missing key comes from getKeyValue's default.
        first.pause().stop().destroy();

        GameApp second = Robolectric.buildActivity(GameApp.class).setup().get();

        assertEquals("42", second.getKeyValue("LAST_SEEN"));
        assertEquals("", second.getKeyValue("NEVER_SET"));
    }
}
