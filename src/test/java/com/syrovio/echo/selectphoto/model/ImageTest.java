/*
 * Writes an Image to a Parcel and reads it back: id, name and path survive, but the selected flag,
 * written as true, comes back false.
 */
package com.syrovio.echo.selectphoto.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

    @Test
    public void idNameAndPathSurviveAParcel() {
        Parcel parcel = Parcel.obtain();
        new Image(7, "a.jpg", "/sdcard/a.jpg", true).writeToParcel(parcel, 0);
        // Rewinding to 0 lets CREATOR read from the place where writing began.
        parcel.setDataPosition(0);
        Image image = Image.CREATOR.createFromParcel(parcel);
        assertEquals(7, image.id);
        assertEquals("a.jpg", image.name);
        assertEquals("/sdcard/a.jpg", image.path);
        assertFalse(image.isSelected);
    }
}
