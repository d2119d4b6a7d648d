/*
 * Answers MediaStore queries by checking only the first selection argument against the path given
 * to register. A match returns one _ID row with the value 7, and anything else an empty cursor.
 * The write methods change nothing.
 */
package jp.jallatix.plugin.android.fantomPlugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The device's media store, which knows one file, with ID 7, by its path.
 */
public class TestMediaProvider extends ContentProvider {
    static String path;

    static void register(String path) {
        TestMediaProvider.path = path;
        Robolectric.setupContentProvider(TestMediaProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns._ID});
        // Needs register to have set path, and selectionArgs to hold at least one value. The URI,
        // projection and selection text are ignored, so every MediaStore table gets the same
        // answer.
        if (path.equals(selectionArgs[0])) {
            cursor.addRow(new Object[]{7});
        }
        return cursor;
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
