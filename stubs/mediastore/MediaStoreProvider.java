/*
 * Stand-in for the phone's media store, which Robolectric lacks: a provider for authority "media"
 * that answers queries on MediaStore.Images.Media.EXTERNAL_CONTENT_URI from the image files under
 * external storage, a file's folder being its album. Each query fills an in-memory SQLite table,
 * runs the caller's projection, selection, arguments and sort order on it, and returns a copy of
 * the rows, so that a later query's scan cannot change them. The start and the tests register it;
 * the app never does.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "images";
    private SQLiteDatabase db;
    private long nextId;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY, "
                + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, " + MediaStore.Images.Media.DATA + " TEXT, "
                + MediaStore.Images.Media.BUCKET_ID + " INTEGER, " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                + " TEXT, " + MediaStore.Images.Media.DATE_ADDED + " INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        db.delete(TABLE, null, null);
        nextId = 1;
        scan(Environment.getExternalStorageDirectory());
        try (Cursor rows = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder)) {
            MatrixCursor copy = new MatrixCursor(rows.getColumnNames(), rows.getCount());
            while (rows.moveToNext()) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
                }
                copy.addRow(row);
            }
            return copy;
        }
    }

    private void scan(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file);
            } else if (file.getName().toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                ContentValues row = new ContentValues();
                row.put(MediaStore.Images.Media._ID, nextId++);
                row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                row.put(MediaStore.Images.Media.BUCKET_ID, dir.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
                row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
                row.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified() / 1000);
                db.insert(TABLE, null, row);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
