/*
 * Drives AddTextToTemplate under Robolectric. Each test starts the editor on a background id,
 * clicks tools and list items, and sends touches to the sticker canvas. It then checks pixels of
 * the canvas, rendered into a bitmap, against asset colours using near. startEditor, tool, item,
 * touch, tap, next, viewed, waitFor, assetColor and storage are inherited through AppTestSupport.
 * Sticker geometry assumes a 64 px sticker centred at c, so its corners start at c±32.
 */
package com.syrovio.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.photovideoapps.typotext.photoeditor.typography.typostyle.R;
import com.syrovio.echo.view.CutView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

public class AddTextToTemplateTest extends AppTestSupport {

    /**
     * (8, 8) lies far from the centred stickers, so this pixel stands for the background alone.
     */
    private static int pixelOfBackground(AddTextToTemplate editor) {
        return ((BitmapDrawable) editor.imageViewBackground.getDrawable()).getBitmap().getPixel(8, 8);
    }

    private static Bitmap canvas(AddTextToTemplate editor) {
        // Idles the main looper so that pending layout and redraws are applied before the canvas
        // is captured.
        shadowOf(Looper.getMainLooper()).idle();
        return AddTextToTemplate.getBitmapFromView(editor.frameLayoutSticker);
    }

    /** Saves through the Save (or Share) button and returns the intent that followed. */
    private static Intent press(AddTextToTemplate editor, int button) throws InterruptedException {
        // layoutMain's children are addressed by index; in these tests 0 shares, 1 saves, 2 opens
        // the rating page and 3 goes back.
        editor.layoutMain.getChildAt(button).performClick();
        // The next activity may not be started at once, so the helper polls until one is recorded.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        return shadowOf(editor).getNextStartedActivity();
    }

    @Test
    public void backgroundListSetsTheBackgroundBackFinishesRateOpensTheStore() {
        AddTextToTemplate editor = startEditor(0).get();
        tool(editor, 3).performClick();
        assertEquals(View.VISIBLE, editor.scrollBackground.getVisibility());
        // 195 backgrounds here, like 353 stickers and 46 typographies below, are the item counts
        // the editor's lists must build.
        assertEquals(195, ((ViewGroup) editor.scrollBackground.getChildAt(0)).getChildCount());
        item(editor.scrollBackground, 5).performClick();
        // Picking item 5 must load Background/b5.jpg, so the asset's pixel at (8, 8) matches the
        // background view's.
        assertTrue(near(assetColor("Background/b5.jpg", 8, 8), pixelOfBackground(editor)));

        editor.layoutMain.getChildAt(2).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.syrovio.texteditor", viewed(editor));
        editor.layoutMain.getChildAt(3).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void stickersAreAddedMovedScaledDuplicatedDeletedAndSavedWithoutFrame() throws Exception {
        AddTextToTemplate editor = startEditor(0).get();
        FrameLayout canvas = editor.frameLayoutSticker;
        tool(editor, 2).performClick();
        assertEquals(View.VISIBLE, editor.scrollSticker.getVisibility());
        assertEquals(353, ((ViewGroup) editor.scrollSticker.getChildAt(0)).getChildCount());
        item(editor.scrollSticker, 2).performClick();
        // Child 0 of the canvas is the background, so the first sticker is child 1 and becomes the
        // current view.
        CutView sticker = (CutView) canvas.getChildAt(1);
        assertSame(sticker, AddTextToTemplate.mCurrentView);

        // A 64 px sticker centred on the canvas, in edit: the delete handle at its top left.
        int c = canvas.getWidth() / 2, color = assetColor("Sticker/sticker_2.png", 32, 32);
        int background = pixelOfBackground(editor);
        assertTrue(near(color, canvas(editor).getPixel(c, c)));
        // Red is the delete handle, drawn at the sticker's top-left corner (c-32, c-32) while the
        // sticker is in edit.
        assertTrue(near(Color.RED, canvas(editor).getPixel(c - 32, c - 32)));

        touch(canvas, MotionEvent.ACTION_DOWN, c, c);
        // Dragging 60 px left moves the centre to c-60, so the sticker spans c-92 to c-28 and
        // (c+10, c) shows background.
        touch(canvas, MotionEvent.ACTION_MOVE, c - 60, c);
        touch(canvas, MotionEvent.ACTION_UP, c - 60, c);
        assertTrue(near(color, canvas(editor).getPixel(c - 60, c)));
        assertTrue(near(background, canvas(editor).getPixel(c + 10, c)));

        // The corner handle, dragged out to twice its distance from the centre, doubles the size.
        assertFalse(near(color, canvas(editor).getPixel(c - 60 + 40, c)));
        // The bottom-right handle sits at (c-28, c+32), 32 px from the centre (c-60, c) on each
        // axis. Moving it to (c+4, c+64) doubles that offset at the same angle, so the size
        // doubles to 128 px and the right edge reaches c+4.
        touch(canvas, MotionEvent.ACTION_DOWN, c - 28, c + 32);
        touch(canvas, MotionEvent.ACTION_MOVE, c + 4, c + 64);
        touch(canvas, MotionEvent.ACTION_UP, c + 4, c + 64);
        assertTrue(near(color, canvas(editor).getPixel(c - 60 + 40, c)));

        // The top-right handle adds a copy, in edit; the copy's delete handle removes it.
        tap(canvas, c + 4, c - 64);
        assertEquals(3, canvas.getChildCount());
        CutView copy = (CutView) canvas.getChildAt(2);
        assertSame(copy, AddTextToTemplate.mCurrentView);
        tap(canvas, c - 32, c - 32);
        assertEquals(2, canvas.getChildCount());
        assertSame(sticker, canvas.getChildAt(1));

        // Tapping the sticker's body makes it current again before saving.
        tap(canvas, c - 60, c);
        assertSame(sticker, AddTextToTemplate.mCurrentView);
        // The scaled sticker spans c-124 to c+4 horizontally and c-64 to c+64 vertically. So its
        // top-left corner (c-124, c-64), where the red handle showed on screen, must be background
        // in the saved photo.
        Intent done = press(editor, 1);
        Bitmap saved = BitmapFactory.decodeFile(done.getStringExtra(AddTextToTemplate.LINK_PHOTO));
        assertTrue(near(color, saved.getPixel(c - 60, c)));
        assertTrue(near(color, saved.getPixel(c - 60 - 40, c)));
        assertTrue(near(background, saved.getPixel(c - 60 - 64, c - 64)));
    }

    @Test
    public void cornerHandleRotatesAboutTheCentre() {
        AddTextToTemplate editor = startEditor(0).get();
        FrameLayout canvas = editor.frameLayoutSticker;
        item(editor.scrollSticker, 1).performClick();
        int c = canvas.getWidth() / 2, color = assetColor("Sticker/sticker_1.png", 32, 40);
        // A triangle pointing up: wide at the bottom left, a point at the top right's height.
        assertTrue(near(color, canvas(editor).getPixel(c - 20, c + 20)));
        // From the bottom-right handle (c+32, c+32), the finger goes through (c+32, c-32) to
        // (c-32, c-32). That is two 90 degree steps at a constant distance, so the sticker turns
        // 180 degrees with no scaling and its lower-left part ends at the upper right.
        touch(canvas, MotionEvent.ACTION_DOWN, c + 32, c + 32);
        touch(canvas, MotionEvent.ACTION_MOVE, c + 32, c - 32);
        touch(canvas, MotionEvent.ACTION_MOVE, c - 32, c - 32);
        touch(canvas, MotionEvent.ACTION_UP, c - 32, c - 32);
        assertFalse(near(color, canvas(editor).getPixel(c - 20, c + 20)));
        assertTrue(near(color, canvas(editor).getPixel(c + 20, c - 20)));
    }

    @Test
    public void onlyTouchesOnAStickerTakeItAndOneStickerIsInEdit() {
        AddTextToTemplate editor = startEditor(0).get();
        FrameLayout canvas = editor.frameLayoutSticker;
        int c = canvas.getWidth() / 2;
        item(editor.scrollSticker, 2).performClick();
        CutView first = (CutView) canvas.getChildAt(1);
        // Moves the first sticker to centre c-80, clear of the second, which will appear centred
        // at c.
        touch(canvas, MotionEvent.ACTION_DOWN, c, c);
        touch(canvas, MotionEvent.ACTION_MOVE, c - 80, c);
        touch(canvas, MotionEvent.ACTION_UP, c - 80, c);
        item(editor.scrollSticker, 5).performClick();
        CutView second = (CutView) canvas.getChildAt(2);
        assertSame(second, AddTextToTemplate.mCurrentView);
        // Adding the second sticker takes the first out of edit, so only the second's red handle
        // shows.
        assertFalse(near(Color.RED, canvas(editor).getPixel(c - 80 - 32, c - 32)));
        assertTrue(near(Color.RED, canvas(editor).getPixel(c - 32, c - 32)));

        // A touch on the first sticker, through the second one's empty area, takes the first.
        tap(canvas, c - 80, c);
        assertSame(first, AddTextToTemplate.mCurrentView);
        assertTrue(near(Color.RED, canvas(editor).getPixel(c - 80 - 32, c - 32)));
        assertFalse(near(Color.RED, canvas(editor).getPixel(c - 32, c - 32)));

        // A touch off both reaches the background, which takes the sticker out of edit.
        tap(canvas, c + 100, c + 100);
        assertFalse(near(Color.RED, canvas(editor).getPixel(c - 80 - 32, c - 32)));
        assertEquals(3, canvas.getChildCount());
    }

    @Test
    public void textBecomesAStickerAndEmptyTextAddsNothing() {
        ActivityController<AddTextToTemplate> controller = startEditor(4);
        AddTextToTemplate editor = controller.get();
        tool(editor, 0).performClick();
        EditTextBActivity text = next(editor, EditTextBActivity.class);
        assertEquals(4, text.getIntent().getIntExtra("idBackground", -1));
        View done = ((ViewGroup) text.findViewById(android.R.id.content)).getChildAt(0);
        // Child 2 of the text screen's root is Done: the canvas, Back and Done are added in that
        // order in onCreate.
        done = ((ViewGroup) done).getChildAt(2);

        // Whitespace trims to empty, so Done shows a toast and the screen stays open.
        text.editText.setText("  ");
        done.performClick();
        assertEquals("Please enter a text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());

        text.editText.setText("Hello");
        done.performClick();
        assertTrue(text.isFinishing());
        // The editor picks up the written picture in onResume, hence the pause and resume.
        controller.pause().resume();
        assertEquals(2, editor.frameLayoutSticker.getChildCount());
        assertSame(editor.frameLayoutSticker.getChildAt(1), AddTextToTemplate.mCurrentView);
        // A second resume must not add the same picture again.
        controller.pause().resume();
        assertEquals(2, editor.frameLayoutSticker.getChildCount());
    }

    @Test
    public void typographyBecomesASticker() {
        ActivityController<AddTextToTemplate> controller = startEditor(0);
        AddTextToTemplate editor = controller.get();
        tool(editor, 1).performClick();
        assertEquals(View.VISIBLE, editor.scrollTypo.getVisibility());
        assertEquals(46, ((ViewGroup) editor.scrollTypo.getChildAt(0)).getChildCount());
        item(editor.scrollTypo, 4).performClick();
        EditTypoBActivity typo = next(editor, EditTypoBActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) typo.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(2).performClick();
        assertTrue(typo.isFinishing());
        controller.pause().resume();
        assertEquals(2, editor.frameLayoutSticker.getChildCount());
        int c = editor.frameLayoutSticker.getWidth() / 2;
        // The typography picture lands centred like any sticker, so the canvas centre shows the
        // asset's colour at (32, 32).
        assertTrue(near(assetColor("Typo/v4.png", 32, 32), canvas(editor).getPixel(c, c)));
    }

    @Test
    public void saveWritesTheCanvasAndOpensTheDoneScreen() throws Exception {
        AddTextToTemplate editor = startEditor(3).get();
        Intent done = press(editor, 1);
        assertEquals(InsertBackgroundDoneActivity.class.getName(), done.getComponent().getClassName());
        File saved = new File(done.getStringExtra(AddTextToTemplate.LINK_PHOTO));
        // The photo lands in the same folder that MyVideoActivity lists.
        assertEquals(new File(storage, "Text On Photo DAS"), saved.getParentFile());
        assertTrue(near(assetColor("Background/b3.jpg", 8, 8), BitmapFactory.decodeFile(saved.getPath()).getPixel(8, 8)));
    }

    @Test
    public void shareSendsTheSavedPhotoThroughTheFileProvider() throws Exception {
        AddTextToTemplate editor = startEditor(3).get();
        Intent chooser = press(editor, 0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must use the app's FileProvider authority and decode as an image
        // through the content resolver.
        assertEquals(editor.getString(R.string.file_provider_authority), stream.getAuthority());
        try (InputStream in = editor.getContentResolver().openInputStream(stream)) {
            assertNotNull(BitmapFactory.decodeStream(in));
        }
    }
}
