/*
 * Saves two photos through the editor and checks that the saved photos screen lists them newest
 * first and opens the tapped one on the done screen. With nothing saved, the screen shows a
 * message and no grid.
 */
package com.syrovio.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyVideoActivityTest extends AppTestSupport {

    @Test
    public void listsSavedPhotosNewestFirstAndOpensTheOneTapped() throws Exception {
        AddTextToTemplate editor = startEditor(0).get();
        String first = editor.savePhoto(AddTextToTemplate.getBitmapFromView(editor.frameLayoutSticker));
        // The pause and the black background make the second save later than the first and
        // different from it.
        Thread.sleep(1100);
        editor.imageViewBackground.setBackgroundColor(Color.BLACK);
        String second = editor.savePhoto(AddTextToTemplate.getBitmapFromView(editor.frameLayoutSticker));

        Intro intro = startIntro();
        intro.layoutMenu.getChildAt(4).performClick();
        MyVideoActivity saved = next(intro, MyVideoActivity.class);
        assertEquals(2, saved.gridView.getAdapter().getCount());
        assertEquals(second, saved.images.get(0).path);
        assertEquals(first, saved.images.get(1).path);

        // Position 1 is the older save, first.
        saved.gridView.performItemClick(null, 1, 1);
        InsertBackgroundDoneActivity done = next(saved, InsertBackgroundDoneActivity.class);
        assertEquals(first, done.link);
    }

    @Test
    public void saysSoWhenNothingIsSaved() {
        MyVideoActivity saved = Robolectric.buildActivity(MyVideoActivity.class, new Intent()).setup().get();
        // No grid is made when nothing is saved; the message is the first child of the root.
        assertNull(saved.gridView);
        FrameLayout root = (FrameLayout) ((FrameLayout) saved.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("No saved photos yet", ((TextView) root.getChildAt(0)).getText().toString());
    }
}
