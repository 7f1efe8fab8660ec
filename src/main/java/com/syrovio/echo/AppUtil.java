package com.syrovio.echo;

import android.os.Environment;

import java.io.File;

/**
 * The app's working folders under external storage. The image folder lies inside the data folder,
 * so deleting the data folder clears both.
 */
public class AppUtil {

    public static String getPath_DataTemp() {
        return Environment.getExternalStorageDirectory() + "/.TypoText/DataTemp";
    }

    public static String getPath_ImageTemp() {
        return getPath_DataTemp() + "/ImageTemp";
    }

    public static void createAllFolderIfNotExist() {
        new File(getPath_ImageTemp()).mkdirs();
    }
}
