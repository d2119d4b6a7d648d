/*
 * Reads plain files and content URIs for the plug-in: names and sizes from a path, media metadata
 * through MediaMetadataRetriever, and text through the content resolver in an encoding the caller
 * chooses. loadTextUri and saveTextUri each open and close their own stream, so neither depends on
 * a call to the other.
 */
package jp.jallatix.plugin.android.fantomPlugin;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

final class AndroidFile {
    static final String getFileName(String path) {
        return Utils.isNullOrEmpty(path) ? "" : new File(path).getName();
    }

    /**
     * File.length gives 0 for a missing file, so a missing file and an empty one look the same
     * here.
     */
    static final long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * Maps each name to the value read with the key at the same index.
     */
    static final Map<String, String> getMetadata(String path, String[] names, int[] keys) throws IOException {
        Map<String, String> metadata = new HashMap<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // keys must be at least as long as names; a key the file doesn't carry maps its name
            // to null.
            for (int i = 0; i < names.length; i++) {
                metadata.put(names[i], retriever.extractMetadata(keys[i]));
            }
        } finally {
            // Runs even when setDataSource throws, so the retriever is released on every path.
            retriever.release();
        }
        return metadata;
    }

    static final String loadTextUri(Context context, Uri uri, String encoding) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // Decoding only after the whole stream is read keeps a multi-byte character intact
            // when it is split across two 8192-byte reads, as Shift_JIS text can be.
            return bytes.toString(encoding);
        }
    }

    static final void saveTextUri(Context context, Uri uri, String text, String encoding) throws IOException {
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(text.getBytes(encoding));
        }
    }

    static final void deleteDocument(Context context, Uri uri) throws IOException {
        DocumentsContract.deleteDocument(context.getContentResolver(), uri);
    }
}
