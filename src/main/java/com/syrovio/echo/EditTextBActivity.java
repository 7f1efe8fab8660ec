package com.syrovio.echo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.photovideoapps.typotext.photoeditor.typography.typostyle.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text screen, opened by the editor's Text button: the editor's background behind an editable
 * text, with Back and Done. Done draws the text onto a transparent PNG just large enough for it,
 * at the path the editor reads in onResume, where it becomes a new sticker.
 */
public class EditTextBActivity extends Activity {

    static final String TEXT_PNG = "/temporary_new_cut_out_text_tai.png";
    int width;
    EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();

        FrameLayout layoutMain = new FrameLayout(this);
        layoutMain.setBackgroundColor(Color.parseColor("#616161"));
        // The square canvas sits just below the button row, as in the editor.
        FrameLayout.LayoutParams paramsCanvas = new FrameLayout.LayoutParams(width, width);
        paramsCanvas.topMargin = width / 4 * 3 / 4;
        FrameLayout layoutCanvas = new FrameLayout(this);
        layoutCanvas.setLayoutParams(paramsCanvas);
        ImageView imageViewBackground = new ImageView(this);
        imageViewBackground.setLayoutParams(new FrameLayout.LayoutParams(width, width));
        imageViewBackground.setImageBitmap(AddTextToTemplate.getBitmapFromAsset(this,
                "Background/b" + getIntent().getIntExtra("idBackground", 0) + ".jpg"));
        layoutCanvas.addView(imageViewBackground);
        View content = createContent();
        content.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        layoutCanvas.addView(content);
        layoutMain.addView(layoutCanvas);

        layoutMain.addView(createButton(R.drawable.button_back_insert, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        layoutMain.addView(createButton(R.drawable.button_done, width * 3 / 4, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        }));
        setContentView(layoutMain);
    }

    private Button createButton(int background, int x, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setLayoutParams(new FrameLayout.LayoutParams(width / 4, width / 4 * 3 / 4));
        button.setBackgroundResource(background);
        button.setX(x);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Writes the result for the editor and closes; with nothing to write, says so and stays.
     */
    void done() {
        Bitmap bitmap = createResult();
        if (bitmap == null) {
            Toast.makeText(this, "Please enter a text", Toast.LENGTH_SHORT).show();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + TEXT_PNG)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Can't save the text", Toast.LENGTH_SHORT).show();
            return;
        }
        AddTextToTemplate.isTextOK = true;
        finish();
    }

    /** The view shown over the background. */
    View createContent() {
        editText = new EditText(this);
        editText.setSingleLine(true);
        editText.setHint("Type here");
        editText.setTextSize(36);
        editText.setTextColor(Color.parseColor("#222222"));
        return editText;
    }

    /** The text on a transparent bitmap just large enough for it; null when there is none. */
    Bitmap createResult() {
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        Paint paint = new Paint(editText.getPaint());
        paint.setColor(editText.getCurrentTextColor());
        Paint.FontMetrics metrics = paint.getFontMetrics();
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)),
                (int) Math.ceil(metrics.descent - metrics.ascent), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
