package com.syrovio.echo;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Typography screen, opened from the editor's typography list: the text screen with the chosen
 * typography picture, assets Typo/v(idTypo).png, in place of the editable text. Done hands that
 * picture to the editor.
 */
public class EditTypoBActivity extends EditTextBActivity {

    private Bitmap typo;

    @Override
    View createContent() {
        typo = AddTextToTemplate.getBitmapFromAsset(this, "Typo/v" + getIntent().getIntExtra("idTypo", 0) + ".png");
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(typo);
        return imageView;
    }

    @Override
    Bitmap createResult() {
        return typo;
    }
}
