package com.syrovio.echo.selectphoto.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;

/**
 * Base of the photo picker: asks for read access to the photos and calls permissionGranted() once
 * it is held, at once when it was granted before, or when the user grants it.
 */
public class HelperActivity extends Activity {

    private static final int REQUEST_READ_STORAGE = 3000;
    protected View view;

    public void setView(View view) {
        this.view = view;
    }

    public void checkPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        }
    }

    /**
     * Called once read access is held; the subclass loads what it shows.
     */
    public void permissionGranted() {
    }
}
