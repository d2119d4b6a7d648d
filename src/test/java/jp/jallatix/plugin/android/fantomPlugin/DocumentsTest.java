/*
 * Checks the document, text and folder requests against a test documents provider backed by
 * temporary files. setUp registers the provider over the temp folder and sets its mime_type
 * column; pick writes a file, sets the _data column that getPathFromUri falls back to, and answers
 * the open screen with the document's URI. Each test compares the messages Unity got, and reads
 * the fields of JSON results through Device.sentJson.
 */
package jp.jallatix.plugin.android.fantomPlugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    /**
     * Paths under this emulated-storage root are the ones the create tests expect to be accepted.
     */
    private static final String DEVICE_PATH = "/storage/emulated/0/Documents/";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Device.unityActivity();
        // Registered again for each test, since the rule gives each test a new temp folder.
        TestDocumentsProvider.register(temp.getRoot());
        TestDocumentsProvider.columns.put("mime_type", "text/plain");
    }

    /**
     * Answers the screen with a document that the provider holds in a file, and gives its path.
     */
    private File pick(String name, byte[] bytes, String path) throws Exception {
        File file = temp.newFile(name);
        Files.write(file.toPath(), bytes);
        // A null path stands for a provider that has no file path for the document.
        TestDocumentsProvider.columns.put("_data", path);
        // Grants read, write and persistable access, as the picker does; takeUriPermission keeps
        // only the read and write bits.
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
        Device.answer(activity, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.uri(name)).addFlags(grants));
        return file;
    }

    @Test
    public void openDocumentGivesItsPath() throws Exception {
        AndroidPlugin.openDocument("Game.OnOpen", "Game.OnError", false);
        pick("a.txt", new byte[3], DEVICE_PATH + "a.txt");

        assertEquals(asList("Game.OnOpen: " + DEVICE_PATH + "a.txt"), Device.sentToUnity());
    }

    @Test
    public void openDocumentWithoutPathNeedsJson() throws Exception {
        AndroidPlugin.openDocument("Game.OnOpen", "Game.OnError", false);
        pick("a.txt", new byte[3], null);
        AndroidPlugin.openDocument("Game.OnOpen", "Game.OnError", true);
        pick("b.txt", new byte[4], null);

        // A non-JSON request with no path can only report GET_PATH_FAILURE to the error target;
        // the JSON request still gives the name, a size of 4 (the bytes written) and the mime_type
        // column.
        assertEquals("Game.OnError: ERROR_OPEN_DOCUMENT_GET_PATH_FAILURE", Device.sentToUnity().get(0));
        JSONObject obj = Device.sentJson(1, "Game.OnOpen");
        assertEquals("b.txt", obj.getString("name"));
        assertEquals(4, obj.getLong("size"));
        assertEquals("text/plain", obj.getString("mimeType"));
    }

    @Test
    public void loadTextDecodesTheEncoding() throws Exception {
        AndroidPlugin.loadText("Game.OnText", "Game.OnError", "Shift_JIS");
        // The bytes are Shift_JIS, so the text comes back intact only if loadText decodes with the
        // stored encoding.
        pick("memo.txt", "こんにちは".getBytes("Shift_JIS"), null);

        assertEquals(asList("Game.OnText: こんにちは"), Device.sentToUnity());
    }

    @Test
    public void createDocumentUnderEmulatedStorage() throws Exception {
        AndroidPlugin.createDocument("Game.OnCreate", "Game.OnError", "new.txt", "text/plain", false);
        // With false the result is the bare path; with true it is a JSON object that holds the
        // path under the key path.
        pick("new.txt", new byte[0], DEVICE_PATH + "new.txt");
        AndroidPlugin.createDocument("Game.OnCreate", "Game.OnError", "new2.txt", "text/plain", true);
        pick("new2.txt", new byte[0], DEVICE_PATH + "new2.txt");

        assertEquals("Game.OnCreate: " + DEVICE_PATH + "new.txt", Device.sentToUnity().get(0));
        JSONObject obj = Device.sentJson(1, "Game.OnCreate");
        assertEquals(DEVICE_PATH + "new2.txt", obj.getString("path"));
    }

    @Test
    public void createDocumentElsewhereIsDeniedAndDeletedOnlyWhenEmpty() throws Exception {
        AndroidPlugin.createDocument("Game.OnCreate", "Game.OnError", "empty.txt", "text/plain", false);
        // A path outside the emulated root is denied; the test expects the empty document deleted
        // and the one with 2 bytes kept, both reported as WRITE_ACCESS_DENIED.
        File empty = pick("empty.txt", new byte[0], "/mnt/usb/empty.txt");
        AndroidPlugin.createDocument("Game.OnCreate", "Game.OnError", "full.txt", "text/plain", false);
        File full = pick("full.txt", new byte[2], "/mnt/usb/full.txt");

        assertFalse(empty.exists());
        assertTrue(full.exists());
        assertEquals(asList("Game.OnError: ERROR_CREATE_DOCUMENT_WRITE_ACCESS_DENIED", "Game.OnError: ERROR_CREATE_DOCUMENT_WRITE_ACCESS_DENIED"), Device.sentToUnity());
    }

    @Test
    public void saveTextWritesTheEncodingAndGivesTheName() throws Exception {
        AndroidPlugin.saveText("Game.OnSave", "Game.OnError", "note.txt", "héllo", "ISO-8859-1");
        // The provider's file starts empty; after the request it holds the text in ISO-8859-1, and
        // Unity gets the document name rather than a path.
        File note = pick("note.txt", new byte[0], null);

        assertArrayEquals("héllo".getBytes("ISO-8859-1"), Files.readAllBytes(note.toPath()));
        assertEquals(asList("Game.OnSave: note.txt"), Device.sentToUnity());
    }

    @Test
    public void saveTextWithNothingWrittenDeletesTheDocument() throws Exception {
        AndroidPlugin.saveText("Game.OnSave", "Game.OnError", "note.txt", "", "UTF-8");
        // Empty text writes nothing, so the document is deleted and reported as write access
        // denied.
        File note = pick("note.txt", new byte[0], null);

        assertFalse(note.exists());
        assertEquals(asList("Game.OnError: ERROR_CREATE_DOCUMENT_WRITE_ACCESS_DENIED"), Device.sentToUnity());
    }

    @Test
    public void openFolderGivesPathOrJson() throws Exception {
        // The last segment is primary:Music: getPathFromUri maps it under external storage, and
        // getNameFromUri keeps the part after the colon, Music.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Music");
        String path = new File(Environment.getExternalStorageDirectory(), "Music").getPath();
        // Gives the media store a row for that path, which getUriFromPath turns into fileUri.
        TestMediaProvider.register(path);

        AndroidPlugin.openFolder("Game.OnFolder", "Game.OnError", false);
        Device.answer(activity, Activity.RESULT_OK, new Intent().setData(tree));
        AndroidPlugin.openFolder("Game.OnFolder", "Game.OnError", true);
        Device.answer(activity, Activity.RESULT_OK, new Intent().setData(tree));

        assertEquals("Game.OnFolder: " + path, Device.sentToUnity().get(0));
        JSONObject obj = Device.sentJson(1, "Game.OnFolder");
        assertEquals(path, obj.getString("path"));
        assertEquals(tree.toString(), obj.getString("uri"));
        // decodedUri is the tree URI with %3A turned back into a colon.
        assertEquals(Uri.decode(tree.toString()), obj.getString("decodedUri"));
        assertEquals("content://media/external/file/7", obj.getString("fileUri"));
        assertEquals("Music", obj.getString("name"));
    }

    @Test
    public void cancelledAndUnknownResults() {
        AndroidPlugin.openFolder("Game.OnFolder", "Game.OnError", false);
        // Unlike the wifi case, a cancelled folder pick goes to the error target.
        Device.answer(activity, Activity.RESULT_CANCELED, null);
        AndroidPlugin.loadText("Game.OnText", "Game.OnError", "UTF-8");
        // 3 is an unknown result code, reported together with the code at the error target.
        Device.answer(activity, 3, null);

        assertEquals(asList("Game.OnError: CANCEL_OPEN_FOLDER", "Game.OnError: ERROR_LOAD_TEXT_UNKOWN, resultCode = 3"), Device.sentToUnity());
    }
}
