/*
 * Serves documents for the tests from a temporary folder. register points the static folder at it,
 * clears the columns left by an earlier test and builds the provider. After that, any URI made by
 * uri is answered by queryDocument and openDocument. All state is static, so every instance shares
 * it.
 */
package jp.jallatix.plugin.android.fantomPlugin;

import android.Manifest;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * The device's documents provider: each document is a file in one folder, described by its name,
 * its size, and the columns that a test adds.
 */
public class TestDocumentsProvider extends DocumentsProvider {
    /**
     * Must match both the registered ProviderInfo and the URIs that uri builds.
     */
    static final String AUTHORITY = "jp.jallatix.test.documents";
    /**
     * Entries here are added after the default name and size, so a matching key replaces those
     * values.
     */
    static final Map<String, Object> columns = new HashMap<>();
    static File folder;

    static void register(File folder) {
        TestDocumentsProvider.folder = folder;
        columns.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        // DocumentsProvider refuses to attach unless the provider is exported, grants URI
        // permissions and requires MANAGE_DOCUMENTS for reads and writes.
        Robolectric.buildContentProvider(TestDocumentsProvider.class).create(info);
    }

    static Uri uri(String documentId) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, documentId);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Robolectric's ContentResolver calls this form, which a device would pass on as the Bundle one.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal signal) {
        // The Bundle form matches the document URI and calls queryDocument with its ID.
        return query(uri, projection, (Bundle) null, signal);
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        return new MatrixCursor(new String[0]);
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        return new MatrixCursor(new String[0]);
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put(DocumentsContract.Document.COLUMN_DISPLAY_NAME, documentId);
        row.put(DocumentsContract.Document.COLUMN_SIZE, new File(folder, documentId).length());
        // LinkedHashMap keeps a key's first position when its value is replaced. For ID "photo"
        // with columns holding _display_name "photo.jpg", the row reads "photo.jpg" first, then
        // the size.
        row.putAll(columns);
        MatrixCursor cursor = new MatrixCursor(row.keySet().toArray(new String[0]));
        cursor.addRow(row.values());
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        // parseMode turns the mode string, such as "r", into open flags; a missing file makes open
        // throw FileNotFoundException.
        return ParcelFileDescriptor.open(new File(folder, documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public void deleteDocument(String documentId) {
        new File(folder, documentId).delete();
    }
}
