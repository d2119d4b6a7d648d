package jp.jallatix.plugin.android.fantomPlugin;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

final class AndroidContentProvider {
    /**
     * Returns the first row's value of each column, or null where the row lacks it. The query asks
     * for every column, since providers refuse names that they do not know.
     */
    static final Map<String, String> queryColumnValues(Context context, Uri uri, String[] columns) {
        Map<String, String> values = new HashMap<>();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                for (String column : columns) {
                    int index = cursor.getColumnIndex(column);
                    values.put(column, index >= 0 ? cursor.getString(index) : null);
                }
            }
        }
        return values;
    }

    static final String getDisplayNameFromUri(Context context, Uri uri) {
        return queryColumnValues(context, uri, new String[]{OpenableColumns.DISPLAY_NAME}).get(OpenableColumns.DISPLAY_NAME);
    }

    /**
     * Returns -1 when the size is unknown.
     */
    static final long getSizeFromUri(Context context, Uri uri) {
        String size = queryColumnValues(context, uri, new String[]{OpenableColumns.SIZE}).get(OpenableColumns.SIZE);
        return Utils.isNullOrEmpty(size) ? -1 : Long.parseLong(size);
    }

    /**
     * Takes the last part of the path or document ID, for example Music from primary:Music.
     */
    static final String getNameFromUri(Uri uri) {
        String name = uri.getLastPathSegment();
        if (name == null) {
            return "";
        }
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(':')) + 1);
    }

    static final String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }

        // A document or tree of the external storage provider ends in an ID such as
        // primary:Download/a.txt.
        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
            String[] id = uri.getLastPathSegment().split(":", 2);
            if ("primary".equals(id[0]) && id.length == 2) {
                return new File(Environment.getExternalStorageDirectory(), id[1]).getPath();
            }
        }

        return queryColumnValues(context, uri, new String[]{"_data"}).get("_data");
    }

    /**
     * Returns the MediaStore URI of the path in the collection that type names, or null when there
     * is none.
     */
    static final Uri getUriFromPath(Context context, String path, String type) {
        if (Utils.isNullOrEmpty(path)) {
            return null;
        }

        Uri collection;
        switch (type) {
            case "image":
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case "video":
                collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case "audio":
                collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                collection = MediaStore.Files.getContentUri("external");
                break;
        }

        String[] projection = {MediaStore.MediaColumns._ID};
        try (Cursor cursor = context.getContentResolver().query(collection, projection, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        }
        return null;
    }

    static final Uri getContentURI(Context context, String path) {
        return getUriFromPath(context, path, "file");
    }

    static final void takeUriPermission(Context context, Intent intent, Uri uri) {
        int flags = intent.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.getContentResolver().takePersistableUriPermission(uri, flags);
    }
}
