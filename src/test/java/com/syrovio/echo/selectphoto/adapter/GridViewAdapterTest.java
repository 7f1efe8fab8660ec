/*
 * Builds a GridViewAdapter over two photo paths and checks one cell: its number counted from one,
 * its width, and its picture once loaded. Intro.width is set before the adapter is built because
 * the cell width is asserted as a share of it.
 */
package com.syrovio.echo.selectphoto.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.photovideoapps.typotext.photoeditor.typography.typostyle.R;
import com.syrovio.echo.AppTestSupport;
import com.syrovio.echo.Intro;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

public class GridViewAdapterTest extends AppTestSupport {

    @Test
    public void eachCellShowsItsPhotoAndItsNumberFromOne() throws Exception {
        File red = photo(new File(storage, "a/red.jpg"), 30, 30, Color.RED, 1_000_000L);
        File blue = photo(new File(storage, "a/blue.jpg"), 30, 30, Color.BLUE, 1_000_000L);
        // With 3 columns, the cell width asserted below is 300 / 3 = 100.
        Intro.width = 300;
        GridViewAdapter adapter = new GridViewAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(red.getPath(), blue.getPath()), 3);
        assertEquals(2, adapter.getCount());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Position 1 is the second path, so its number reads 2 and its picture is blue.
        View cell = adapter.getView(1, null, new FrameLayout(screen));
        screen.setContentView(cell);
        assertEquals("2", ((TextView) cell.findViewById(R.id.text_num)).getText().toString());
        assertEquals(100, cell.findViewById(R.id.layout_item).getLayoutParams().width);
        ImageView icon = cell.findViewById(R.id.icon);
        // The picture arrives later, so the test waits until the icon holds a bitmap with blue at
        // (2, 2).
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && near(Color.BLUE, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(2, 2)));
    }
}
