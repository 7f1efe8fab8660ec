/*
 * Opens InsertBackgroundDoneActivity on a saved photo, passed by path in the LINK_PHOTO extra, and
 * checks what the screen shows and what each button starts. open builds the activity from that
 * intent, and the tests read the started intents through viewed or the shadow.
 */
package com.syrovio.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.photovideoapps.typotext.photoeditor.typography.typostyle.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class InsertBackgroundDoneActivityTest extends AppTestSupport {

    private InsertBackgroundDoneActivity open(File photo) {
        // The path is the screen's only input; buildActivity supplies the target class, so the
        // intent names no component.
        Intent intent = new Intent().putExtra(AddTextToTemplate.LINK_PHOTO, photo.getPath());
        return Robolectric.buildActivity(InsertBackgroundDoneActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePhotoAndCaptionAndItsButtonsWork() throws Exception {
        File photo = photo(new File(storage, "Text On Photo DAS/1.jpg"), 120, 90, Color.MAGENTA, 1_000_000L);
        InsertBackgroundDoneActivity done = open(photo);
        // The photo is shown at its own 120-pixel width, and its centre (60, 45) is still magenta
        // after JPEG.
        Bitmap shown = ((BitmapDrawable) done.imageViewBackground.getDrawable()).getBitmap();
        assertEquals(120, shown.getWidth());
        assertTrue(near(Color.MAGENTA, shown.getPixel(60, 45)));
        // The caption gets a custom typeface, not the default one.
        assertNotNull(done.textViewSaved.getTypeface());
        assertNotEquals(Typeface.DEFAULT, done.textViewSaved.getTypeface());

        // In layoutMain, child 0 closes the screen, 1 shares, and 2 and 3 open store pages.
        done.layoutMain.getChildAt(2).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio", viewed(done));
        done.layoutMain.getChildAt(3).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.texteditor", viewed(done));
        done.layoutMain.getChildAt(0).performClick();
        assertTrue(done.isFinishing());
    }

    @Test
    public void shareSendsThePhotoThroughTheFileProvider() throws Exception {
        File photo = photo(new File(storage, "Text On Photo DAS/2.jpg"), 40, 40, Color.CYAN, 1_000_000L);
        InsertBackgroundDoneActivity done = open(photo);
        // Share wraps a send intent in a chooser, and the photo travels in it as EXTRA_STREAM.
        done.layoutMain.getChildAt(1).performClick();
        Intent chooser = shadowOf(done).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is given as a content Uri under the app's FileProvider authority, not as a
        // file path; the cache clearing in setUpPhone lets the provider map this test's storage
        // folder.
        assertEquals("content", stream.getScheme());
        assertEquals(done.getString(R.string.file_provider_authority), stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/2.jpg"));
    }
}
