/*
 * Checks the intro screen: its gradient background animates, each menu tile starts its screen or
 * opens its link, and back finishes the activity. Each click is read back at once through
 * getNextStartedActivity or viewed, so each assertion sees only that tile's start.
 */
package com.syrovio.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

public class IntroTest extends AppTestSupport {

    @Test
    public void gradientAnimatesAndTilesOpenTheirScreensAndPages() {
        Intro intro = startIntro();
        AnimationDrawable gradient = (AnimationDrawable) intro.layoutMain.getBackground();
        assertTrue(gradient.isRunning());
        // Five seconds of looper time move the animation off its first frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotSame(gradient.getFrame(0), gradient.getCurrent());

        // Tiles in the order setUpMenu adds them.
        intro.layoutMenu.getChildAt(0).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        intro.layoutMenu.getChildAt(1).performClick();
        assertEquals(ListFrame.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // Tile 4 opens the saved photos screen; tiles 2, 3 and 5 open store pages, and tile 6
        // opens the policy page.
        intro.layoutMenu.getChildAt(4).performClick();
        assertEquals(MyVideoActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        intro.layoutMenu.getChildAt(2).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=sdrfgcom.vt.top", viewed(intro));
        intro.layoutMenu.getChildAt(3).performClick();
        assertEquals("https://play.google.com/store/apps/details?ererfergrgid=com.syrovio.texteditor", viewed(intro));
        intro.layoutMenu.getChildAt(5).performClick();
        assertEquals("https://play.google.com/store/apps/detsdfrgails?id=com.da.glitter", viewed(intro));
        intro.layoutMenu.getChildAt(6).performClick();
        assertEquals("http://203.0.113.10/polisrdfggcy/policy.html", viewed(intro));

        intro.onBackPressed();
        assertTrue(intro.isFinishing());
    }
}
