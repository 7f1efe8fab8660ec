/*
 * Gives each test a fresh phone and helpers that build screens, fake photos and touches under
 * Robolectric. setUpPhone runs before each test: it empties FileProvider's cached roots, registers
 * MediaStoreProvider under the authority "media" so that image queries see the files photo writes,
 * grants storage access and creates the storage folder. After that a test starts a first screen
 * with startIntro or startEditor and follows each later screen with next. waitFor lets assertions
 * wait for background work, and near lets them allow for colour changes from JPEG.
 */
package com.syrovio.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

/** What the tests share: the phone's storage and media store, and ways to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    /**
     * The external storage root, set by setUpPhone before each test; every photo path in the tests
     * is built under it.
     */
    protected File storage;

    @Before
    public void setUpPhone() throws ReflectiveOperationException {
        // FileProvider keeps its roots across tests, while each test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is opened by reflection and read with a null
        // receiver.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Both storage permissions start out granted; a test that needs the refused path denies
        // one itself, as GalleryActivityTest does.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
    }

    protected static Intro startIntro() {
        return Robolectric.buildActivity(Intro.class).setup().get();
    }

    /** The activity that from started last, created and shown. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // Each call takes one recorded start off the shadow, so each start is read once; the
        // assertion fails early if a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The same intent goes on to the new activity, so it sees the extras the earlier screen
        // put in it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static ActivityController<AddTextToTemplate> startEditor(int frame) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTextToTemplate.class)
                .putExtra("number_frame", frame);
        // Returns the controller, not the activity, so a test can drive later lifecycle steps
        // itself.
        return Robolectric.buildActivity(AddTextToTemplate.class, intent).setup();
    }

    /** The editor's toolbar buttons: 0 Text, 1 Typo, 2 Sticker, 3 Background. */
    protected static View tool(AddTextToTemplate editor, int index) {
        // Assumes the buttons sit in the first child of layoutEdit, so a change to that layout
        // moves every index.
        return ((ViewGroup) editor.layoutEdit.getChildAt(0)).getChildAt(index);
    }

    /** The picture of item index in one of the editor's scrolling lists. */
    protected static View item(HorizontalScrollView list, int index) {
        // The list's single content group holds one group per item, and that group's first child
        // is the picture.
        return ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(index)).getChildAt(0);
    }

    protected static int assetColor(String path, int x, int y) {
        // Decodes the asset with the editor's own loader, so expected colours come from the same
        // decoding the editor uses.
        return AddTextToTemplate.getBitmapFromAsset(RuntimeEnvironment.getApplication(), path).getPixel(x, y);
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Between checks it runs the main looper's posted work and sleeps, so both background
        // threads and their posted results can finish; after 1000 rounds of 10 ms, about ten
        // seconds, the assertion fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static File photo(File file, int width, int height, int color, long modified) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A single solid colour means any pixel can be checked with near after JPEG compression.
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // MediaStoreProvider stores this time divided by 1000 as DATE_ADDED, so 3_000_000L becomes
        // 3000 seconds and sorts after 1_000_000L's 1000.
        file.setLastModified(modified);
        return file;
    }

    protected static void touch(View view, int action, float x, float y) {
        // Runs pending work first, so the view is laid out and its listeners are set before the
        // event arrives.
        shadowOf(Looper.getMainLooper()).idle();
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Whether two colours match within what JPEG and scaling change. */
    protected static boolean near(int expected, int actual) {
        // Each channel must differ by less than 24 of 255; for example, blue 255 read back as 240
        // still matches.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    protected static String viewed(Activity from) {
        // Takes the next started intent, requires it to be a view action, and returns its data as
        // text for comparing the opened link.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
