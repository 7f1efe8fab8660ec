/*
 * Runs a two-level photo picker: a list of MediaStore image buckets, then a grid of the chosen
 * bucket's images, where a tap opens AddTextToTemplate with that image's path. Loading runs on
 * background threads that query MediaStore and post to main-thread Handlers with codes 2001
 * (started), 2002 (rows ready), 2005 (query failed) and 1001 (permission granted). onStart builds
 * both handlers and content observers before checkPermission, and permissionGranted picks the
 * album or image handler by isLoadImage. onStop interrupts and joins the loaders, unregisters the
 * observers and drops the handlers. Paths in the static listSelectPath can also be decoded and
 * saved as numbered JPEGs in a temp folder, inline by copyFile or in the CopyFile task.
 */
package com.syrovio.echo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.echo.selectphoto.adapter.CustomAlbumSelectAdapter;
import com.syrovio.echo.selectphoto.adapter.CustomImageSelectAdapter;
import com.syrovio.echo.selectphoto.helpers.Constants;
import com.syrovio.echo.selectphoto.helpers.HelperActivity;
import com.syrovio.echo.selectphoto.model.Album;
import com.syrovio.echo.selectphoto.model.Image;
import com.bumptech.glide.Glide;
import com.photovideoapps.typotext.photoeditor.typography.typostyle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Views are built in code on top of the inflated layout, and most sizes are fractions of
 * Intro.width and Intro.height, so those values must be set before this activity is created.
 */
public class GalleryActivity extends HelperActivity {
    // ------------------ for photo selected from gridView ---------- //
    public static ArrayList<String> listSelectPath = new ArrayList<>();
    /**
     * Extra key read from a SELECT_PHOTO_SAVE result in onActivityResult; a result without it
     * gives 0.
     */
    final String KEY_INDEX_NAME = "index_name";
    /**
     * Request code matched in onActivityResult; a result with code 2000 is handled separately.
     */
    final int SELECT_PHOTO_SAVE = 1;
    // ------------------ for Album --------------//
    public final String[] projectionAlbum = {
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA};
    // ---------------------------------------------- //
    // ------------------- for Image ----------------- //
    public final String[] projection_Image = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };
    /**
     * Filled in place by the album handler on code 2002; the album adapter keeps this same
     * instance, so it is cleared and refilled rather than replaced while the adapter lives.
     */
    public ArrayList<Album> albums;
    public CustomAlbumSelectAdapter adapterAlbum;
    public ListView listViewAlbum;
    /**
     * Filled in place by the image handler on code 2002; each new ImageLoaderRunnable copies it to
     * carry the isSelected flags into the next load.
     */
    public ArrayList<Image> images;
    public CustomImageSelectAdapter adapter_Image;
    public GridView gridView_Image;
    LinearLayout layoutContainImageSelect;
    TextView numberSelectText;
    ProgressDialog progressStatus;
    /**
     * Index returned by a SELECT_PHOTO_SAVE result; -2 is checked as a separate case.
     */
    int currentEditImage = 0;
    TextView titleText, titleLoad;
    /**
     * Set by calculateDuration from the number of selected paths.
     */
    float duration_frame = 1.0f;
    /**
     * Created in initLoadAlbum on the main thread and set to null in onStop; sendMessageAlbum and
     * the loader check for null, so posts after onStop are dropped.
     */
    private Handler handlerAlbum;
    /**
     * Created in initLoadImage on the main thread and set to null in onStop; every sender checks
     * for null first.
     */
    private Handler handler_image;
    /**
     * Registered in onStart and unregistered in onStop, so one pair is active per started period.
     */
    private ContentObserver observerAlbum, observer_image;
    /**
     * At most one loader of each kind runs, because each start method stops and joins the earlier
     * thread first.
     */
    private Thread threadAlbum, thread_image;
    public ProgressBar progressBar;
    FrameLayout layoutListView, layoutImageGrid;
    /**
     * False while the album list is the active screen and true once an album is chosen;
     * permissionGranted uses it to pick which handler gets code 1001.
     */
    public boolean isLoadImage = false;
    /**
     * Bucket display name of the chosen album; ImageLoaderRunnable uses it as the query's
     * selection argument.
     */
    public String album;
    private FrameLayout layoutRoot;
    /**
     * Shown in the action mode title when the image handler receives a later 2002 result.
     */
    public int countSelected_image;
    public ActionMode actionMode_image;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The window feature and fullscreen flags are set before setContentView, because Android
        // requires requestWindowFeature before any content is added.
        super.onCreate(savedInstanceState);
// Fullscreen ------------------------------------- //
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
//--------------------------------------------------- //
        setContentView(R.layout.activity_album_select);
// Check intent ---------------------------
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        // setView() adds its views to layoutRoot, so this lookup must come before that call.
        layoutRoot = findViewById(R.id.layout_album_select);

        // Constants.limit comes from the "limit" extra and is 10 when the extra is absent.
        Constants.limit = intent.getIntExtra("limit", 10);
        progressBar = findViewById(R.id.progress_bar_album_select);
        setView(findViewById(R.id.layout_album_select));

        // Builds the header, the album list and the hidden image grid inside layoutRoot;
        // listViewAlbum and gridView_Image exist only after this call.
        setView();
        setView(layoutRoot);

        // listSelectPath is static and outlives the activity, so it is emptied on every create.
        listSelectPath.clear();
        // Empties the temp data folder so earlier files do not carry over into this session.
        resetFile();
    }

    /**
     * Any exception from the delete, such as a missing folder, is swallowed so onCreate goes on.
     */
    public void resetFile() {
        try {
            Util.deleteDir(new File(AppUtil.getPath_DataTemp()));
        } catch (Exception exception) {

        }
    }

    /**
     * Creates the image Handler on the calling thread, which is the main thread from onStart, so
     * handleMessage and the observer's onChange both run where views can be touched.
     */
    public void initLoadImage() {
        handler_image = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2002: // loading finished with results
                        // The loader's rows are put in the list here, on the main thread, in the
                        // same step that tells the adapter. The list is refilled in place because
                        // the adapter holds this instance.
                        if (images == null) {
                            images = new ArrayList<>();
                        }
                        images.clear();
                        images.addAll((List<Image>) msg.obj);
                        // The first result creates the adapter with a cell size of 30% of
                        // Intro.width, for example 324 for 1080; orientationBasedUI right after
                        // replaces that size with the three-column value.
                        if (GalleryActivity.this.adapter_Image == null) {
                            GalleryActivity.this.adapter_Image = new CustomImageSelectAdapter(getApplicationContext(),
                                    GalleryActivity.this.images, (int) (Intro.width * 0.30));
                            GalleryActivity.this.gridView_Image.setAdapter(GalleryActivity.this.adapter_Image);

                            progressBar.setVisibility(View.INVISIBLE);
                            gridView_Image.setVisibility(View.VISIBLE);
                            // For Intro.width 1080 the grid cell becomes (1080 - 337.5) = 742.5,
                            // cast to 742, then 742 / 3 = 247 pixels.
                            orientationBasedUI(getResources().getConfiguration().orientation);

                        } else {
                            adapter_Image.notifyDataSetChanged();

                            // arg1 carries whatever the sender passed. The loader sends 2002
                            // without an argument, so the title count becomes 0.
                            if (actionMode_image != null) {
                                countSelected_image = msg.arg1;
                                actionMode_image.setTitle(countSelected_image + " " + getString(R.string.selected));
                            }

                        }
                        break;
                    // Only the grid is hidden here; unlike the album handler, the progress bar is
                    // not shown.
                    case 2001: // loading started
                        gridView_Image.setVisibility(View.INVISIBLE);
                        break;
                    case 2005: // loading failed
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    // Sent by permissionGranted when isLoadImage is true.
                    case 1001: // permission granted
                        loadImages();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };

        // onChange is delivered through handler_image, so loadImages runs on the main thread and
        // joins any running image loader before starting a new one.
        observer_image = new ContentObserver(handler_image) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };

        // With notifyForDescendants false, changes reported on URIs under this one do not call the
        // observer.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false, observer_image);
    }

    /**
     * Resets isLoadImage so a later permissionGranted call goes to the album handler.
     */
    public void initLoadAlbum() {

        isLoadImage = false;

        handlerAlbum =
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 2002: // loading finished with results
                                // The loader's rows are put in the list here, on the main thread.
                                // The same list object is cleared and refilled instead of
                                // replaced, because the adapter was built with this instance.
                                if (GalleryActivity.this.albums == null) {
                                    GalleryActivity.this.albums = new ArrayList<Album>();
                                }
                                GalleryActivity.this.albums.clear();
                                GalleryActivity.this.albums.addAll((List<Album>) msg.obj);

                                if (GalleryActivity.this.adapterAlbum == null) {
                                    // Rows are 80dp high in pixels, for example 120 at density
                                    // 1.5.
                                    GalleryActivity.this.adapterAlbum =
                                            new CustomAlbumSelectAdapter(getApplicationContext(),
                                                    GalleryActivity.this.albums, convertDipToPixels(80));
                                    GalleryActivity.this.listViewAlbum.setAdapter(GalleryActivity.this.adapterAlbum);

                                    progressBar.setVisibility(View.INVISIBLE);
                                    listViewAlbum.setVisibility(View.VISIBLE);
                                    orientationBasedUI(getResources().getConfiguration().orientation);
                                } else {
                                    adapterAlbum.notifyDataSetChanged();
                                }
                                break;
                            // Sent only while adapterAlbum is null, so the spinner appears on the
                            // first load and later reloads keep the list visible.
                            case 2001: // loading started
                                progressBar.setVisibility(View.VISIBLE);
                                listViewAlbum.setVisibility(View.INVISIBLE);
                                break;
                            case 2005: // loading failed
                                progressBar.setVisibility(View.INVISIBLE);
                                break;
                            // Sent by permissionGranted when isLoadImage is false.
                            case 1001: // permission granted
                                loadAlbums();
                                break;
                            default:
                                super.handleMessage(msg);
                                break;
                        }
                    }
                };

        // This observer overrides the two-argument onChange, so the URI form of the callback is
        // the one that triggers a reload.
        observerAlbum =
                new ContentObserver(handlerAlbum) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        loadAlbums();
                    }
                };
        getContentResolver()
                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observerAlbum);
    }

    /**
     * Both handlers must exist, which holds between onStart and onStop; the message is posted, so
     * the load starts on a later pass of the main loop.
     */
    @Override
    public void permissionGranted() {

        if (!isLoadImage) {
            Message msg = handlerAlbum.obtainMessage();
            msg.what = 1001;
            msg.sendToTarget();
        } else {
            Message msg = handler_image.obtainMessage();
            msg.what = 1001;
            msg.sendToTarget();
        }

    }

    /**
     * Handlers and observers are created before checkPermission, because a grant posts code 1001
     * to them; isLoadImage is false again here, so a restart loads the album list.
     */
    @Override
    public void onStart() {
        super.onStart();
        initLoadAlbum();
        initLoadImage();
        isLoadImage = false;
        checkPermission();
    }

    /**
     * The loaders are stopped and joined first so they cannot post after the handlers are cleared;
     * removeCallbacksAndMessages then drops results already queued.
     */
    @Override
    public void onStop() {
        super.onStop();

        stopThreadAlbum();
        stopThreadImage();

        // Each observer is unregistered before its field is cleared, because the same object is
        // needed for unregistering.
        getContentResolver().unregisterContentObserver(observerAlbum);
        observerAlbum = null;

        getContentResolver().unregisterContentObserver(observer_image);
        observer_image = null;

        if (handlerAlbum != null) {
            handlerAlbum.removeCallbacksAndMessages(null);
            handlerAlbum = null;
        }
        if (handler_image != null) {
            handler_image.removeCallbacksAndMessages(null);
            handler_image = null;
        }
    }

    /**
     * listViewAlbum and gridView_Image are created in setView during onCreate, so they are not
     * null here; adapters are released only if a load ever created them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        albums = null;

        if (adapterAlbum != null) {
            adapterAlbum.releaseResources();
        }
        listViewAlbum.setOnItemClickListener(null);


        // Image -----------------------------
        images = null;
        if (adapter_Image != null) {
            adapter_Image.releaseResources();
        }
        gridView_Image.setOnItemClickListener(null);
    }

    // --------------------------------------------- Configration Changed ------------------------- //

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        orientationBasedUI(config.orientation);
    }

    /**
     * Album rows get a quarter of the display width, for example 1080 / 4 = 270; the grid cell
     * comes from Intro.width, and the grid always has three columns.
     */
    public void orientationBasedUI(int orientation) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        if (adapterAlbum != null) {
            adapterAlbum.setLayoutParams(metrics.widthPixels / 4);
        }

        if (adapter_Image != null) {
            adapter_Image.setLayoutParams((int) (Intro.width - (Intro.width / 3.2)) / 3);
        }

        if (gridView_Image != null) {
            gridView_Image.setNumColumns(3);
        }
    }

    /**
     * When the grid is showing, the album list is hidden and back returns to it with the default
     * title; otherwise Intro is started with the task cleared, which ends this activity's task.
     */
    @Override
    public void onBackPressed() {

        if (layoutListView != null && layoutListView.getVisibility() == View.INVISIBLE) {
            layoutListView.setVisibility(View.VISIBLE);
            layoutImageGrid.setVisibility(View.INVISIBLE);
            titleText.setText("Select Photo");
        } else {
            Intent intent = new Intent(this, Intro.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

    }

    public void loadAlbums() {
        startThreadAlbum(new AlbumLoaderRunnable());
    }

    /**
     * stopThreadAlbum runs first and blocks the calling thread until the old loader sees its
     * interrupt and returns.
     */
    private void startThreadAlbum(Runnable runnable) {
        stopThreadAlbum();
        threadAlbum = new Thread(runnable);
        threadAlbum.start();
    }

    /**
     * interrupt only sets the flag that the loader checks once per cursor row; join then waits for
     * run to return. If the waiting thread is itself interrupted, the stack trace is printed and
     * the old loader may still be running.
     */
    private void stopThreadAlbum() {
        if (threadAlbum != null && threadAlbum.isAlive()) {
            threadAlbum.interrupt();
            try {
                threadAlbum.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A no-op after onStop, because handlerAlbum is then null.
     */
    public void sendMessageAlbum(int what) {
        if (handlerAlbum != null) {
            Message msg = handlerAlbum.obtainMessage();
            msg.what = what;
            msg.sendToTarget();
        }
    }

    /**
     * The header is Intro.width * 200 / 1440 high, for example 150 for width 1080; the list and
     * grid frames take the remaining height and use the same value as their top margin, so both
     * sit just under the header.
     */
    public void setView() {
        FrameLayout layoutTop = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams paramsTop = new FrameLayout.LayoutParams(Intro.width, Intro.width * 200 / 1440);
        paramsTop.gravity = Gravity.TOP;
        layoutTop.setLayoutParams(paramsTop);
        layoutRoot.addView(layoutTop);

        ImageView bgTop = new ImageView(this);
        bgTop.setLayoutParams(paramsTop);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/image_top_list.png")).into(bgTop);
        layoutTop.addView(bgTop);


        // The back icon is a square 3% of Intro.height in size with a 3% width margin on the left;
        // it finishes this activity directly, unlike the hardware back key, which may return to
        // the album list.
        ImageView bt_back = Util.createImageViewLeft(getApplicationContext(), (int) (Intro.width * 0.03), 0, (int) (Intro.height * 0.03), (int) (Intro.height * 0.03));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_black.png")).into(bt_back);
        layoutTop.addView(bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        titleText = Util.createTextViewCENTERLEFT(this, (int) (Intro.height * 0.07), 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleText.setTextColor(Color.parseColor("#444444"));
        titleText.setText("Select Photo");
        layoutTop.addView(titleText);

        // ------------- Add list view -------------
        layoutListView = new FrameLayout(this);
        FrameLayout.LayoutParams paramsListView = new FrameLayout.LayoutParams(Intro.width, Intro.height - (Intro.width * 200 / 1440));
        paramsListView.gravity = Gravity.TOP | Gravity.LEFT;
        paramsListView.topMargin = Intro.width * 200 / 1440;
        layoutListView.setLayoutParams(paramsListView);
        layoutRoot.addView(layoutListView);

        listViewAlbum = new ListView(getApplicationContext());
        // Choosing a row stores the bucket name, switches to the grid and calls LoadImage, which
        // checks permission again so the grant reaches the image handler.
        listViewAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                album = albums.get(position).name;
                isLoadImage = true;
                if (album != null) {
                    layoutListView.setVisibility(View.INVISIBLE);
                    layoutImageGrid.setVisibility(View.VISIBLE);
                    titleText.setText(album);
                    LoadImage();
                }
            }
        });
        // Hide list's scroll
        listViewAlbum.setVerticalScrollBarEnabled(false);
        // Hide list's divider
        listViewAlbum.setDividerHeight(0);
        FrameLayout.LayoutParams paramListView = new FrameLayout.LayoutParams(Intro.width, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramListView.gravity = Gravity.TOP;
        listViewAlbum.setLayoutParams(paramListView);
        layoutListView.addView(listViewAlbum);

        layoutImageGrid = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams paramImageGrid = new FrameLayout.LayoutParams(Intro.width, Intro.height - (Intro.width * 200 / 1440));
        paramImageGrid.gravity = Gravity.TOP | Gravity.LEFT;
        paramImageGrid.topMargin = Intro.width * 200 / 1440;
        layoutImageGrid.setLayoutParams(paramImageGrid);
        layoutRoot.addView(layoutImageGrid);

        gridView_Image = new GridView(this);
        FrameLayout.LayoutParams paramLstGvPictures = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramLstGvPictures.gravity = Gravity.TOP | Gravity.LEFT;
        gridView_Image.setLayoutParams(paramLstGvPictures);
        layoutImageGrid.addView(gridView_Image);
        // The grid starts hidden; only album selection and onBackPressed switch between the two
        // frames.
        layoutImageGrid.setVisibility(View.INVISIBLE);

        // A missing file shows a toast instead of opening the editor; any exception, for example
        // from an index that no longer matches images, shows the same toast.
        gridView_Image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    if (Util.checkExistFile(images.get(position).path)) {
                        Intent intent = new Intent(GalleryActivity.this, AddTextToTemplate.class);
                        intent.putExtra("linkimage", images.get(position).path);
                        startActivity(intent);
                    } else
                        Toast.makeText(getApplicationContext(), "Can't select photo", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Can't select photo", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 25dp at density 1.5 gives 37.5 +
     * 0.5 = 38.
     */
    public int convertDipToPixels(float dips) {
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void copyFile() {

        // Images are decoded at Intro.width capped to 1080, so a 1440 screen uses 1080 and a 720
        // screen uses 720.
        int sizeImage = Intro.width;

        if (sizeImage > 1080)
            sizeImage = 1080;

        if (listSelectPath != null) {
            for (int i = 0; i < listSelectPath.size(); i++) {
                // get bitmap from gallery
                Bitmap photo = Util.getBitmapGallery(listSelectPath.get(i), sizeImage);
                // The first path that cannot be decoded or saved stops the whole copy and dismisses
                // the progress dialog. Images already saved stay on disk. Files are numbered from 1
                // in list order, so the first path becomes "basic1".
                if (photo == null || TextUtils.isEmpty(savePhoto(photo, i + 1))) {
                    try {
                        // dismiss can throw if the dialog's window is gone, so both exception
                        // types are swallowed, and the field is cleared in finally so later
                        // dismiss attempts are skipped.
                        if (progressStatus != null && progressStatus.isShowing())
                            progressStatus.dismiss();

                    } catch (IllegalArgumentException e) {
                    } catch (Exception e) {
                    } finally {
                        progressStatus = null;
                    }
                    return;
                }
            }
        }
    }

    /**
     * The result is null if the file can't be opened, "" if writing fails, or the full path on
     * success. Files with the same number are overwritten.
     */
    public String savePhoto(Bitmap b, int number) {
        // Folders are created first so opening the output file does not fail because a parent
        // folder is missing.
        AppUtil.createAllFolderIfNotExist();
        // With number 3 the name is "basic3" followed by AppConst.prefixImageJPG.
        String savename = "basic" + number + AppConst.prefixImageJPG;

        File file = new File(AppUtil.getPath_ImageTemp());
        file = new File(file, savename);

        FileOutputStream fos;
        try {
            // An open failure returns null, which TextUtils.isEmpty treats like the "" write
            // failure in the copy loops.
            fos = new FileOutputStream(file);
        } catch (Exception e) {
            return null;
        }

        // Try-with-resources on an existing effectively final variable needs Java 9 or later; the
        // explicit close before it is harmless because closing a FileOutputStream again has no
        // effect.
        try (fos) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The saved file is scanned so MediaStore indexes it, and the bitmap is recycled only
            // after a successful write, so the caller must not use it again.
            scanPhoto(file.toString());
            Util.recycleBitmap(b);
            return file.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A result with null data is ignored for every request code; code 2000 with RESULT_OK passes
     * the data on as this activity's result and finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {

                case 2000:
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                    break;
                case SELECT_PHOTO_SAVE: {
                    if (resultCode == RESULT_OK) {
                        // A missing extra gives index 0.
                        currentEditImage = data.getIntExtra(KEY_INDEX_NAME, 0);
                        if (currentEditImage != -2) {
                            int size = listSelectPath.size();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Return values differ from the numbered overload: the folder path when the file cannot be
     * opened, "" when writing fails, or the file path on success. mkdir creates only the last
     * folder level, and the bitmap is not recycled.
     */
    public String savePhoto(Bitmap b, String mFolder, String savename) {
        File file = new File(mFolder);
        file.mkdir();
        file = new File(file, savename);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
        } catch (Exception e) {
            return mFolder;
        }
        try (fos) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return file.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String fromInt(int val) {
        return String.valueOf(val);
    }

    /**
     * From KitKat on, only the saved file is scanned; older versions broadcast MEDIA_MOUNTED for
     * the whole external storage. Either way the MediaStore change can fire the registered
     * observers and reload the lists.
     */
    public void scanPhoto(String imageFilePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(imageFilePath);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * With 10 paths the value is 1.5; with 35 it is 1.0; above 50 no branch matches, so the 1.0
     * set first remains.
     */
    public void calculateDuration() {
        duration_frame = 1.0f;
        if (listSelectPath.size() <= 20)
            duration_frame = 1.5f;
        else if (listSelectPath.size() <= 50)
            duration_frame = 1.0f;
    }

// --------------------------------------- IMAGE GRID ------------------------------------------- //

    public FrameLayout addImageSelect(final String path) {
        // The tile is 13% of Intro.height and the image 12%, anchored to the bottom, so for height
        // 1920 this gives 249 and 230 pixels, with the gap left for the remove icon at top left.
        final FrameLayout frameRoot = new FrameLayout(getApplicationContext());
        LinearLayout.LayoutParams paramRoot = new LinearLayout.LayoutParams((int) (Intro.height * 0.13), (int) (Intro.height * 0.13));
        paramRoot.gravity = Gravity.BOTTOM;
        frameRoot.setLayoutParams(paramRoot);
        final ImageView imgAdd = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (Intro.height * 0.12), (int) (Intro.height * 0.12));
        params.gravity = Gravity.BOTTOM;
        imgAdd.setPadding(4, 4, 4, 4);
        imgAdd.setLayoutParams(params);
        frameRoot.addView(imgAdd);
        imgAdd.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(getApplicationContext()).load(path).placeholder(R.drawable.image_placeholder).centerCrop().into(imgAdd);

        final ImageView imgRemove = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams paramRemove = new FrameLayout.LayoutParams(Intro.width / 20, Intro.width / 20);
        paramRemove.gravity = Gravity.TOP | Gravity.LEFT;
        paramRemove.topMargin = Intro.width / 50;
        paramRemove.leftMargin = Intro.width / 100;
        imgRemove.setLayoutParams(paramRemove);
        imgRemove.setBackgroundResource(R.drawable.icon_remove);
        frameRoot.addView(imgRemove);

        // layoutContainImageSelect and numberSelectText must be set before a tile's remove icon is
        // tapped; the tile is detached and the first matching path is removed from listSelectPath.
        imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgAdd.setBackground(null);
                imgAdd.setImageBitmap(null);
                imgRemove.setBackgroundResource(0);
                layoutContainImageSelect.removeView(frameRoot);
                removeStringArray(listSelectPath, path);
                numberSelectText.setText(fromInt(listSelectPath.size()) + " Images");
            }
        });
        return frameRoot;
    }

    /**
     * Removes only the first equal entry; the break right after remove is needed because
     * continuing a for-each loop after changing the list throws ConcurrentModificationException.
     */
    public void removeStringArray(ArrayList<String> arr, String pathString) {
        for (String str : arr) {
            if (str.equals(pathString)) {
                arr.remove(str);
                break;
            }
        }
    }

    /**
     * Sets the flag before checkPermission so a grant is routed to the image handler.
     */
    public void LoadImage() {
        isLoadImage = true;
        checkPermission();
    }

    /**
     * Runs the same decode-and-save loop as copyFile off the main thread, publishing each index
     * before its decode so the dialog shows progress.
     */
    public class CopyFile extends AsyncTask<Void, Integer, Void> {
        @Override
        public Void doInBackground(Void... arg0) {
            int sizeImage = Intro.width;
            if (sizeImage > 1080)
                sizeImage = 1080;

            for (int i = 0; i < listSelectPath.size(); i++) {
                publishProgress(i);
                Bitmap photo = Util.getBitmapGallery(listSelectPath.get(i), sizeImage);
                // -1 is the failure signal to onProgressUpdate. Processing stops at the first
                // image that cannot be decoded or saved; files are numbered from 1 in list order.
                if (photo == null || TextUtils.isEmpty(savePhoto(photo, i + 1))) {
                    publishProgress(-1);
                    break;
                }
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // Progress is shown only while the dialog exists; without it both counts and the
            // failure toast are skipped.
            if (progressStatus == null)
                return;
            // The addition runs before the string join, so index 0 of 4 paths shows "1/4".
            if (values[0] != -1)
                progressStatus.setMessage(values[0] + 1 + "/" + listSelectPath.size());
            else
                Toast.makeText(GalleryActivity.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressStatus != null && progressStatus.isShowing())
                    progressStatus.dismiss();
            } catch (Exception ignored) {
            } finally {
                // Clearing the field makes later progress updates and dismiss attempts do nothing.
                progressStatus = null;
            }
        }
    }

    /**
     * Rows are sorted by DATE_ADDED ascending and read from last to first, so the first existing
     * file met for each bucket id is its newest image, and that path becomes the album's cover.
     */
    private class AlbumLoaderRunnable implements Runnable {

        @Override
        public void run() {

            // Lowers this thread's priority so the scan competes less with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // Retrieving albums
            if (adapterAlbum == null) {
                // The spinner is requested only before the first adapter exists.
                sendMessageAlbum(2001);
            }

            Cursor cursor =
                    getApplicationContext()
                            .getContentResolver()
                            .query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    projectionAlbum,
                                    null,
                                    null,
                                    MediaStore.Images.Media.DATE_ADDED);
            // A null cursor reports failure so the handler hides the progress bar.
            if (cursor == null) {
                sendMessageAlbum(2005);
                return;
            }
            List<Album> tmpAlbums = new ArrayList<>(cursor.getCount());
            HashSet<Long> albumSet = new HashSet<>();
            File file;
            if (cursor.moveToLast()) {
                do {
                    // Thread.interrupted also clears the flag; the loader returns without posting,
                    // so only the newer loader's result reaches the list.
                    if (Thread.interrupted()) {
                        cursor.close();
                        return;
                    }
                    long albumId =
                            cursor.getLong(cursor.getColumnIndex(projectionAlbum[0]));
                    String album = cursor.getString(cursor.getColumnIndex(projectionAlbum[1]));
                    String path = cursor.getString(cursor.getColumnIndex(projectionAlbum[2]));
                    // One album per bucket id; if a row's file is missing, a later row of the same
                    // bucket can still supply the cover.
                    if (!albumSet.contains(albumId)) {
                        file = new File(path);
                        if (file.exists()) {
                            tmpAlbums.add(new Album(album, path));
                            albumSet.add(albumId);
                        }
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();
            // The rows go to the main thread, where the adapter reads the albums.
            if (handlerAlbum != null) {
                // handlerAlbum is null after onStop, and then the result is dropped.
                handlerAlbum.obtainMessage(2002, tmpAlbums).sendToTarget();
            }
        }
    }

    public void loadImages() {
        startThreadImage(new ImageLoaderRunnable());
    }

    /**
     * In loadImages the new runnable, and its snapshot of images, is created before the old thread
     * is stopped here.
     */
    private void startThreadImage(Runnable runnable) {
        stopThreadImage();
        thread_image = new Thread(runnable);
        thread_image.start();
    }

    private void stopThreadImage() {
        if (thread_image != null && thread_image.isAlive()) {
            thread_image.interrupt();
            try {
                thread_image.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends arg1 0.
     */
    public void sendMessageImage(int what) {
        sendMessageImage(what, 0);
    }

    public void sendMessageImage(int what, int arg) {
        if (handler_image != null) {
            Message msg = handler_image.obtainMessage();
            msg.what = what;
            msg.arg1 = arg;
            msg.sendToTarget();
        }
    }

    /**
     * Rebuilds the grid rows for the chosen bucket; image ids that were selected in the previous
     * list and whose files still exist stay selected in the new rows.
     */
    private class ImageLoaderRunnable implements Runnable {
        // Copied on the main thread, where the list changes, when the loader is made.
        private final ArrayList<Image> previous = images == null ? null : new ArrayList<>(images);

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Cursor cursor = null;
            try {
                // Retrieving images from selected album
                if (adapter_Image == null) {
                    sendMessageImage(2001);
                }

                // Selected ids from the snapshot whose files still exist on disk are gathered
                // here.
                HashSet<Long> selectedPhotos = new HashSet<>();
                if (previous != null) {
                    int size = previous.size();
                    Image p;
                    for (int i = 0; i < size; i++) {
                        p = previous.get(i);
                        if (new File(p.path).exists() && p.isSelected) {
                            selectedPhotos.add(p.id);
                        }
                    }
                }
                // The filter matches the bucket display name, not the bucket id, so different
                // buckets with the same name appear together in one grid.
                cursor =
                        getContentResolver()
                                .query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        projection_Image,
                                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
                                        new String[]{album},
                                        MediaStore.Images.Media.DATE_ADDED);

                // The return still passes through finally, where the null cursor is skipped.
                if (cursor == null) {
                    sendMessageImage(2005);
                    return;
                }
                List<Image> tmpPhotos = new ArrayList<>(cursor.getCount());
                File f;
                long imageId;
                String name;
                String path;
                boolean isSelected;

                // Reading from the last row gives newest-first order under the ascending
                // DATE_ADDED sort.
                if (cursor.moveToLast()) {
                    do {
                        // Returning here still closes the cursor in finally and posts nothing.
                        if (Thread.interrupted()) {
                            return;
                        }
                        imageId = cursor.getLong(cursor.getColumnIndex(projection_Image[0]));
                        name =
                                cursor.getString(
                                        cursor.getColumnIndex(projection_Image[1]));
                        path =
                                cursor.getString(
                                        cursor.getColumnIndex(projection_Image[2]));
                        // New Image rows take their selected state from the saved id set.
                        isSelected = selectedPhotos.contains(imageId);
                        f = new File(path);
                        if (f.exists()) {
                            tmpPhotos.add(new Image(imageId, name, path, isSelected));
                        }
                    } while (cursor.moveToPrevious());

                }

                // The rows go to the main thread, where the grid's adapter reads the images.
                if (handler_image != null) {
                    // Dropped if onStop already cleared handler_image.
                    handler_image.obtainMessage(2002, tmpPhotos).sendToTarget();
                }
            } catch (Exception ignored) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

}
