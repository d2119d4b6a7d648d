/*
 * Robolectric tests that drive each media pick through AndroidPlugin. A test opens a picker,
 * answers it through Device with a file URI or a document URI, and checks the JSON that reaches
 * the named callback, or the error string sent in its place. Document URIs are answered by
 * TestDocumentsProvider, whose extra columns a test sets before picking. Audio and video details
 * come from ShadowMediaMetadataRetriever entries keyed by the file's path. One test calls
 * AndroidResults.putMetadata directly to pin down how string columns are parsed and defaulted.
 */
package jp.jallatix.plugin.android.fantomPlugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class MediaDocumentsTest {
    /**
     * Each test gets a fresh folder, which also serves as the documents provider's folder, so
     * files made here can be opened by document ID.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Activity activity;

    @Before
    public void setUp() {
        activity = Device.unityActivity();
        // Registering per test also empties the static column map, so columns put by one test
        // never reach the next.
        TestDocumentsProvider.register(temp.getRoot());
    }

    /**
     * Needs an open call first. The pending pick is answered with RESULT_OK and the URI, and the
     * test fails unless exactly one message was sent; that message is parsed as JSON for the
     * target callback.
     */
    private JSONObject pick(Uri uri, String target) throws Exception {
        Device.answer(activity, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(1, Device.sentToUnity().size());
        return Device.sentJson(0, target);
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = temp.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void galleryImageFileGivesItsPathNameSizeAndBounds() throws Exception {
        File png = temp.newFile("pic.png");
        // A 3 by 2 image makes width and height differ, so a swapped pair would fail the bounds
        // checks.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);

        AndroidPlugin.openGallery("Game.OnGallery", "Game.OnError");
        JSONObject obj = pick(Uri.fromFile(png), "Game.OnGallery");

        assertEquals(png.getPath(), obj.getString("path"));
        assertEquals("pic.png", obj.getString("name"));
        assertEquals(3, obj.getInt("width"));
        assertEquals(2, obj.getInt("height"));
        assertEquals(png.length(), obj.getLong("size"));
    }

    @Test
    public void imageDocumentTakesProviderColumns() throws Exception {
        // These override the provider's defaults: the display name would otherwise be the ID
        // "photo", and the size 0, since no file of that name exists in the folder.
        TestDocumentsProvider.columns.put("_display_name", "photo.jpg");
        TestDocumentsProvider.columns.put("_size", 1234);
        TestDocumentsProvider.columns.put("mime_type", "image/jpeg");
        TestDocumentsProvider.columns.put("width", 640);
        TestDocumentsProvider.columns.put("height", 480);
        TestDocumentsProvider.columns.put("orientation", 90);

        AndroidPlugin.openImageDocument("Game.OnImage", "Game.OnError");
        JSONObject obj = pick(TestDocumentsProvider.uri("photo"), "Game.OnImage");

        // The provider gives no _data column here, so no path is expected.
        assertFalse(obj.has("path"));
        assertEquals("photo.jpg", obj.getString("name"));
        assertEquals(1234, obj.getLong("size"));
        assertEquals("image/jpeg", obj.getString("mimeType"));
        assertEquals(640, obj.getInt("width"));
        assertEquals(480, obj.getInt("height"));
        assertEquals(90, obj.getInt("orientation"));
    }

    @Test
    public void galleryPickWithoutPathIsAnError() {
        AndroidPlugin.openGallery("Game.OnGallery", "Game.OnError");
        // The document URI carries no _data column, and the gallery pick is expected to answer
        // with an error instead of JSON.
        Device.answer(activity, Activity.RESULT_OK, new Intent().setData(TestDocumentsProvider.uri("photo")));

        assertEquals(asList("Game.OnError: ERROR_GALLERY_GET_PATH_FAILURE"), Device.sentToUnity());
    }

    @Test
    public void galleryVideoFileIsDescribedByTheDecoder() throws Exception {
        File video = file("clip.mp4", new byte[10]);
        // Values are strings keyed by path; the test expects "5000" to come back as the number
        // 5000.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Clip");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Me");

        AndroidPlugin.openGalleryVideo("Game.OnVideo", "Game.OnError");
        JSONObject obj = pick(Uri.fromFile(video), "Game.OnVideo");

        assertEquals(5000, obj.getLong("duration"));
        assertEquals("Clip", obj.getString("title"));
        assertEquals("Me", obj.getString("artist"));
        // Ten bytes were written, so the size must be read from the file itself.
        assertEquals(10, obj.getLong("size"));
    }

    @Test
    public void videoDocumentColumnsWinAndUnknownArtistIsDropped() throws Exception {
        File video = file("movie.mp4", new byte[4]);
        // The _data column gives the pick a file path, through which the retriever entries below
        // are found.
        TestDocumentsProvider.columns.put("_data", video.getPath());
        TestDocumentsProvider.columns.put("title", "From provider");
        // The string "1" is expected to read as true.
        TestDocumentsProvider.columns.put("is_360_video", "1");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "From file");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "700");
        // An artist of "<UNKNOWN>" is expected to be left out of the result, as the assertion
        // below checks.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "<UNKNOWN>");

        AndroidPlugin.openVideoDocument("Game.OnVideo", "Game.OnError");
        JSONObject obj = pick(TestDocumentsProvider.uri("movie"), "Game.OnVideo");

        assertEquals(video.getPath(), obj.getString("path"));
        // When the provider and the file both give a title, the provider's one is kept.
        assertEquals("From provider", obj.getString("title"));
        assertEquals(700, obj.getLong("duration"));
        assertTrue(obj.getBoolean("is360video"));
        assertFalse(obj.has("artist"));
    }

    @Test
    public void audioDocumentFileIsDescribedByTheDecoder() throws Exception {
        File song = file("song.mp3", new byte[6]);
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_MIMETYPE, "audio/mpeg");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");

        AndroidPlugin.openAudioDocument("Game.OnAudio", "Game.OnError");
        JSONObject obj = pick(Uri.fromFile(song), "Game.OnAudio");

        assertEquals("song.mp3", obj.getString("name"));
        assertEquals(3000, obj.getLong("duration"));
        assertEquals("audio/mpeg", obj.getString("mimeType"));
        assertEquals("Song", obj.getString("title"));
        assertEquals("Band", obj.getString("artist"));
    }

    @Test
    public void putMetadataMapsParsesAndDefaults() throws Exception {
        Map<String, String> metadata = new HashMap<>();
        metadata.put("_display_name", "a.mp4");
        metadata.put("_size", "12");
        metadata.put("mime_type", "video/mp4");
        metadata.put("width", "wide");
        metadata.put("height", "20");
        metadata.put("orientation", "");
        metadata.put("is_360_video", null);
        JSONObject obj = new JSONObject();

        AndroidResults.putMetadata(metadata, obj);

        assertEquals("a.mp4", obj.getString("name"));
        // get returns the stored object, so this also checks that "12" became a Long, not an
        // Integer.
        assertEquals(12L, obj.get("size"));
        assertEquals("video/mp4", obj.getString("mimeType"));
        // A value that does not parse as a number is dropped rather than defaulted.
        assertFalse(obj.has("width"));
        assertEquals(20, obj.get("height"));
        // An empty string defaults to 0, and a null to false, as the next check shows.
        assertEquals(0, obj.get("orientation"));
        assertEquals(false, obj.get("is360video"));
    }

    @Test
    public void cancelledPicks() {
        AndroidPlugin.openGallery("Game.OnGallery", "Game.OnError");
        Device.answer(activity, Activity.RESULT_CANCELED, null);
        AndroidPlugin.openAudioDocument("Game.OnAudio", "Game.OnError");
        Device.answer(activity, Activity.RESULT_CANCELED, null);

        // Each cancelled pick sends one error to the error callback, with a different code for the
        // gallery and for documents.
        assertEquals(asList("Game.OnError: CANCEL_GALLERY", "Game.OnError: CANCEL_OPEN_DOCUMENT"), Device.sentToUnity());
    }
}
