/*
 * Drives GalleryActivity from the album list to the photo grid, then through the cropper into the
 * editor, using photos written to storage that MediaStoreProvider reports by folder. Albums and
 * photos load on background threads, so each step waits for an adapter to exist before it asserts.
 * The second test joins those loader threads by reflection to show that the lists change only when
 * the main looper runs. The third shows that loading waits until read access is granted.
 */
package com.syrovio.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

public class GalleryActivityTest extends AppTestSupport {

    @Test
    public void albumsThenPhotosThenCropperIntoTheEditor() throws Exception {
        // Modified times set the order: newer (3000 s), then cam (2000 s), then older (1000 s);
        // Holiday is listed first and each album's cover is its newest photo.
        File older = photo(new File(storage, "Pictures/Holiday/older.jpg"), 40, 40, Color.RED, 1_000_000L);
        File newer = photo(new File(storage, "Pictures/Holiday/newer.jpg"), 200, 100, Color.BLUE, 3_000_000L);
        File camera = photo(new File(storage, "DCIM/Camera/cam.jpg"), 40, 40, Color.GREEN, 2_000_000L);

        Intro intro = startIntro();
        // Tile 0 of the intro menu opens the gallery.
        intro.layoutMenu.getChildAt(0).performClick();
        GalleryActivity gallery = next(intro, GalleryActivity.class);
        waitFor(() -> gallery.adapterAlbum != null);
        assertEquals(2, gallery.albums.size());
        assertEquals("Holiday", gallery.albums.get(0).name);
        assertEquals(newer.getPath(), gallery.albums.get(0).cover);
        assertEquals("Camera", gallery.albums.get(1).name);
        assertEquals(camera.getPath(), gallery.albums.get(1).cover);

        // A null view is enough; only the position, here 0 for Holiday, picks the album.
        gallery.listViewAlbum.performItemClick(null, 0, 0);
        waitFor(() -> gallery.adapter_Image != null);
        assertEquals(View.VISIBLE, gallery.layoutImageGrid.getVisibility());
        assertEquals("Holiday", gallery.titleText.getText().toString());
        // Within the album the newest photo comes first.
        assertEquals(newer.getPath(), gallery.images.get(0).path);
        assertEquals(older.getPath(), gallery.images.get(1).path);

        // Deleting the file after it is listed leaves a row with no photo; tapping that row must
        // show a toast and start nothing.
        older.delete();
        gallery.gridView_Image.performItemClick(null, 1, 1);
        assertEquals("Can't select photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        gallery.gridView_Image.performItemClick(null, 0, 0);
        AddTextToTemplate editor = next(gallery, AddTextToTemplate.class);
        // The editor sends the chosen photo to the cropper with the request code it later matches
        // in its result.
        ShadowActivity.IntentForResult toCropper = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, toCropper.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, toCropper.intent).setup().get();
        // The cropper's root holds the image at child 0 and the Crop button at child 1.
        FrameLayout root = (FrameLayout) ((FrameLayout) cropper.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The shadow delivers the cropper's result intent to the editor in the way
        // onActivityResult receives it.
        shadowOf(editor).receiveResult(toCropper.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());

        // A 2:1 photo fills the canvas width at half its height.
        int width = AddTextToTemplate.width;
        Bitmap canvas = ((BitmapDrawable) editor.imageViewBackground.getDrawable()).getBitmap();
        assertEquals(width, canvas.getWidth());
        assertEquals(width / 2, canvas.getHeight());
        assertEquals(width / 2, editor.frameLayoutSticker.getLayoutParams().height);
        // For the 200 by 100 blue photo, the pixel at half the width and a quarter of the width
        // down lies inside the picture and must still read blue.
        assertTrue(near(Color.BLUE, canvas.getPixel(width / 2, width / 4)));

        // The first back goes from the photo grid to the album list; the second leaves for the
        // intro.
        gallery.onBackPressed();
        assertEquals(View.VISIBLE, gallery.layoutListView.getVisibility());
        assertEquals("Select Photo", gallery.titleText.getText().toString());
        gallery.onBackPressed();
        Intent home = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intro.class.getName(), home.getComponent().getClassName());
        // The intro is started as the root of a new task, which clears the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void reloadedAlbumsAndPhotosReachTheirListsOnlyOnTheMainThread() throws Exception {
        // Only one photo at first, so each list holds one row before the reload.
        photo(new File(storage, "Pictures/Holiday/older.jpg"), 40, 40, Color.RED, 1_000_000L);
        startIntro();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        waitFor(() -> gallery.adapterAlbum != null);
        gallery.listViewAlbum.performItemClick(null, 0, 0);
        waitFor(() -> gallery.adapter_Image != null);

        // Two photos are added after the first load: newer joins Holiday, and cam makes a second
        // album.
        photo(new File(storage, "Pictures/Holiday/newer.jpg"), 40, 40, Color.BLUE, 3_000_000L);
        photo(new File(storage, "DCIM/Camera/cam.jpg"), 40, 40, Color.GREEN, 2_000_000L);
        // Each reload runs on its own thread; finished joins each one and waits at most ten
        // seconds.
        gallery.loadAlbums();
        gallery.loadImages();
        finished(gallery, "threadAlbum");
        finished(gallery, "thread_image");
        // The loaders are done, but the lists that the list view and grid read change only when
        // the main thread takes the rows, in the same step that tells the adapters.
        assertEquals(1, gallery.adapterAlbum.getCount());
        assertEquals(1, gallery.adapter_Image.getCount());

        // Running the posted work moves the new rows into the lists and tells the adapters, so
        // both counts reach 2 together.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, gallery.adapterAlbum.getCount());
        assertEquals(2, gallery.adapter_Image.getCount());
        // newer.jpg, at 3000 s, now comes before older.jpg in Holiday.
        assertEquals("newer.jpg", gallery.images.get(0).name);
    }

    private static void finished(GalleryActivity gallery, String loader) throws Exception {
        // The loader threads are private fields, so they are read by reflection using their names.
        Field thread = GalleryActivity.class.getDeclaredField(loader);
        thread.setAccessible(true);
        ((Thread) thread.get(gallery)).join(10_000);
    }

    @Test
    public void albumsLoadOnlyOnceReadAccessIsGranted() throws Exception {
        photo(new File(storage, "DCIM/Camera/cam.jpg"), 40, 40, Color.GREEN, 2_000_000L);
        // Denies the read access that setUpPhone granted, so the gallery must ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        startIntro();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The fixed sleep gives any loader started too early time to finish, so a null adapter
        // shows that none ran.
        Thread.sleep(100);
        assertNull(gallery.adapterAlbum);

        // A denial must leave the albums unloaded.
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Thread.sleep(100);
        assertNull(gallery.adapterAlbum);

        // A grant that answers the same request starts the loading.
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> gallery.adapterAlbum != null);
        assertNotNull(gallery.albums);
        assertEquals("Camera", gallery.albums.get(0).name);
    }
}
