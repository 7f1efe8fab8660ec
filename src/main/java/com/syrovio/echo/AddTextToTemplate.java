/*
 * Builds a photo editor screen whose canvas, frameLayoutSticker, holds a background image with
 * CutView stickers stacked above it. A bottom panel has four toolbar buttons that open the text
 * editor or toggle three horizontal picker strips (typography, stickers, backgrounds) over a
 * shared grey backdrop. Picking a background swaps the bitmap in imageViewBackground and records
 * idBackground, which is then forwarded to the text and typography editors. On resume, a text
 * image left by EditTextBActivity is added as a sticker when the static isTextOK flag is set. Save
 * and share snapshot the canvas, write a JPEG on an AsyncTask, register it with the media scanner,
 * then open a share chooser or InsertBackgroundDoneActivity.
 */
package com.syrovio.echo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.syrovio.echo.view.CutView;
import com.bumptech.glide.Glide;
import com.photovideoapps.typotext.photoeditor.typography.typostyle.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * All view sizes here are fractions of the raw display size, so the layout scales with the screen
 * rather than using dp resources.
 */
public class AddTextToTemplate extends Activity {

    /**
     * Raw display pixels read in onCreate before any layout is built; static, so the adapters and
     * every instance see the last values stored.
     */
    static int width;
    static int height;
    private int changePhoto = 0;
    /**
     * Request code for the gallery picker started by loadImage. It shares the value 1 with
     * REQUEST_EXTERNAL_STORAGE, but one goes to onActivityResult and the other to the permission
     * callback, so they do not collide.
     */
    private static final int SELECT_PICTURE = 1;
    /**
     * Extra key under which SaveThread passes the saved file path to InsertBackgroundDoneActivity.
     */
    public static final String LINK_PHOTO = "link_photo_es";
    public HorizontalListView listview;
    public HorizontalListView listSticker;
    public HorizontalListView listEcho;
    /**
     * Starting colour for openDialog's picker, opaque ARGB; it is replaced by each colour the user
     * confirms.
     */
    int color = 0xffac3342;
    private Button buttonTypo, buttonSave, buttonBack, buttonShare,
            buttonBackground, buttonRate, buttonText, buttonSticker;
    private Bitmap mainImage;
    private String selectedImageUri;
    private String selectedImagePath;
    private Uri selectedImageUriInner;
    HorizontalScrollView scrollBackground, scrollSticker, scrollTypo;
    public FrameLayout frameLayoutSticker;
    public ImageView imageViewBackground;
    /**
     * The sticker currently in edit mode. setCurrentEdit and the onEdit callbacks move it, and
     * save, share and background taps switch it out of edit mode.
     */
    public static CutView mCurrentView;
    /**
     * This class only switches this view out of edit mode whenever another sticker becomes
     * selected.
     */
    public static CutView mCurrentEditTextView;
    /**
     * Stickers in the order they were added; onDeleteClick removes an entry together with its view
     * on the canvas.
     */
    public ArrayList<View> mViews;
    FrameLayout layoutEdit, layoutMain;


    /**
     * Index of the background asset shown. It starts from the "number_frame" extra, changes on
     * each background tap and is sent as "idBackground" to both editor activities.
     */
    int idBackground = 0;
    /**
     * Checked and then cleared in onResume; when true, the text image file is loaded as a new
     * sticker.
     */
    public static boolean isTextOK = false;


    private boolean isBackground = true;
    /**
     * Translucent grey backdrop that is shown and hidden together with whichever picker strip is
     * toggled.
     */
    public FrameLayout layoutColor;
    /**
     * Result of the last savePhoto call: the file path on success, an empty string if writing
     * failed after the file opened, or null if the file could not be opened.
     */
    public String linkSave = "";
    private TextView txtText;

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Only the write permission is checked, but when it is missing both read and write are
     * requested. The request is asynchronous, so onCreate continues building the screen without
     * waiting for the answer.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Offers 22 background thumbnails read from ThumbBackground/b<position>.jpg. Each image is
     * 0.18 of the screen width with a 750:600 aspect; for a 1080 px width that gives 194 by 155
     * px.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View myItem = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.viewitem_square, null);
            FrameLayout root = myItem.findViewById(R.id.root);
            root.setBackgroundColor(Color.RED);
            ImageView imageView = new ImageView(AddTextToTemplate.this);
            LayoutParams layoutParams = new LayoutParams(
                    (int) (0.18 * width), (int) (0.18 * width * 600 / 750));
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageBitmap(getBitmapFromAsset(AddTextToTemplate.this,
                    "ThumbBackground/b" + position + ".jpg"));
            // The position is stored as the view id so a click handler can recover the index
            // through getId.
            imageView.setId(position);
            root.addView(imageView);
            return myItem;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 22;
        }

        private OnClickListener mOnButtonClicked = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

            }
        };
    };

    /**
     * Offers 22 items decoded from Echo/e<position>.png into the imageFrame view of the echo item
     * layout.
     */
    private BaseAdapter mAdapterEcho = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View myItem = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.viewitem_echo, null);
            final ImageView imageView = myItem.findViewById(R.id.imageFrame);
            imageView.setImageBitmap(getBitmapFromAsset(AddTextToTemplate.this,
                    "Echo/e" + position + ".png"));
            imageView.setId(position);
            return myItem;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 22;
        }

        private OnClickListener mOnButtonClicked = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

            }
        };
    };

    /**
     * Offers 353 sticker thumbnails from ThumbSticker/sticker_<position>.png, the same count as
     * the sticker strip built in onCreate.
     */
    private BaseAdapter mAdapterSticker = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View myItem = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.viewitem_square, null);
            final ImageView imageView = myItem.findViewById(R.id.imageFrame);
            imageView.setImageBitmap(getBitmapFromAsset(AddTextToTemplate.this,
                    "ThumbSticker/sticker_" + position + ".png"));
            imageView.setId(position);
            return myItem;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 353;
        }

        private OnClickListener mOnButtonClicked = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();

            }
        };
    };

    /**
     * Appends one background cell to the strip: a 0.12*height square holding a 0.11*height
     * thumbnail; at 1920 px height that is 230 px and 211 px. The thumbnail comes from
     * ThumbFrame/thumb_<n>.jpg, while a tap loads the full Background/b<n>.jpg, so both assets
     * must exist for the same index.
     */
    public void addBackgroundButton(LinearLayout mLinearLayout, int demBorder) {
        // Copied into a final local so the click listener below can capture the cell's index.
        final int iD = demBorder;

        FrameLayout localFrameLayout = Util.createLayerFrameContainofLine(
                this, 0, 0, (int) (0.12 * height), (int) (0.12 * height));

        ImageView mImageView = Util.createImageView(this, 0, 0,
                (int) (0.11 * height), (int) (0.11 * height));
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/ThumbFrame/thumb_" + iD + ".jpg"))
                .centerCrop()
                .into(mImageView);

        localFrameLayout.addView(mImageView);
        mLinearLayout.addView(localFrameLayout);
        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // The full image is decoded synchronously on the UI thread. If the asset is
                // missing, getBitmapFromAsset returns null and the background is cleared, yet
                // idBackground still takes the new index; other exceptions are swallowed.
                try {


                    imageViewBackground.setImageBitmap(getBitmapFromAsset(
                            AddTextToTemplate.this, "Background/b" + iD + ".jpg"
                    ));
                    idBackground = iD;

                } catch (Exception localException) {
                }
            }
        });
    }

    /**
     * Appends one sticker cell: a 0.12*height frame with a 0.09*height image scaled by fitCenter
     * so stickers keep their aspect. Each tap decodes the full Sticker/sticker_<n>.png again and
     * adds a new CutView, so repeated taps add duplicate stickers.
     */
    public void addStickerButton(LinearLayout mLinearLayout, int demBorder) {
        final int iD = demBorder;

        FrameLayout localFrameLayout = Util.createLayerFrameContainofLine(
                this, 0, 0, (int) (0.12 * height), (int) (0.12 * height));

        ImageView mImageView = Util.createImageView(this, 0, 0,
                (int) (0.09 * height), (int) (0.09 * height));
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/Sticker/sticker_" + iD + ".png"))
                .fitCenter()
                .into(mImageView);

        localFrameLayout.addView(mImageView);
        mLinearLayout.addView(localFrameLayout);
        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                try {

                    addStickerView(getBitmapFromAsset(
                            AddTextToTemplate.this, "Sticker/sticker_" + iD + ".png"
                    ));

                } catch (Exception localException) {
                }
            }
        });
    }

    /**
     * Appends one typography cell whose frame and image are both 0.2*height, matching the row
     * height of scrollTypo. A tap collapses the strips and opens EditTypoBActivity with the
     * current background index and this style's index.
     */
    public void addTypoButton(LinearLayout mLinearLayout, int demBorder) {
        final int iD = demBorder;

        FrameLayout localFrameLayout = Util.createLayerFrameContainofLine(
                this, 0, 0, (int) (0.2 * height), (int) (0.2 * height));

        ImageView mImageView = Util.createImageView(this, 0, 0,
                (int) (0.2 * height), (int) (0.2 * height));
        Glide.with(this)
                .load(Uri.parse("file:///android_asset/Typo/v" + iD + ".png"))
                .fitCenter()
                .into(mImageView);

        localFrameLayout.addView(mImageView);
        mLinearLayout.addView(localFrameLayout);
        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                try {
                    // The tap comes from the visible list, so this branch normally hides scrollTypo
                    // and the backdrop before EditTypoBActivity opens.
                    if (scrollTypo.getVisibility() == View.GONE) {

                        scrollTypo.setVisibility(View.VISIBLE);
                        layoutColor.setVisibility(View.VISIBLE);
                    } else {
                        scrollTypo.setVisibility(View.GONE);
                        layoutColor.setVisibility(View.GONE);
                    }
                    scrollBackground.setVisibility(View.GONE);
                    scrollSticker.setVisibility(View.GONE);
                    Intent i = new Intent(AddTextToTemplate.this, EditTypoBActivity.class);
                    i.putExtra("idBackground", idBackground);
                    i.putExtra("idTypo", iD);
                    startActivity(i);

                } catch (Exception localException) {
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, otherwise the framework throws;
        // the fullscreen flag hides the status bar so height covers the whole display.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // On a 1080 by 1920 display the code below gives an edit panel of 1080 by 640, a 192 px
        // toolbar at its bottom and a 448 px widget area above the toolbar.
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        setContentView(R.layout.activity_insert_background);
        verifyStoragePermissions(AddTextToTemplate.this);
        layoutMain = findViewById(R.id.ln1);

        // The edit panel takes the bottom third of the screen and stacks the toolbar and the
        // widget area inside it.
        int widthEdit = width;
        int heightEdit = (int) (height / 3.0);
        layoutEdit = new FrameLayout(AddTextToTemplate.this);
        LayoutParams paramsEdit = new LayoutParams(widthEdit, heightEdit);
        paramsEdit.gravity = Gravity.BOTTOM;
        layoutEdit.setLayoutParams(paramsEdit);

        FrameLayout frameLayoutToolbar = new FrameLayout(AddTextToTemplate.this);
        int widthBar = width;
        int heightBar = (int) (height * 0.1);
        LayoutParams paramsBar = new LayoutParams(widthBar, heightBar);
        paramsBar.gravity = Gravity.BOTTOM;
        frameLayoutToolbar.setLayoutParams(paramsBar);
        layoutEdit.addView(frameLayoutToolbar);
        frameLayoutToolbar.setBackgroundColor(Color.parseColor("#192233"));


        // Picker area above the toolbar: the backdrop and the three scroll strips are stacked in
        // this one FrameLayout, and the toggle handlers decide which of them is visible.
        FrameLayout frameLayoutWidget = new FrameLayout(AddTextToTemplate.this);
        int widthWidget = width;
        int heightWidget = (int) (height / 3.0 - height * 0.1);
        LayoutParams paramsWidget = new LayoutParams(widthWidget, heightWidget);
        paramsWidget.gravity = Gravity.TOP;
        frameLayoutWidget.setLayoutParams(paramsWidget);
        layoutEdit.addView(frameLayoutWidget);

        // Added without paramsColor, so it takes FrameLayout's default match-parent params and
        // fills the picker area behind the strips.
        layoutColor = new FrameLayout(AddTextToTemplate.this);
        int widthColor = width;
        int heightColor = (int) (height / 3.0 - height * 0.1);
        LayoutParams paramsColor = new LayoutParams(widthColor, heightColor);
        layoutColor.setAlpha(0.8f);
        frameLayoutWidget.addView(layoutColor);
        layoutColor.setVisibility(View.GONE);
        layoutColor.setBackgroundColor(Color.parseColor("#616161"));


        // The four toolbar buttons are each a quarter of the width wide and three quarters of that
        // tall, placed by leftMargin at 0, 1/4, 2/4 and 3/4 of the width; at 1080 px they are 270
        // by 202 px at x 0, 270, 540 and 810.
        buttonText = new Button(AddTextToTemplate.this);
        int widthButton = width / 4;
        int heightButton = width / 4 * 3 / 4;
        LayoutParams paramsButton = new LayoutParams(widthButton, heightButton);
        paramsButton.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        buttonText.setLayoutParams(paramsButton);
        buttonText.setBackgroundResource(R.drawable.button_bg_insert);
        // Opens the text editor with the current background index; the text it produces comes back
        // through isTextOK in onResume, not through an activity result.
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddTextToTemplate.this, EditTextBActivity.class);
                intent.putExtra("idBackground",idBackground);
                startActivity(intent);
            }
        });


        int widthTxt = width / 4;
        int heightTxt = width / 4 * 3 / 4;
        LayoutParams paramsRLTxt = new LayoutParams(widthTxt, heightTxt);
        txtText = new TextView(AddTextToTemplate.this);
        txtText.setLayoutParams(paramsRLTxt);
        txtText.setTextColor(Color.WHITE);
        txtText.setText("Add Text");

        buttonTypo = new Button(AddTextToTemplate.this);
        int widthButtonGallery = width / 4;
        int heightButtonGallery = width / 4 * 3 / 4;
        LayoutParams paramsButtonGallery = new LayoutParams(widthButtonGallery, heightButtonGallery);
        paramsButtonGallery.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        paramsButtonGallery.leftMargin = width / 4;
        buttonTypo.setLayoutParams(paramsButtonGallery);
        buttonTypo.setBackgroundResource(R.drawable.btn_mirror);
        // Toggles the typography strip and backdrop together, then forces the other two strips
        // hidden; every toggle handler hides the other two, so at most one strip shows.
        buttonTypo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (scrollTypo.getVisibility() == View.GONE) {

                    scrollTypo.setVisibility(View.VISIBLE);
                    layoutColor.setVisibility(View.VISIBLE);
                } else {
                    scrollTypo.setVisibility(View.GONE);
                    layoutColor.setVisibility(View.GONE);
                }
                scrollBackground.setVisibility(View.GONE);
                scrollSticker.setVisibility(View.GONE);

            }
        });

        buttonSticker = new Button(AddTextToTemplate.this);
        int widthButtonGallery2 = width / 4;
        int heightButtonGallery2 = width / 4 * 3 / 4;
        LayoutParams paramsButtonGallery2 = new LayoutParams(widthButtonGallery2, heightButtonGallery2);
        paramsButtonGallery2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        paramsButtonGallery2.leftMargin = width * 2 / 4;
        buttonSticker.setLayoutParams(paramsButtonGallery2);
        buttonSticker.setBackgroundResource(R.drawable.button_sticker_insert);
        // Same toggle pattern as the typography button, applied to the sticker strip.
        buttonSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (scrollSticker.getVisibility() == View.GONE) {

                    scrollSticker.setVisibility(View.VISIBLE);
                    layoutColor.setVisibility(View.VISIBLE);
                } else {
                    scrollSticker.setVisibility(View.GONE);
                    layoutColor.setVisibility(View.GONE);
                }
                scrollBackground.setVisibility(View.GONE);
                scrollTypo.setVisibility(View.GONE);
            }
        });

        buttonBackground = new Button(AddTextToTemplate.this);
        int widthButtonGallery1 = width / 4;
        int heightButtonGallery1 = width / 4 * 3 / 4;
        LayoutParams paramsButtonGallery1 = new LayoutParams(widthButtonGallery1, heightButtonGallery1);
        paramsButtonGallery1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        paramsButtonGallery1.leftMargin = width * 3 / 4;
        buttonBackground.setLayoutParams(paramsButtonGallery1);
        buttonBackground.setBackgroundResource(R.drawable.button_background_template);
        // Same toggle pattern for the background strip, followed by a redraw request for that
        // strip.
        buttonBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scrollBackground.getVisibility() == View.GONE) {

                    scrollBackground.setVisibility(View.VISIBLE);
                    layoutColor.setVisibility(View.VISIBLE);
                } else {
                    scrollBackground.setVisibility(View.GONE);
                    layoutColor.setVisibility(View.GONE);
                }
                scrollSticker.setVisibility(View.GONE);
                scrollTypo.setVisibility(View.GONE);
                scrollBackground.invalidate();
            }
        });

        frameLayoutToolbar.addView(buttonText);
        frameLayoutToolbar.addView(buttonTypo);
        frameLayoutToolbar.addView(buttonSticker);
        frameLayoutToolbar.addView(buttonBackground);

        // Horizontal strip of background cells; its row is 0.12*height tall, matching the size of
        // each cell.
        scrollBackground = new HorizontalScrollView(AddTextToTemplate.this);
        scrollBackground.setHorizontalScrollBarEnabled(false);
        LinearLayout linearLayout1 = new LinearLayout(AddTextToTemplate.this);
        LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) (0.12 * height));
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        linearLayout1.setLayoutParams(layoutParams);
        scrollBackground.addView(linearLayout1);
        frameLayoutWidget.addView(scrollBackground);

        scrollBackground.setVisibility(View.GONE);

        // Builds all 195 cells, indices 0 through 194, when the screen is created; each index
        // needs matching ThumbFrame and Background assets.
        for(int i=0;i<195;i++)
            addBackgroundButton(linearLayout1,i);


        // The top bar holds four buttons placed with setX at quarter-width steps: back at 0, rate
        // at 1/4, share at 1/2 and save at 3/4, all at y 0.
        buttonShare = new Button(AddTextToTemplate.this);
        int widthShare = width / 4;
        int heightShare = width / 4 * 3 / 4;
        buttonShare.setLayoutParams(new LinearLayout.LayoutParams(widthShare, heightShare));
        buttonShare.setBackgroundResource(R.drawable.button_share);
        buttonShare.setX(width / 2);
        buttonShare.setY(0);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected sticker leaves edit mode before the snapshot, so the captured image
                // shows it as it looks outside editing. The snapshot itself is taken on the UI
                // thread; only the file write runs in the background.
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                new SaveThread(getBitmapFromView(frameLayoutSticker), true).execute();
            }
        });

        buttonSave = new Button(AddTextToTemplate.this);
        int widthSave = width / 4;
        int heightSave = width / 4 * 3 / 4;
        buttonSave.setLayoutParams(new LinearLayout.LayoutParams(widthSave, heightSave));
        buttonSave.setBackgroundColor(Color.parseColor("#192233"));
        // setBackgroundResource replaces the colour set on the line before, so the drawable is
        // what shows.
        buttonSave.setBackgroundResource(R.drawable.button_save_insert);
        buttonSave.setX(width * 3 / 4);
        buttonSave.setY(0);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

                new SaveThread(getBitmapFromView(frameLayoutSticker), false).execute();
            }
        });

        buttonBack = new Button(AddTextToTemplate.this);
        int widthColor2 = width / 4;
        int heightColor2 = width / 4 * 3 / 4;
        buttonBack.setLayoutParams(new LinearLayout.LayoutParams(widthColor2, heightColor2));
        buttonBack.setBackgroundResource(R.drawable.button_back_insert);
        buttonBack.setX(0);
        buttonBack.setY(0);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });


        buttonRate = new Button(AddTextToTemplate.this);
        int widthColor21 = width / 4;
        int heightColor21 = width / 4 * 3 / 4;
        buttonRate.setLayoutParams(new LinearLayout.LayoutParams(widthColor21, heightColor21));
        buttonRate.setBackgroundResource(R.drawable.drawer_rateus_icon);
        buttonRate.setX(width / 4);
        buttonRate.setY(0);
        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the store listing with ACTION_VIEW and lets the system pick an app to
                // handle the web URI.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.syrovio.texteditor"));

               startActivity(goToMarket);
            }
        });

        mViews = new ArrayList<View>();

        // The editing canvas starts as a dark grey width-by-width square; onCreate and
        // onActivityResult later replace its size and position.
        frameLayoutSticker = new FrameLayout(AddTextToTemplate.this);
        frameLayoutSticker.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        frameLayoutSticker.setBackgroundColor(Color.DKGRAY);
        frameLayoutSticker.setY(height / 10);



        layoutMain.addView(buttonShare);
        layoutMain.addView(buttonSave);
        layoutMain.addView(buttonRate);
        layoutMain.addView(buttonBack);
        layoutMain.addView(frameLayoutSticker);


        imageViewBackground = new ImageView(AddTextToTemplate.this);
        imageViewBackground.setLayoutParams(new LinearLayout.LayoutParams(
                width, width));
        // Tapping empty background deselects the current sticker.
        imageViewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }

            }
        });


        // Defaults to background 0 when the launching intent carries no "number_frame" extra.
        idBackground = getIntent().getIntExtra("number_frame", 0);

        frameLayoutSticker.addView(imageViewBackground);
        // Params are replaced by FrameLayout.LayoutParams to match the FrameLayout parents. The Y
        // offset centres the square inside a 5:4 tall area under the top bar: at 1080 px width,
        // (1350 - 1080) / 2 + 202 = 337.
        imageViewBackground.setLayoutParams(new FrameLayout.LayoutParams(width, width));
        frameLayoutSticker.setLayoutParams(new FrameLayout.LayoutParams(width, width));
        frameLayoutSticker.setY((width * 5 / 4 - width) / 2 + width / 4 * 3 / 4);
        frameLayoutSticker.setX(0);
        imageViewBackground.setImageBitmap(getBitmapFromAsset(this, "Background/b" + idBackground + ".jpg"));


        // When a "linkimage" path is supplied, the cropper starts on that file right away, and its
        // result arrives through onActivityResult, which refits the canvas to the cropped image.
        this.selectedImageUri = getIntent().getStringExtra("linkimage");
        if (this.selectedImageUri != null) {
            CropImage.activity(Uri.fromFile(new File(selectedImageUri)))
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this);
        }


        // decodeFile returns null if this fixed file is missing or unreadable.
        mainImage = BitmapFactory.decodeFile(Environment
                .getExternalStorageDirectory()
                + "/temporary_new_cut_out_tai.png");


        // Sticker strip with a 0.2*height row holding 353 cells, indices 0 through 352.
        scrollSticker = new HorizontalScrollView(AddTextToTemplate.this);
        scrollSticker.setHorizontalScrollBarEnabled(false);
        LinearLayout linearLayout2 = new LinearLayout(AddTextToTemplate.this);
        LayoutParams layoutParams2 = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) (0.2 * height));
        layoutParams2.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        linearLayout2.setLayoutParams(layoutParams2);
        scrollSticker.addView(linearLayout2);
        frameLayoutWidget.addView(scrollSticker);
        for (int i = 0; i < 353; i++)
            addStickerButton(linearLayout2, i);

        scrollSticker.setVisibility(View.GONE);

        // Typography strip with 46 cells, indices 0 through 45, each tied to a Typo/v<n>.png
        // asset.
        scrollTypo = new HorizontalScrollView(AddTextToTemplate.this);
        scrollTypo.setHorizontalScrollBarEnabled(false);
        LinearLayout linearLayout3 = new LinearLayout(AddTextToTemplate.this);
        LayoutParams layoutParams3 = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int) (0.2 * height));
        layoutParams3.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        linearLayout3.setLayoutParams(layoutParams3);
        scrollTypo.addView(linearLayout3);
        scrollTypo.setVisibility(View.GONE);
        frameLayoutWidget.addView(scrollTypo);

        for (int i = 0; i < 46; i++) {
            addTypoButton(linearLayout3, i);
        }


        layoutMain.setBackgroundColor(Color.parseColor("#616161"));
        // The edit panel is added to layoutMain last, after the top buttons and the canvas.
        layoutMain.addView(layoutEdit);
    }

    /**
     * Converts dp to pixels, rounding to the nearest integer: 10 dp at density 2.75 gives 27.5 +
     * 0.5, truncated to 28.
     */
    public int convertDip(float dip) {
        float scale = getResources().getDisplayMetrics().density;
        int dpValue = (int) (dip * scale + 0.5f);
        return dpValue;
    }

    /**
     * The constructor runs on the calling UI thread and shows the progress dialog before execute;
     * doInBackground writes the file, and onPostExecute runs back on the UI thread to dismiss the
     * dialog and choose the next screen.
     */
    public class SaveThread extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        private boolean share;
        public SaveThread(Bitmap btm, boolean share) {
            bitmap = btm;
            this.share = share;

            savingProcessing = new ProgressDialog(AddTextToTemplate.this);
            savingProcessing.setMessage("Saving..");
            savingProcessing.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            // The result goes into the activity field linkSave, which onPostExecute reads after
            // the write finishes.
            linkSave = savePhoto(bitmap);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);

            savingProcessing.dismiss();

            // Sharing happens only when a real path came back. A plain save, or a share whose
            // write failed, opens InsertBackgroundDoneActivity with linkSave, which may then be
            // null or empty.
            if (linkSave != null && !linkSave.equals("") && share) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("image/*");

                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                intent.putExtra(Intent.EXTRA_TEXT, "Here is the share content body");

                // The authority must match a FileProvider declared by the app, and the file must
                // lie under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                String authority = getString(R.string.file_provider_authority);
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(AddTextToTemplate.this, authority, new File(linkSave)));
                startActivity(Intent.createChooser(intent, "Share via"));
            } else {
                Intent i = new Intent(AddTextToTemplate.this, InsertBackgroundDoneActivity.class);
                i.putExtra(LINK_PHOTO, linkSave);
                // onActivityResult handles only the picker and crop request codes, so it takes no
                // action when this screen returns with 2000.
                startActivityForResult(i, 2000);
            }
        }
    }

    // chup man hinh view
    public static Bitmap getBitmapFromView(View view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.RGB_565);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable = view.getBackground();
        // RGB_565 stores no alpha and uses 2 bytes per pixel, so a 1080 by 1080 snapshot takes
        // about 2.3 MB; any transparent area shows whatever lies beneath it, either the view's
        // background or white. A view not yet laid out has zero size, and createBitmap throws for
        // that.
        if (bgDrawable != null)
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                // The cropper is started only when the picker returned a URI.
                changePhoto = 1;
                selectedImageUriInner = data.getData();
                if (selectedImageUriInner != null) {

                    CropImage.activity(selectedImageUriInner)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
            }
        }


        // Checked independently of the block above, since the crop result arrives as a separate
        // activity result.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();

                // getPath turns the crop result URI into a file path so it can be decoded with
                // decodeFile.
                selectedImagePath = getPath(resultUri);
                Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath);
                int widthOri = bitmap.getWidth();
                int heightOri = bitmap.getHeight();
                Log.d("Ratio", widthOri + " x " + heightOri);

                // The image is fitted into an area width wide and width*5/4 tall. At width 1080,
                // an 800 by 600 image is less tall than 5:4 and is fitted to the width: canvas
                // 1080 by 810 at y (1350 - 810) / 2 + 202 = 472. A 600 by 1000 image is fitted to
                // the height: canvas 810 by 1350 at x 135, y 202.
                if (heightOri < widthOri * 5 / 4) {
                    imageViewBackground.setLayoutParams(new FrameLayout.LayoutParams(width, width * heightOri / widthOri));
                    frameLayoutSticker.setLayoutParams(new FrameLayout.LayoutParams(width, width * heightOri / widthOri));
                    frameLayoutSticker.setY((width * 5 / 4 - width * heightOri / widthOri) / 2 + width / 4 * 3 / 4);
                    frameLayoutSticker.setX(0);

                    // The file is decoded a second time and scaled to the canvas size; filter
                    // false selects nearest-neighbour scaling.
                    imageViewBackground.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(selectedImagePath), width, width * heightOri / widthOri, false));

                } else {
                    imageViewBackground.setLayoutParams(new FrameLayout.LayoutParams(width * 5 / 4 * widthOri / heightOri, width * 5 / 4));
                    frameLayoutSticker.setLayoutParams(new FrameLayout.LayoutParams(width * 5 / 4 * widthOri / heightOri, width * 5 / 4));
                    frameLayoutSticker.setX((width - width * 5 / 4 * widthOri / heightOri)/2);
                    frameLayoutSticker.setY(width / 4 * 3 / 4 );
                    imageViewBackground.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(selectedImagePath), width * 5 / 4 * widthOri / heightOri, width * 5 / 4, false));
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    /**
     * Queries the DATA column for the file path; if the resolver returns no cursor, the URI's own
     * path is used, as for file URIs. getColumnIndexOrThrow throws IllegalArgumentException when
     * the column is absent.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor == null) return uri.getPath();
        cursor.moveToFirst();

        @SuppressLint("Range") String idx = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
        cursor.close();
        return idx;
    }

    /**
     * Opens a colour picker over the current colour; on OK the background bitmap is cleared and
     * replaced by a solid colour.
     */
    public void openDialog(boolean supportsAlpha) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color1) {
                color = color1;
                // %08x keeps all eight hex digits including leading zeros, giving #AARRGGBB, which
                // parseColor accepts; 0xffac3342 becomes "#ffac3342".
                String hexColor = String.format("#%08x", (0xffffffff & color));
                imageViewBackground.setImageBitmap(null);
                imageViewBackground.setBackgroundColor(Color.parseColor(hexColor));


            }


        });
        dialog.show();
    }

    /**
     * Starts the gallery picker with SELECT_PICTURE; onActivityResult sends the chosen image on to
     * the cropper.
     */
    public void loadImage() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_PICTURE);
    }


    /**
     * Created in SaveThread's constructor and dismissed in its onPostExecute.
     */
    ProgressDialog savingProcessing;


    @Override
    public void onResume() {
        super.onResume();
        try {


            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            final SharedPreferences.Editor editor = settings.edit();

            final boolean isOK = settings.getBoolean("com.tai.cutout.bubble_id.true", false);

            // A pending text image is decoded from external storage and added as a new sticker,
            // then the stored preference flag is cleared; apply writes it asynchronously.
            if (isTextOK == true) {

                addStickerView(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + EditTextBActivity.TEXT_PNG));
                editor.putBoolean("com.tai.cutout.bubble_id.true", false);
                editor.apply();
            }

            // Reset outside the if, so a later resume without new text does not add the same image
            // again.
            isTextOK = false;


        } catch (Exception e) {

        }
    }


    /**
     * Writes the bitmap as a quality-100 JPEG into a folder under external storage. The return
     * value separates three cases: the path on success, null if the file cannot be opened, and an
     * empty string if compressing or flushing throws. mkdir returning false because the folder
     * already exists does not stop the write.
     */
    public String savePhoto(Bitmap bm) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Text On Photo DAS");
        dir.mkdir();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        // Calendar.MONTH counts from 0 and each field takes two digits (the year four), so the
        // name differs for every second. Two saves in the same second build the same name, and
        // FileOutputStream overwrites the earlier file.
        String timeStamp = fromInt(month) + fromInt(day)
                + fromInt(year) + fromInt(hour) + fromInt(min)
                + fromInt(sec);
        File imageFile = new File(dir, timeStamp + ".jpg");
        FileOutputStream out;
        try {
            out = new FileOutputStream(imageFile);
            try (out) {
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                // The scan starts before the path is returned, so the gallery can index the new
                // file.
                scanPhoto(imageFile.toString());
                return imageFile.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            return null;
        }
        return "";
    }

    /**
     * Zero-pads values below 10 to two digits, turning 7 into "07"; values of 10 or more stay
     * unchanged.
     */
    public String fromInt(int val) {
        return (val < 10 ? "0" : "") + val;
    }

    /**
     * Each scan keeps its own connection for both callbacks, since a later save replaces msConn.
     * scanFile runs only once the connection is up, and disconnect runs after the scan completes.
     */
    public void scanPhoto(final String imageFileName) {
        // A one-element array lets the anonymous client refer to the connection created in the
        // same expression, which a plain local could not do.
        final MediaScannerConnection[] connection = new MediaScannerConnection[1];
        msConn = connection[0] = new MediaScannerConnection(this,
                new MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        connection[0].scanFile(imageFileName, null);
                        Log.i("msClient obj", "connection established");
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        connection[0].disconnect();
                        Log.i("msClient obj", "scan completed");
                    }
                });

        msConn.connect();
    }

    /**
     * Holds the connection of the most recent scan.
     */
    MediaScannerConnection msConn;

    /**
     * Returns null when the asset cannot be opened, and decodeStream also yields null for data it
     * cannot decode; the stream is closed by try-with-resources.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        AssetManager assetManager = context.getAssets();
        Bitmap bitmap = null;
        try (InputStream istr = assetManager.open(strName)) {
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            return null;
        }
        return bitmap;
    }

    /**
     * Works like addStickerView, except delete only shows a toast and does not remove the view;
     * onTop adds a copy of the bitmap through addStickerView, and that copy can be deleted.
     */
    private void addCuteOutView(final Bitmap bitmap) {
        final CutView stickerView = new CutView(this);
        stickerView.setImageBitmap(bitmap);
        stickerView.setOperationListener(new CutView.OperationListener() {
            @Override
            public void onDeleteClick() {

                Toast.makeText(getApplicationContext(), "Not me >.<", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onEdit(CutView stickerView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);

            }

            @Override
            public void onTop(CutView stickerView) {
                addStickerView(bitmap);
            }
        });
        // FrameLayout converts these params to its own type while keeping match-parent size, so
        // each sticker view covers the whole canvas; views added later are drawn above earlier
        // ones.
        frameLayoutSticker.addView(stickerView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        // The new view becomes the only one in edit mode.
        setCurrentEdit(stickerView);
    }

    /**
     * Adds a sticker to the canvas. Delete removes it from both mViews and the canvas, onEdit
     * moves the selection to it, and onTop adds another sticker with the same bitmap above the
     * others.
     */
    public void addStickerView(final Bitmap bitmap) {
        final CutView stickerView = new CutView(this);
        stickerView.setImageBitmap(bitmap);
        stickerView.setOperationListener(new CutView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Removing from both keeps the list in step with the canvas children.
                mViews.remove(stickerView);
                frameLayoutSticker.removeView(stickerView);
            }

            @Override
            public void onEdit(CutView stickerView) {
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(CutView stickerView) {
                addStickerView(bitmap);
            }
        });
        frameLayoutSticker.addView(stickerView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }



    /**
     * Keeps at most one sticker, mCurrentView or mCurrentEditTextView, in edit mode; both are cleared before the
     * new view is marked.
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
}
