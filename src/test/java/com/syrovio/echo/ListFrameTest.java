/*
 * Opens the template list from intro tile 1 and checks that tapping template 42 opens the editor
 * on the background asset b42.
 */
package com.syrovio.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;

import com.photovideoapps.typotext.photoeditor.typography.typostyle.R;

import org.junit.Test;

public class ListFrameTest extends AppTestSupport {

    @Test
    public void tappingTemplateNOpensTheEditorOnBackgroundN() {
        Intro intro = startIntro();
        intro.layoutMenu.getChildAt(1).performClick();
        ListFrame list = next(intro, ListFrame.class);
        GridView grid = list.findViewById(R.id.gridView1);
        assertEquals(195, grid.getAdapter().getCount());

        grid.performItemClick(null, 42, 42);
        AddTextToTemplate editor = next(list, AddTextToTemplate.class);
        int pixel = ((BitmapDrawable) editor.imageViewBackground.getDrawable()).getBitmap().getPixel(8, 8);
        // Also checking against b41 shows that the position is not off by one.
        assertTrue(near(assetColor("Background/b42.jpg", 8, 8), pixel));
        assertTrue(!near(assetColor("Background/b41.jpg", 8, 8), pixel));
    }
}
