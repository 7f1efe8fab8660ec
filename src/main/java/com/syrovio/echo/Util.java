package com.syrovio.echo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * File and bitmap helpers, and builders of views placed at (x, y) with a given size: x and y become
 * the left and top margins of layout params of the type the view's parent takes.
 */
public class Util {

    /** Deletes a folder and everything it holds, or a single file. */
    public static boolean deleteDir(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    /**
     * The photo at path, scaled down so that neither side passes maxSide; null when it can't be
     * decoded.
     */
    public static Bitmap getBitmapGallery(String path, int maxSide) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSide) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSide / longest,
                bitmap.getHeight() * maxSide / longest, true);
        bitmap.recycle();
        return scaled;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static boolean checkExistFile(String path) {
        return new File(path).exists();
    }

    /** A cell of a horizontal LinearLayout. */
    public static FrameLayout createLayerFrameContainofLine(Context context, int x, int y, int width, int height) {
        FrameLayout layout = new FrameLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        layout.setLayoutParams(params);
        return layout;
    }

    /** An image centred in a FrameLayout cell. */
    public static ImageView createImageView(Context context, int x, int y, int width, int height) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(frameParams(x, y, width, height, Gravity.CENTER));
        return imageView;
    }

    /** An image at the left of a FrameLayout, vertically centred. */
    public static ImageView createImageViewLeft(Context context, int x, int y, int width, int height) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(frameParams(x, y, width, height, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        return imageView;
    }

    /** A text at the left of a FrameLayout, vertically centred. */
    public static TextView createTextViewCENTERLEFT(Context context, int x, int y, int width, int height) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(frameParams(x, y, width, height, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        return textView;
    }

    private static FrameLayout.LayoutParams frameParams(int x, int y, int width, int height, int gravity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
        params.leftMargin = x;
        params.topMargin = y;
        return params;
    }
}
