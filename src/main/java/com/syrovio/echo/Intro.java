/*
 * Builds a fullscreen launcher menu in code on top of an animated gradient background. onCreate
 * records the display size in pixels into instance and static fields, then nests a full-screen
 * scroll view, a vertical linear layout and two frame containers under the layout's root frame.
 * setUpMenu then places square tiles, an image and a policy link in the menu frame, with sizes and
 * offsets derived from that display size. Each view it adds opens another activity or a web URL
 * through ACTION_VIEW. The static okExit flag is checked and cleared in onResume, and
 * onBackPressed closes the whole task.
 */
package com.syrovio.echo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.photovideoapps.typotext.photoeditor.typography.typostyle.R;

public class Intro extends Activity {

	FrameLayout layoutMain;
	ScrollView scrollView;
	LinearLayout layoutContainer;
	int widthScreen;

	int heightScreen;
	FrameLayout layoutMenu;
	FrameLayout layoutAd;
	/**
	 * Display size from onCreate; setUpMenu derives every tile size and offset from these, so it
	 * must run after they are set.
	 */
	public static int width;
	public static int height;
	private Button buttonGallery;
	private Button buttonMoreApps;
	private Button buttonRate;
	private Button buttonTemplate;
	/**
	 * When true, the next onResume finishes this activity; onResume resets it to false each time.
	 */
	public static boolean okExit;
	private TextView txtPolicy;
	private ImageView imageViewIcon;
	public static int CAMERA_WIDTH;
	public static int CAMERA_HEIGHT;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Pixel size of the default display; width, widthScreen and CAMERA_WIDTH (and likewise the
		// heights) all get the same values.
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		widthScreen = display.getWidth();
		heightScreen = display.getHeight();
		CAMERA_WIDTH = width;
		CAMERA_HEIGHT = height;
		setContentView(R.layout.activity_intro);

		layoutMain = findViewById(R.id.ln1);

		// The drawable must be an animation list, because the cast on the next line throws
		// ClassCastException for any other drawable type.
		layoutMain.setBackgroundResource(R.drawable.android_gradient_list);
		AnimationDrawable ad = (AnimationDrawable) layoutMain.getBackground();
		// Each frame fades in over 1000 ms and out over 2000 ms, so the gradients blend instead of
		// switching abruptly.
		ad.setEnterFadeDuration(1000);
		ad.setExitFadeDuration(2000);
		ad.start();

		// The scroll view is exactly screen-sized, while its child wraps its content, so a menu
		// taller than the screen scrolls.
		FrameLayout.LayoutParams layoutContainerParam = new FrameLayout.LayoutParams(
				widthScreen, heightScreen);
		scrollView = new ScrollView(this);
		scrollView.setLayoutParams(layoutContainerParam);

		layoutMain.addView(scrollView);
		layoutContainer = new LinearLayout(this);
		layoutContainer.setLayoutParams(new FrameLayout.LayoutParams(
				widthScreen, ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollView.addView(layoutContainer);
		layoutContainer.setOrientation(LinearLayout.VERTICAL);
		
		FrameLayout.LayoutParams menuLayoutParam = new FrameLayout.LayoutParams(
				widthScreen, ViewGroup.LayoutParams.WRAP_CONTENT);

		FrameLayout.LayoutParams adLayoutParam = new FrameLayout.LayoutParams(
				widthScreen, ViewGroup.LayoutParams.WRAP_CONTENT);
		adLayoutParam.gravity = Gravity.TOP;

		layoutMenu = new FrameLayout(this);
		layoutAd = new FrameLayout(this);

		// both containers share the menu layout params
		layoutMenu.setLayoutParams(menuLayoutParam);
		layoutAd.setLayoutParams(menuLayoutParam);

		layoutContainer.addView(layoutMenu);
		layoutContainer.addView(layoutAd);

		// Must come after layoutMenu is created, since setUpMenu adds every view it builds to it.
		setUpMenu();

	}

	@Override
	public void onBackPressed() {
		// Finishes this activity and those below it in the task with the same affinity, instead of
		// returning to an earlier screen.
		finishAffinity();
	}

	public void setUpMenu() {

		buttonGallery = new Button(this);
		// Tiles are squares a third of the screen width; with width 1080 each is 360 by 360
		// pixels.
		FrameLayout.LayoutParams buttonGalleryLayoutParam = new FrameLayout.LayoutParams(
				width / 3, width / 3);
		buttonGalleryLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;

		// The first row starts height/12 down, e.g. 160 pixels on a 1920-pixel screen, leaving
		// that band for the policy text.
		buttonGalleryLayoutParam.topMargin = height / 12;
		buttonGallery.setLayoutParams(buttonGalleryLayoutParam);
		// The left edge is width/3 - width/6 = width/6 (180 at width 1080), and the template tile
		// starts at width/2 (540), so the two first-row tiles sit side by side and centred.
		buttonGallery.setX(width / 3 - width / 6);
		buttonGallery.setBackgroundResource(R.drawable.button_cutout);
		buttonGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intro.this.startActivity(new Intent(Intro.this, GalleryActivity.class));
			}
		});

		layoutMenu.addView(buttonGallery);

		buttonTemplate = new Button(this);
		FrameLayout.LayoutParams buttonTemplateLayoutParam = new FrameLayout.LayoutParams(
				width / 3, width / 3);
		buttonTemplateLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;

		buttonTemplateLayoutParam.topMargin = height / 12;
		buttonTemplate.setLayoutParams(buttonTemplateLayoutParam);
		buttonTemplate.setX(width * 2 / 3 - width / 6);
		buttonTemplate.setBackgroundResource(R.mipmap.ic_launcher);
		buttonTemplate.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intro.this.startActivity(new Intent(Intro.this, ListFrame.class));
			}
		});

		layoutMenu.addView(buttonTemplate);

		buttonMoreApps = new Button(this);
		buttonMoreApps.setBackgroundResource(R.mipmap.ic_launcher);

		FrameLayout.LayoutParams buttonMoreAppsLayoutParam = new FrameLayout.LayoutParams(
				width / 3, width / 3);
		// Row two holds three tiles flush right, centred and flush left (the video image), filling
		// the full width.
		buttonMoreAppsLayoutParam.gravity = Gravity.TOP | Gravity.RIGHT;

		// Row two starts one tile height below row one: 160 + 360 = 520 pixels for a 1080 by 1920
		// screen.
		buttonMoreAppsLayoutParam.topMargin = height / 12 + width / 3;
		buttonMoreApps.setLayoutParams(buttonMoreAppsLayoutParam);
		buttonMoreApps.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=sdrfgcom.vt.top"));
				startActivity(browserIntent);
			}
		});

		buttonRate = new Button(this);
		buttonRate.setBackgroundResource(R.mipmap.ic_launcher);
		FrameLayout.LayoutParams buttonRateLayoutParam = new FrameLayout.LayoutParams(
				width / 3, width / 3);
		buttonRateLayoutParam.gravity = Gravity.TOP
				| Gravity.CENTER_HORIZONTAL;
		buttonRateLayoutParam.topMargin = height / 12 + width / 3;
		buttonRate.setLayoutParams(buttonRateLayoutParam);
		buttonRate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?ererfergrgid=com.syrovio.texteditor"));
				startActivity(browserIntent);
			}
		});

		FrameLayout headerLayout = new FrameLayout(this);
		FrameLayout.LayoutParams headerLayoutParam = new FrameLayout.LayoutParams(
				widthScreen, width / 3);
		headerLayoutParam.gravity = Gravity.TOP;
		headerLayoutParam.topMargin = height/12 ;
		headerLayout.setLayoutParams(headerLayoutParam);
		headerLayout.setBackgroundColor(Color.WHITE);

		ImageView imageViewVideo = new ImageView(this);
		imageViewVideo.setBackgroundResource(R.mipmap.ic_launcher);

		FrameLayout.LayoutParams buttonIconLayoutParam = new FrameLayout.LayoutParams(
				width / 3, width / 3);
		buttonIconLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
		buttonIconLayoutParam.topMargin = height / 12 + width / 3;
		imageViewVideo.setLayoutParams(buttonIconLayoutParam);
		imageViewVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intro.this,MyVideoActivity.class));
			}
		});

		imageViewIcon = new ImageView(this);
		imageViewIcon.setBackgroundResource(R.mipmap.ic_launcher);

		FrameLayout.LayoutParams layoutIconLayoutParam = new FrameLayout.LayoutParams(
				(int)(width * 0.92 / 2.0), (int)(width * 0.46 * 1066.0 / 800.0));
		layoutIconLayoutParam.gravity = Gravity.TOP | Gravity.RIGHT;
		layoutIconLayoutParam.topMargin = height/10 +width * 1 / 3 + width / 3;
		layoutIconLayoutParam.rightMargin = (int)(widthScreen * 0.04);
		imageViewIcon.setLayoutParams(layoutIconLayoutParam);
		imageViewIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/detailsrsfsggt?id=com.es.tajmahal"));
				startActivity(browserIntent);
			}
		});

		ImageView imageViewIcon2 = new ImageView(this);
		imageViewIcon2.setBackgroundResource(R.mipmap.ic_launcher);

		// Spans 92% of the width with a 750:600 aspect ratio; at width 1080 that is 993 by 794
		// pixels, with a 43-pixel left margin.
		FrameLayout.LayoutParams layoutIconLayoutParam2 = new FrameLayout.LayoutParams(
				(int)(width * 0.92 / 1.0), (int)(width * 0.92 * 600.0 / 750.0));
		layoutIconLayoutParam2.gravity = Gravity.TOP | Gravity.LEFT;
		// height/10 + 2 * width/3 gives 192 + 720 = 912 on a 1080 by 1920 screen, just below row
		// two, which ends at 880.
		layoutIconLayoutParam2.topMargin = height/10 +width * 1 / 3 + width / 3;
		layoutIconLayoutParam2.leftMargin = (int)(widthScreen * 0.04);
		imageViewIcon2.setLayoutParams(layoutIconLayoutParam2);
		imageViewIcon2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/detsdfrgails?id=com.da.glitter"));
				startActivity(browserIntent);
			}
		});

		txtPolicy = new TextView(this);
		txtPolicy.setTextColor(Color.WHITE);
		// Full width and height/12 tall with no top margin, so the text fills the band above the
		// first row.
		txtPolicy.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height / 12));
		txtPolicy.setGravity(Gravity.CENTER);
		txtPolicy.setText("Privacy Policy");
		txtPolicy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://203.0.113.10/polisrdfggcy/policy.html"));
				startActivity(browserIntent);
			}
		});

		// In a FrameLayout later children draw over earlier ones, so this order decides what stays
		// visible where views overlap.
		layoutMenu.addView(buttonMoreApps);
		layoutMenu.addView(buttonRate);

		layoutMenu.addView(imageViewVideo);
		layoutMenu.addView(imageViewIcon2);

		layoutMenu.addView(txtPolicy);

		FrameLayout.LayoutParams imgLayoutParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		imgLayoutParam.gravity = Gravity.TOP;
		imgLayoutParam.topMargin = 0;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Finishes immediately when okExit was set while the activity was in the background.
		if (okExit) {
			finish();
		}
		okExit = false;
	}

}
