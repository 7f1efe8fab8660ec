/*
 * Shows a finished image, whose file path arrives in the launching intent, slides it down into
 * place, and adds a bottom row of four buttons: back, share, and two that open store pages. Every
 * view is built in code and placed at absolute coordinates worked out from the screen width and
 * height, which onCreate stores in static fields before anything else uses them. Helpers can
 * render a view to a bitmap, save a bitmap as a timestamped JPEG on external storage, and register
 * that file with the media scanner. A background task runs the save and can share the result,
 * while a sticker path keeps a list of CutView items and a static current selection.
 */
package com.syrovio.echo;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.syrovio.echo.view.CutView;
import com.photovideoapps.typotext.photoeditor.typography.typostyle.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class InsertBackgroundDoneActivity extends Activity {

    /**
     * Path of the image to show and share, read from the intent extra; both the preview decode and
     * the share URI are built from it.
     */
    public String link;
    public ImageView imageViewBackground;

    FrameLayout layoutMain;

    private Button buttonBack;
    private Button buttonShare;
    private Button buttonMore;
    private Button buttonRate;

    ProgressDialog savingProcessing;
    /**
     * Screen size in pixels from the default display, set in onCreate; every button position, the
     * text offset and the slide distance are derived from these.
     */
    static int width, height;
    public ArrayList<View> mViews;

    public TextView textViewSaved;
    /**
     * Static, so the selection is shared by every instance of this activity; setCurrentEdit copes
     * with null here, but onEdit reads it directly.
     */
    public static CutView mCurrentView;
    public static CutView mCurrentEditTextView;

    /**
     * Request code passed with the permission prompt so its result can be told apart.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();



        setContentView(R.layout.activity_insert_background_done);
        // The prompt is asynchronous, so onCreate carries on building the screen before the user
        // answers.
        verifyStoragePermissions(this);



        layoutMain = findViewById(R.id.ln1);
        link = getIntent().getStringExtra(AddTextToTemplate.LINK_PHOTO);


        Log.d("My Link", "" + link);

        buttonBack = new Button(this);
        // Each button is a quarter of the width wide and three quarters of that tall; with a width
        // of 1080 that is 270 by 202 (810 / 4 in integer division).
        buttonBack.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4));
        buttonBack.setBackgroundResource(R.drawable.button_back_insert_done);
        buttonBack.setX(0);
        // Y is the height minus the button height, so the bottom edge meets the screen bottom; a
        // height of 1920 gives 1718.
        buttonBack.setY(height - width / 4 * 3 / 4);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });


        buttonShare = new Button(this);
        buttonShare.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4));
        buttonShare.setBackgroundResource(R.drawable.btn_share_done);
        // The four buttons sit at x = 0, w/4, w/2 and 3w/4, which fills the width; for 1080 that
        // is 0, 270, 540 and 810.
        buttonShare.setX(width / 4);
        buttonShare.setY(height - width / 4 * 3 / 4);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                share.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");

                // getUriForFile throws IllegalArgumentException if the file lies outside the paths
                // the provider under this authority exposes.
                Uri uri = FileProvider.getUriForFile(InsertBackgroundDoneActivity.this,
                        getString(R.string.file_provider_authority),
                        new File(link));
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // The chooser lets the user pick the receiving app instead of sending straight to
                // a default.
                startActivity(Intent.createChooser(share, "Share via"));
            }
        });


        buttonMore = new Button(this);
        buttonMore.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4));
        buttonMore.setBackgroundResource(R.drawable.button_more_insert_done);
        buttonMore.setX(width / 2);
        buttonMore.setY(height - width / 4 * 3 / 4);

        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String WEBSITE = "https://play.google.com/store/apps/developer?id=Sample+Studio";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(WEBSITE));
                startActivity(intent);

            }
        });


        buttonRate = new Button(this);
        buttonRate.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4 * 3 / 4));
        buttonRate.setBackgroundResource(R.drawable.button_rate_insert_done);
        buttonRate.setX(width * 3 / 4);
        buttonRate.setY(height - width / 4 * 3 / 4);

        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String WEBSITE = "https://play.google.com/store/apps/details?id=com.example.texteditor";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(WEBSITE));
                startActivity(intent);
            }
        });







        mViews = new ArrayList<View>();

        final FrameLayout bottomBar = new FrameLayout(this);
        // Same height and Y as the buttons, but the full screen width.
        bottomBar.setLayoutParams(new LinearLayout.LayoutParams(width, width / 4 * 3 / 4));
        bottomBar.setY(height - width / 4 * 3 / 4);
        bottomBar.setBackgroundColor(Color.parseColor("#192233"));



        layoutMain.addView(buttonBack);
        layoutMain.addView(buttonShare);
        layoutMain.addView(buttonMore);
        layoutMain.addView(buttonRate);
        layoutMain.addView(bottomBar);

        imageViewBackground = new ImageView(this);
        // A square view, the screen width on each side.
        imageViewBackground.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        imageViewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tapping the image takes the current selection out of edit mode, if there is one.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

            }
        });

        // decodeFile returns null when the file is missing or can't be decoded, which leaves the
        // view empty.
        imageViewBackground.setImageBitmap(BitmapFactory.decodeFile(link));
        StartMyAnimation();

        textViewSaved = new TextView(this);
        textViewSaved.setText("Saved in \"Text On Photo DAS\" folder");
        textViewSaved.setLayoutParams(new LinearLayout.LayoutParams(width, width / 4));
        textViewSaved.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        textViewSaved.setTextColor(Color.parseColor("#b6b6b6"));
        // Placed at 70% of the screen height; for 1920 that is 1344.
        textViewSaved.setY((int) (height * 0.7));
        textViewSaved.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font_ori_38.ttf"));
        layoutMain.addView(textViewSaved);

        // Added last, so the frame draws the image above its earlier children.
        layoutMain.addView(imageViewBackground);

        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        buttonLayoutParams.topMargin = 0;


    }

    public void StartMyAnimation() {
        // Animates translationY from 0 to a quarter of the width, so with 1080 the image ends 270
        // pixels lower, spanning 270 to 1350.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, (float) (width / 4));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                imageViewBackground.setTranslationY((float) animation.getAnimatedValue());
            }

        });
        // An accelerate factor of 2.9 makes the slide start slowly and speed up sharply toward the
        // end of the one-second run.
        animator.setInterpolator(new AccelerateInterpolator(2.9f));
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * The view must already be laid out; a zero width or height makes createBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        } else {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    public String savePhoto(Bitmap photoBitmap) {

        File folder = new File(Environment.getExternalStorageDirectory(), "Crazy Mirror Magic Effect");
        // mkdir creates only the last folder level, and its false result when the folder already
        // exists is ignored.
        new File(folder.getPath()).mkdir();
        Calendar calendar = Calendar.getInstance();

        // Fields are concatenated two digits each (MONTH is zero-based), so the name differs for
        // every second. Two saves in the same second write to the same file.
        File output = new File(folder, fromInt(calendar.get(Calendar.MONTH))
                + fromInt(calendar.get(Calendar.DAY_OF_MONTH))
                + fromInt(calendar.get(Calendar.YEAR))
                + fromInt(calendar.get(Calendar.HOUR_OF_DAY))
                + fromInt(calendar.get(Calendar.MINUTE))
                + fromInt(calendar.get(Calendar.SECOND)) + ".jpg");
        FileOutputStream out;
        // Returns the path on success, an empty string when compressing or writing fails, and null
        // when the file can't be opened; the save task treats both of the last two as failure.
        try {
            out = new FileOutputStream(output);
            try (out) {
                // Quality 100 is the highest JPEG setting the compress call accepts.
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // The scan is started only after the stream is closed, so the scanner reads a
                // complete file.
                scanPhoto(output.toString());
                return output.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Exception e1) {
            return null;
        }

    }

    /**
     * Left-pads values below ten with one zero: 7 gives "07", 12 stays "12", and a four-digit year
     * passes through unchanged.
     */
    public String fromInt(int val) {
        return (val < 10 ? "0" : "") + val;
    }

    MediaScannerConnection msConn;

    public void scanPhoto(final String imageFileName) {
        // The callbacks keep their own connection, since a later save replaces msConn.
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        // connect is asynchronous: onMediaScannerConnected fires later and asks for the scan, then
        // onScanCompleted disconnects the same connection.
        msConn = connection[0] = new MediaScannerConnection(InsertBackgroundDoneActivity.this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                connection[0].scanFile(imageFileName, null);
                Log.i("msClient obj", "connection established");
            }

            public void onScanCompleted(String path, Uri uri) {
                connection[0].disconnect();
                Log.i("msClient obj", "scan completed");
            }
        });
        msConn.connect();
    }

    /**
     * Returns null when the asset can't be opened; decodeStream can also yield null for data it
     * can't decode.
     */
    public static Bitmap getBitmapFromAsset(Context context, String file_path) {
        AssetManager assets = context.getAssets();
        Bitmap bitmap = null;
        try (InputStream is = assets.open(file_path)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    /**
     * Builds a CutView for the bitmap, wires its delete, edit and bring-to-top callbacks, appends
     * it to mViews and makes it the current selection.
     */
    private void addStickerView(Bitmap bitmap) {
        final CutView stickerView = new CutView(this);
        stickerView.setImageBitmap(bitmap);
        stickerView.setOperationListener(new CutView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Deleting only drops the sticker from the list; the selection is left as it is.
                mViews.remove(stickerView);
            }

            @Override
            public void onEdit(CutView stickerView1) {

                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                mCurrentView.setInEdit(false);
                // The old selection is cleared before the swap, so only the tapped sticker stays
                // in edit mode.
                mCurrentView = stickerView1;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(CutView stickerView1) {
                // Bring-to-top moves the sticker to the end of the list; with [A, B, C], onTop(A)
                // gives [B, C, A], and a sticker that is already last is left alone.
                int position = mViews.indexOf(stickerView1);
                if (position == mViews.size() - 1) {
                    return;
                }
                CutView stickerView2 = (CutView) mViews.remove(position);
                mViews.add(mViews.size(), stickerView2);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Clears edit mode on both previous selections before marking the new one, so at most one of
     * them is shown in edit mode afterwards.
     */
    private void setCurrentEdit(CutView stickerView) {

        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only WRITE is checked, but when it is missing both READ and WRITE are asked for.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );

        }
    }

    /**
     * Written by the save task's worker thread in doInBackground and read on the main thread in
     * onPostExecute.
     */
    public String linkSave = "";

    /**
     * AsyncTask runs doInBackground on a worker thread and then onPostExecute on the main thread,
     * so the progress dialog is shown before the save and dismissed after it.
     */
    public class SaveThread extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;

        /**
         * Shows the dialog from the constructor, so the task must be created on the main thread.
         */
        public SaveThread(Bitmap bmp, boolean share) {
            this.bitmap = bmp;
            this.share = share;
            savingProcessing = new ProgressDialog(InsertBackgroundDoneActivity.this);
            savingProcessing.setMessage("Saving..");
            savingProcessing.show();
        }

        private boolean share;

        @Override
        public Void doInBackground(Void... params) {
            linkSave = savePhoto(bitmap);

            return null;

        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            savingProcessing.dismiss();
            // Shares only when the save returned a real path and the task was created with share
            // set to true.
            if (linkSave != null && !linkSave.equals("") && share) {
                Intent share1 = new Intent(Intent.ACTION_SEND);
                share1.setType("image/*");
                share1.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                share1.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");
                share1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(linkSave)));
                startActivity(Intent.createChooser(share1, "Share via"));
            }
        }
    }
}
