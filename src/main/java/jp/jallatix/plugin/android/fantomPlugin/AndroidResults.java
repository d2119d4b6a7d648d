/*
 * Turns Android activity results into named callback deliveries, and keeps a static store of
 * options and values for each request. A caller registers a UnityCallback under a name with
 * addCallback or addCallbackWithReturnValue, may store options with putResult, then starts an
 * activity. handleActivityResult later reads those options, builds a result string, stores it on
 * the callback with setCallbackReturnValue, then calls invokeCallback. The result string is a
 * plain path, a JSON description from one of the describe methods, or a status constant from the
 * nested classes. The describe methods merge content-provider columns with media-metadata
 * fallbacks. All state lives in two static HashMaps with no locking, shared by every caller.
 */
package jp.jallatix.plugin.android.fantomPlugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.speech.RecognizerIntent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AndroidResults {
    /**
     * Holds option maps, booleans and session ID strings under request keys. Values are untyped,
     * so each reader casts and falls back to a caller-supplied default when the entry is missing,
     * null or of the wrong type.
     */
    private static final Map<String, Object> results = new HashMap<>();
    /**
     * Holds at most one UnityCallback per name. Registering again under a name disposes the
     * earlier callback before replacing it.
     */
    private static final Map<String, UnityCallback> callbacks = new HashMap<>();

    /**
     * Declares no members.
     */
    final class KEY {
    }

    /**
     * The constant values, not the field names, are what the receiving callback gets as its return
     * value. The receiver tells success, cancel and error apart by comparing these strings.
     */
    final class WIFI {
        public static final String SUCCESS_WIFI_SETTINGS = "SUCCESS_WIFI_SETTINGS";
        public static final String CLOSED_WIFI_SETTINGS = "CLOSED_WIFI_SETTINGS";

        public static final String ERROR_WIFI_SETTINGS_UNKNOWN = "ERROR_WIFI_SETTINGS_UNKNOWN";
    }

    final class BLUETOOTH {
        public static final String ERROR_BLUETOOTH_ADAPTER_NOT_AVAILABLE = "ERROR_BLUETOOTH_ADAPTER_NOT_AVAILABLE";

        public static final String CANCEL_BLUETOOTH_ENABLE = "CANCEL_BLUETOOTH_ENABLE";
        public static final String SUCCESS_BLUETOOTH_ENABLE = "SUCCESS_BLUETOOTH_ENABLE";
        public static final String ERROR_BLUETOOTH_ENABLE_UNKOWN = "ERROR_BLUETOOTH_ENABLE_UNKOWN";
    }

    final class GALLERY {
        public static final String ERROR_GALLERY_UNKNOWN = "ERROR_GALLERY_UNKNOWN";
        public static final String ERROR_GALLERY_GET_PATH_FAILURE = "ERROR_GALLERY_GET_PATH_FAILURE";

        public static final String CANCEL_GALLERY = "CANCEL_GALLERY";
    }

    final class DOCUMENT {
        public static final String CANCEL_OPEN_DOCUMENT = "CANCEL_OPEN_DOCUMENT";
        public static final String ERROR_OPEN_DOCUMENT_UNKOWN = "ERROR_OPEN_DOCUMENT_UNKOWN";

        public static final String ERROR_OPEN_DOCUMENT_GET_PATH_FAILURE = "ERROR_OPEN_DOCUMENT_GET_PATH_FAILURE";

        public static final String CANCEL_CREATE_DOCUMENT = "CANCEL_CREATE_DOCUMENT";
        public static final String ERROR_CREATE_DOCUMENT_UNKOWN = "ERROR_CREATE_DOCUMENT_UNKOWN";
        public static final String ERROR_CREATE_DOCUMENT_GET_PATH_FAILURE = "ERROR_CREATE_DOCUMENT_GET_PATH_FAILURE";
        public static final String ERROR_CREATE_DOCUMENT_WRITE_ACCESS_DENIED = "ERROR_CREATE_DOCUMENT_WRITE_ACCESS_DENIED";

        /**
         * The strings here say FOLDER while the field names say DOCUMENT_TREE, so a receiver
         * matching on text must use "CANCEL_OPEN_FOLDER" and the two related FOLDER values.
         */
        public static final String CANCEL_OPEN_DOCUMENT_TREE = "CANCEL_OPEN_FOLDER";
        public static final String ERROR_OPEN_DOCUMENT_TREE_UNKOWN = "ERROR_OPEN_FOLDER_UNKOWN";
        public static final String ERROR_OPEN_DOCUMENT_TREE_GET_PATH_FAILURE = "ERROR_OPEN_FOLDER_GET_PATH_FAILURE";
    }

    final class TEXT {
        public static final String CANCEL_LOAD_TEXT = "CANCEL_LOAD_TEXT";
        public static final String ERROR_LOAD_TEXT_UNKOWN = "ERROR_LOAD_TEXT_UNKOWN";

        public static final String CANCEL_SAVE_TEXT = "CANCEL_SAVE_TEXT";
        public static final String ERROR_SAVE_TEXT_UNKOWN = "ERROR_SAVE_TEXT_UNKOWN";
    }

    final class CREDENTIALS {
        public static final String ERROR_NOT_SUPPORTED = "ERROR_NOT_SUPPORTED";

        /**
         * OK and NG are written into the "status" field of the JSON sent to the credential
         * callback. OK is used on RESULT_OK and NG on any other result code.
         */
        public static final String OK = "SUCCESS_CREDENTIALS";
        public static final String NG = "UNAUTHORIZED_CREDENTIALS";
    }

    /**
     * Volatile, so a value written on one thread is seen by the thread that handles activity
     * results. Request 90 builds a status only while this flag is true, and resetCredentialState
     * clears it after every request-90 result.
     */
    static volatile boolean credentialCheck = false;

    /**
     * Stores an empty string rather than removing the key, so a later getResultObject returns ""
     * and request 90 sends nothing. The callback is removed without dispose being called, unlike
     * disposeCallback.
     */
    static final void resetCredentialState() {
        putResult("RESULTS_CONFIRM_DEVICE_CREDENTIALS", "");
        removeCallback("RESULTS_CONFIRM_DEVICE_CREDENTIALS");
        credentialCheck = false;
    }

    /**
     * Builds a new map on each call through an anonymous HashMap subclass. It is the fallback for
     * request 45 when no options are stored, so saving then writes empty text as UTF-8.
     */
    static final Map<String, Object> defaultTextOptions() {
        return new HashMap<String, Object>() {
            {
                put("text", "");
                put("encoding", "UTF-8");
            }
        };
    }

    /**
     * Gives callers an empty map instead of null, so getOrDefault then returns its defaults for
     * every key.
     */
    static final Map<String, Object> newOptions() {
        return new HashMap<>();
    }

    /**
     * Best-effort cleanup: any exception from the delete is swallowed, so callers on an error path
     * are never interrupted by a second failure.
     */
    static final void deleteUri(Context context, Uri uri) {
        try {
            AndroidFile.deleteDocument(context, uri);
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes only when the reported size is exactly 0 and then returns true. Any other value,
     * negative ones included, leaves the document in place and returns false. This lets callers
     * remove an empty document they caused to be created without touching one that has content.
     */
    static final boolean deleteIfEmpty(Context context, Uri uri) {
        long size = AndroidContentProvider.getSizeFromUri(context, uri);
        if (size == 0)
        {
            deleteUri(context, uri);
            return true;
        }
        return false;
    }

    /**
     * Tries three sources in order and stops at the first non-empty one: the provider's display
     * name, the file name taken from path, then a name taken from the uri itself. Null and empty
     * strings both count as missing at each step.
     */
    static String resolveName(Context context, Uri uri, String path) {
        String name = AndroidContentProvider.getDisplayNameFromUri(context, uri);
        if (Utils.isNullOrEmpty(name)) {
            name = AndroidFile.getFileName(path);
            if (Utils.isNullOrEmpty(name)) {
                name = AndroidContentProvider.getNameFromUri(uri);
            }
        }
        return name;
    }

    /**
     * Builds the generic JSON description used by requests 30 and 40. It records the uri, its
     * decoded form and the resolved path. It then merges provider columns, read through the file
     * uri when the path maps to one and through the original uri otherwise. Last, it fills name,
     * mime type and size from the file when the provider left them empty. IOException can come
     * from the metadata read in fillMimeType.
     */
    static final JSONObject describeDocument(Context context, Uri uri) throws IOException, JSONException {
        JSONObject obj = new JSONObject();

        obj.put("uri", uri.toString());
        obj.put("decodedUri", Uri.decode(uri.toString()));

        // The path may be null. org.json drops a key given a null value, so "path" is then absent
        // rather than null, and later isNullOrEmpty checks on obj treat it as missing.
        String path = AndroidContentProvider.getPathFromUri(context, uri);
        obj.put("path", path);

        Uri pathUri = AndroidContentProvider.getUriFromPath(context, path, "file");
        if (pathUri != null) {
            obj.put("fileUri", pathUri.toString());
            putMetadata(queryBasicMetadata(context, pathUri), obj);
        } else {
            putMetadata(queryBasicMetadata(context, uri), obj);

            // Picks up a path that putMetadata may have written from a "_data" column, so the
            // file-based fallbacks below can still run when the uri itself gave no path.
            if (Utils.isNullOrEmpty(path) && !Utils.isNullOrEmpty(obj, "path")) {
                path = obj.getString("path");
            }
        }

        // Every fallback in this block needs a path, so a uri with neither a resolvable path nor a
        // "_data" column keeps only the provider's values.
        if (!Utils.isNullOrEmpty(path)) {
            if (Utils.isNullOrEmpty(obj, "name")) {
                obj.put("name", AndroidFile.getFileName(path));
            }

            fillMimeType(path, obj);

            // A size of 0 or below counts as missing, so a provider reporting 0 is overridden by
            // the size read from the file.
            if (Utils.isNullOrZeroOrNegativeLong(obj, "size")) {
                obj.put("size", AndroidFile.getFileSize(path));
            }
        }

        return obj;
    }

    /**
     * Follows the same steps as describeDocument, but queries the image columns. It also adds
     * "imageUri" when the path maps to a media uri, and reads pixel dimensions from the file when
     * the provider gave none. Used by requests 20 and 31.
     */
    static final JSONObject describeImage(Context context, Uri uri) throws JSONException {
        JSONObject obj = new JSONObject();

        obj.put("uri", uri.toString());
        obj.put("decodedUri", Uri.decode(uri.toString()));

        String path = AndroidContentProvider.getPathFromUri(context, uri);
        obj.put("path", path);

        Uri pathUri = AndroidContentProvider.getUriFromPath(context, path, "file");
        if (pathUri != null) {
            obj.put("fileUri", pathUri.toString());
            putMetadata(queryImageMetadata(context, pathUri), obj);
        } else {
            putMetadata(queryImageMetadata(context, uri), obj);

            if (Utils.isNullOrEmpty(path) && !Utils.isNullOrEmpty(obj, "path")) {
                path = obj.getString("path");
            }
        }

        if (!Utils.isNullOrEmpty(path)) {
            if (Utils.isNullOrEmpty(obj, "name")) {
                obj.put("name", AndroidFile.getFileName(path));
            }

            Uri imgUri = AndroidContentProvider.getUriFromPath(context, path, "image");
            if (imgUri != null) {
                obj.put("imageUri", imgUri.toString());
            }

            // Only width is tested. A provider width of 0 triggers a decode that writes both width
            // and height. A valid width with a missing height leaves height unfilled.
            if (Utils.isNullOrZeroOrNegative(obj, "width")) {
                AndroidImage.Info info = AndroidImage.getSize(path);

                // Width and height are written only when AndroidImage.getSize reports no error, so
                // a failed decode leaves the provider's values, or nothing, in place.
                if (Utils.isNullOrEmpty(info.error)) {
                    obj.put("width", info.width);
                    obj.put("height", info.height);
                }
            }

            if (Utils.isNullOrZeroOrNegativeLong(obj, "size")) {
                obj.put("size", AndroidFile.getFileSize(path));
            }
        }

        return obj;
    }

    /**
     * Follows the describeDocument steps with the video columns, adds "videoUri", and asks
     * fillVideoMetadata for any dimension, duration, mime type, title or artist still missing.
     * Used by requests 21 and 32.
     */
    static final JSONObject describeVideo(Context context, Uri uri) throws IOException, JSONException {
        JSONObject obj = new JSONObject();

        obj.put("uri", uri.toString());
        obj.put("decodedUri", Uri.decode(uri.toString()));

        String path = AndroidContentProvider.getPathFromUri(context, uri);
        obj.put("path", path);

        Uri pathUri = AndroidContentProvider.getUriFromPath(context, path, "file");
        if (pathUri != null) {
            obj.put("fileUri", pathUri.toString());
            putMetadata(queryVideoMetadata(context, pathUri), obj);
        } else {
            putMetadata(queryVideoMetadata(context, uri), obj);

            if (Utils.isNullOrEmpty(path) && !Utils.isNullOrEmpty(obj, "path")) {
                path = obj.getString("path");
            }
        }

        if (!Utils.isNullOrEmpty(path)) {
            if (Utils.isNullOrEmpty(obj, "name")) {
                obj.put("name", AndroidFile.getFileName(path));
            }

            Uri vUri = AndroidContentProvider.getUriFromPath(context, path, "video");
            if (vUri != null) {
                obj.put("videoUri", vUri.toString());
            }

            // Runs after putMetadata so that only gaps left by the provider are requested from the
            // file.
            fillVideoMetadata(path, obj);

            if (Utils.isNullOrZeroOrNegativeLong(obj, "size")) {
                obj.put("size", AndroidFile.getFileSize(path));
            }
        }

        return obj;
    }

    /**
     * Follows the describeDocument steps with the audio columns, adds "audioUri", and fills
     * duration, mime type, title and artist from the file when missing. Used by request 33.
     */
    static final JSONObject describeAudio(Context context, Uri uri) throws IOException, JSONException {
        JSONObject obj = new JSONObject();

        obj.put("uri", uri.toString());
        obj.put("decodedUri", Uri.decode(uri.toString()));

        String path = AndroidContentProvider.getPathFromUri(context, uri);
        obj.put("path", path);

        Uri pathUri = AndroidContentProvider.getUriFromPath(context, path, "file");
        if (pathUri != null) {
            obj.put("fileUri", pathUri.toString());
            putMetadata(queryAudioMetadata(context, pathUri), obj);
        } else {
            putMetadata(queryAudioMetadata(context, uri), obj);

            if (Utils.isNullOrEmpty(path) && !Utils.isNullOrEmpty(obj, "path")) {
                path = obj.getString("path");
            }
        }

        if (!Utils.isNullOrEmpty(path)) {
            if (Utils.isNullOrEmpty(obj, "name")) {
                obj.put("name", AndroidFile.getFileName(path));
            }

            Uri aUri = AndroidContentProvider.getUriFromPath(context, path, "audio");
            if (aUri != null) {
                obj.put("audioUri", aUri.toString());
            }

            fillAudioMetadata(path, obj);

            if (Utils.isNullOrZeroOrNegativeLong(obj, "size")) {
                obj.put("size", AndroidFile.getFileSize(path));
            }
        }

        return obj;
    }

    /**
     * Copies column values into obj under JSON names: _data to path, _display_name to name, _size
     * to size, mime_type to mimeType, is_360_video to is360video, and the codec columns to
     * videoCodec and audioCodec. Width, height and orientation are parsed as int; size and
     * duration as long. Each entry has its own try, so a bad number such as "abc" for width skips
     * that entry only. Unknown keys are ignored, and so are empty values other than the two
     * handled below, leaving existing fields untouched.
     */
    static final void putMetadata(Map<String, String> metadata, JSONObject obj) {
        if (metadata == null || obj == null) {
            return;
        }

        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            try {
                // -3: nothing to store, -2/-1: defaults for empty orientation / 360 flag
                int mdIdx = -3;
                // An empty value stores nothing, except orientation defaults to 0 and is_360_video
                // defaults to false, so those two fields are present whenever their column was
                // queried.
                if (Utils.isNullOrEmpty(entry.getValue())) {
                    switch (entry.getKey()) {
                        case "orientation":
                            mdIdx = -2;
                            break;
                        case "is_360_video":
                            mdIdx = -1;
                            break;
                    }
                } else {
                    switch (entry.getKey()) {
                        case "_data":
                            mdIdx = 0;
                            break;
                        case "_display_name":
                            mdIdx = 1;
                            break;
                        case "width":
                            mdIdx = 2;
                            break;
                        case "height":
                            mdIdx = 3;
                            break;
                        case "_size":
                            mdIdx = 4;
                            break;
                        case "mime_type":
                            mdIdx = 5;
                            break;
                        case "orientation":
                            mdIdx = 6;
                            break;
                        case "duration":
                            mdIdx = 7;
                            break;
                        case "title":
                            mdIdx = 8;
                            break;
                        case "artist":
                            mdIdx = 9;
                            break;
                        case "is_360_video":
                            mdIdx = 10;
                            break;
                        case "video_codec_info":
                            mdIdx = 11;
                            break;
                        case "audio_codec_info":
                            mdIdx = 12;
                            break;
                    }
                }

                switch (mdIdx) {
                    case -2:
                        // The !has test short-circuits before get, so the default is written only
                        // when no orientation exists yet; an orientation stored by an earlier
                        // entry is kept.
                        if (!obj.has("orientation") || obj.get("orientation") == null)
                            obj.put("orientation", 0);
                        break;
                    case -1:
                        if (!obj.has("is360video") || obj.get("is360video") == null)
                            obj.put("is360video", false);
                        break;
                    case 0:
                        obj.put("path", entry.getValue());
                        break;
                    case 1:
                        obj.put("name", entry.getValue());
                        break;
                    case 2:
                        obj.put("width", Integer.parseInt(entry.getValue()));
                        break;
                    case 3:
                        obj.put("height", Integer.parseInt(entry.getValue()));
                        break;
                    case 4:
                        obj.put("size", Long.parseLong(entry.getValue()));
                        break;
                    case 5:
                        obj.put("mimeType", entry.getValue());
                        break;
                    case 6:
                        obj.put("orientation", Integer.parseInt(entry.getValue()));
                        break;
                    case 7:
                        obj.put("duration", Long.parseLong(entry.getValue()));
                        break;
                    case 8:
                        obj.put("title", entry.getValue());
                        break;
                    case 9:
                        String artist = entry.getValue();
                        // The placeholder "<unknown>", in any letter case, is dropped. The artist
                        // then stays missing, and fillVideoMetadata or fillAudioMetadata will ask
                        // the file for a real one.
                        if (!artist.toLowerCase().equals("<unknown>")) {
                            obj.put("artist", artist);
                        }
                        break;
                    case 10:
                        // Only the exact string "1" gives true. For example, "0", "true" or " 1"
                        // all give false.
                        obj.put("is360video", entry.getValue().equals("1"));
                        break;
                    case 11:
                        obj.put("videoCodec", entry.getValue());
                        break;
                    case 12:
                        obj.put("audioCodec", entry.getValue());
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds two lists in step, so position i in mds (a column name that putMetadata understands)
     * and in keys (a MediaMetadataRetriever constant) name the same field. A field is added only
     * if obj still lacks it. The lists go to AndroidFile.getMetadata, and its map is merged
     * through putMetadata. For example, with duration 1200 and mimeType set but no title or
     * artist, mds becomes ["title","artist"] with the matching TITLE and ARTIST keys.
     */
    static final void fillAudioMetadata(String path, JSONObject obj) throws IOException {
        List<String> mds = new ArrayList<>();
        List<Integer> keys = new ArrayList<>();

        if (Utils.isNullOrZeroOrNegativeLong(obj, "duration")) {
            mds.add("duration");
            keys.add(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }
        if (Utils.isNullOrEmpty(obj, "mimeType")) {
            mds.add("mime_type");
            keys.add(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        }
        if (Utils.isNullOrEmpty(obj, "title")) {
            mds.add("title");
            keys.add(MediaMetadataRetriever.METADATA_KEY_TITLE);
        }
        if (Utils.isNullOrEmpty(obj, "artist")) {
            mds.add("artist");
            keys.add(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        }

        // Skips the file read entirely when every field is already present.
        if (mds.size() > 0) {
            putMetadata(AndroidFile.getMetadata(path, mds.toArray(new String[0]), Utils.toIntArray(keys)), obj);
        }
    }

    /**
     * Uses the same two-list pattern as fillAudioMetadata, with mime type as the only field that
     * can be asked for. Used by describeDocument.
     */
    static final void fillMimeType(String path, JSONObject obj) throws IOException {
        List<String> mds = new ArrayList<>();
        List<Integer> keys = new ArrayList<>();

        if (Utils.isNullOrEmpty(obj, "mimeType")) {
            mds.add("mime_type");
            keys.add(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        }

        if (mds.size() > 0) {
            putMetadata(AndroidFile.getMetadata(path, mds.toArray(new String[0]), Utils.toIntArray(keys)), obj);
        }
    }

    /**
     * Uses the two-list pattern for video. Width and height are requested together and gated on
     * width alone, so both lists gain two entries at once and stay aligned.
     */
    static final void fillVideoMetadata(String path, JSONObject obj) throws IOException {
        List<String> mds = new ArrayList<>();
        List<Integer> keys = new ArrayList<>();

        if (Utils.isNullOrZeroOrNegative(obj, "width")) {
            mds.add("width");
            mds.add("height");
            keys.add(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            keys.add(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        }
        if (Utils.isNullOrZeroOrNegativeLong(obj, "duration")) {
            mds.add("duration");
            keys.add(MediaMetadataRetriever.METADATA_KEY_DURATION);
        }
        if (Utils.isNullOrEmpty(obj, "mimeType")) {
            mds.add("mime_type");
            keys.add(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        }
        if (Utils.isNullOrEmpty(obj, "title")) {
            mds.add("title");
            keys.add(MediaMetadataRetriever.METADATA_KEY_TITLE);
        }
        if (Utils.isNullOrEmpty(obj, "artist")) {
            mds.add("artist");
            keys.add(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        }

        if (mds.size() > 0) {
            putMetadata(AndroidFile.getMetadata(path, mds.toArray(new String[0]), Utils.toIntArray(keys)), obj);
        }
    }

    /**
     * The projection names must match the cases in putMetadata; a column it does not list is
     * returned but ignored there. The basic set has no "_data", so it never supplies a path.
     */
    static final Map<String, String> queryBasicMetadata(Context context, Uri uri) {
        String[] proj = {
                "_display_name",
                "_size",
                "mime_type"
        };

        return AndroidContentProvider.queryColumnValues(context, uri, proj);
    }

    /**
     * Adds "_data", so putMetadata can supply a path, plus dimensions and orientation; an empty
     * orientation becomes 0 in putMetadata.
     */
    static final Map<String, String> queryImageMetadata(Context context, Uri uri) {
        String[] proj = {
                "_data",
                "_display_name",
                "width",
                "height",
                "_size",
                "mime_type",
                "orientation"
        };

        return AndroidContentProvider.queryColumnValues(context, uri, proj);
    }

    /**
     * Adds duration, title, artist and is_360_video to the image-style columns, with no
     * orientation.
     */
    static final Map<String, String> queryVideoMetadata(Context context, Uri uri) {
        String[] proj = {
                "_data",
                "_display_name",
                "width",
                "height",
                "_size",
                "mime_type",
                "duration",
                "title",
                "artist",
                "is_360_video"
        };

        return AndroidContentProvider.queryColumnValues(context, uri, proj);
    }

    /**
     * Has no "_data" and no dimensions; the path for audio comes only from getPathFromUri.
     */
    static final Map<String, String> queryAudioMetadata(Context context, Uri uri) {
        String[] proj = {
                "_display_name",
                "_size",
                "mime_type",
                "duration",
                "title",
                "artist"
        };

        return AndroidContentProvider.queryColumnValues(context, uri, proj);
    }

    /**
     * Removes the entry without calling dispose on it, unlike disposeCallback.
     */
    static final void removeCallback(String name) {
        if (callbacks.containsKey(name)) {
            callbacks.remove(name);
        }
    }

    /**
     * Registers with an empty default return value.
     */
    static final void addCallback(String name, String success, String error) {
        addCallbackWithReturnValue(name, success, error, "");
    }

    /**
     * Disposes any callback already registered under name before storing the new one, so an old
     * callback is never left without dispose.
     */
    static final void addCallbackWithReturnValue(String name, String success, String error, String defaultReturnValue) {
        disposeCallback(name);

        callbacks.put(name, new UnityCallback(success, error, defaultReturnValue));
    }

    /**
     * Does nothing when no callback is registered under name, so results for an unregistered name
     * are dropped. The callback stays registered after being invoked.
     */
    static final void invokeCallback(String name) {
        if (callbacks.containsKey(name)) {
            callbacks.get(name).invoke();
        }
    }

    /**
     * Writes the value onto the registered callback, or does nothing if none exists. In
     * handleActivityResult every invokeCallback call comes right after setting the value, so the
     * value is in place before the callback runs.
     */
    static final void setCallbackReturnValue(String name, String value) {
        if (callbacks.containsKey(name)) {
            callbacks.get(name).returnValue = value;
        }
    }

    /**
     * Returns the stored options for key, or a new empty map when none are usable.
     */
    static final Map<String, Object> getResultOptions(String key) {
        return getResultOptionsOrDefault(key, newOptions());
    }

    /**
     * Casting to Map fails for a stored String or Boolean, and that failure is caught so
     * defaultOptions is returned; a stored session ID read here gives the default. A stored map is
     * returned as is, so changes made by the caller reach the store.
     */
    static final Map<String, Object> getResultOptionsOrDefault(String key, Map<String, Object> defaultOptions) {
        if (results.containsKey(key)) {
            try {
                Map<String, Object> options = (Map<String, Object>) results.get(key);
                if (options != null) {
                    return options;
                }
            } catch (Exception ignored) {
            }
        }
        return defaultOptions;
    }

    /**
     * A null map, a missing key or a null value all give defaultValue. No type check is done, so a
     * wrong-typed value fails at the caller's cast; each caller in handleActivityResult makes that
     * cast inside a try.
     */
    static final Object getOrDefault(Map<String, Object> options, String key, Object defaultValue) {
        if (options != null && options.containsKey(key)) {
            Object value = options.get(key);
            if (value != null) {
                return value;
            }
        }
        return defaultValue;
    }

    /**
     * Returns the stored object when present and non-null, otherwise defaultValue.
     */
    static final Object getResultObject(String key, Object defaultValue) {
        if (results.containsKey(key)) {
            Object data = results.get(key);
            if (data != null) {
                return data;
            }
        }
        return defaultValue;
    }

    /**
     * The unboxing cast throws for a null or non-Boolean value, and the exception is caught, so
     * defaultValue is returned; a stored "true" string gives the default.
     */
    static final boolean getBooleanResult(String key, boolean defaultValue) {
        if (results.containsKey(key)) {
            try {
                return (boolean) results.get(key);
            } catch (Exception ignored) {
            }
        }
        return defaultValue;
    }

    /**
     * A null value is stored as is, and every reader here treats it the same as a missing key.
     */
    static final void putResult(String key, Object value) {
        results.put(key, value);
    }

    /**
     * Handles RESULT_OK in the first block and every other result code in the second. Each known
     * request code reports through its own callback names and returns true; an unknown code
     * returns false from either block. The OK block always returns, so control never falls from
     * one block into the other.
     */
    static final boolean handleActivityResult(int requestCode, int resultCode, Intent intent, Context context) {
        if (resultCode == Activity.RESULT_OK) {
            // speech recognition
            if (requestCode == 1) {
                // Candidate phrases are joined with newlines, for example ["hello","hallo"] gives
                // "hello\nhallo". When the extra is absent nothing is invoked, but the request
                // still counts as handled.
                if (intent.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
                    setCallbackReturnValue("RESULTS_RECOGNITION", Utils.join("\n", intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)));
                    invokeCallback("RESULTS_RECOGNITION");
                }

                return true;
            }

            // load text
            if (requestCode == 35) {
                try {
                    // Reads the encoding from the options stored under RESULTS_LOAD_TEXT and falls
                    // back to UTF-8 when none are stored.
                    String encoding = (String) getOrDefault(getResultOptions("RESULTS_LOAD_TEXT"), "encoding", "UTF-8");
                    String text = AndroidFile.loadTextUri(context, intent.getData(), encoding);
                    setCallbackReturnValue("RESULTS_LOAD_TEXT", text != null ? text : "");
                    invokeCallback("RESULTS_LOAD_TEXT");
                } catch (Exception e) {
                    // Failures go to a separate callback name and carry the exception's toString
                    // text, which includes its class name.
                    setCallbackReturnValue("ERROR_LOAD_TEXT_UNKOWN", e.toString());
                    invokeCallback("ERROR_LOAD_TEXT_UNKOWN");
                }

                return true;
            }

            // create document
            if (requestCode == 40) {
                // Takes the permission before describing the uri, because describeDocument reads
                // provider columns and the file through it.
                Uri uri = intent.getData();
                try {
                    AndroidContentProvider.takeUriPermission(context, intent, uri);

                    JSONObject jObj = describeDocument(context, uri);

                    String path = Utils.isNullOrEmpty(jObj, "path") ? "" : jObj.getString("path");

                    // A stored non-Boolean "resultIsJson" fails this cast and goes to the catch
                    // block, which reports the error and cleans up.
                    boolean resultIsJson = (boolean) getOrDefault(getResultOptions("RESULTS_CREATE_DOCUMENT"), "resultIsJson", false);

                    if (Utils.isNullOrEmpty(path)) {
                        setCallbackReturnValue("ERROR_CREATE_DOCUMENT", DOCUMENT.ERROR_CREATE_DOCUMENT_GET_PATH_FAILURE);
                        invokeCallback("ERROR_CREATE_DOCUMENT");
                        // The document was created by the picker; deleteIfEmpty removes it only
                        // when it has size 0, so an existing document with content is kept.
                        deleteIfEmpty(context, uri);
                        return true;
                    }

                    // Only paths under /storage/emulated/ are accepted. For example,
                    // "/mnt/media/a.txt" is reported as write access denied, and the new document
                    // is deleted if empty.
                    if (!path.startsWith("/storage/emulated/")) {
                        setCallbackReturnValue("ERROR_CREATE_DOCUMENT", DOCUMENT.ERROR_CREATE_DOCUMENT_WRITE_ACCESS_DENIED);
                        invokeCallback("ERROR_CREATE_DOCUMENT");
                        deleteIfEmpty(context, uri);
                        return true;
                    }

                    if (resultIsJson) {
                        setCallbackReturnValue("RESULTS_CREATE_DOCUMENT", jObj.toString());
                    } else {
                        setCallbackReturnValue("RESULTS_CREATE_DOCUMENT", jObj.getString("path"));
                    }

                    invokeCallback("RESULTS_CREATE_DOCUMENT");
                } catch (Exception e) {
                    // getMessage can be null, in which case the callback value becomes null.
                    setCallbackReturnValue("ERROR_CREATE_DOCUMENT", e.getMessage());
                    invokeCallback("ERROR_CREATE_DOCUMENT");
                    deleteIfEmpty(context, uri);
                }
                return true;
            }

            // save text
            if (requestCode == 45) {
                // Takes the permission before writing, because saveTextUri writes through the same
                // uri.
                Uri uri = intent.getData();
                try {
                    AndroidContentProvider.takeUriPermission(context, intent, uri);

                    Map<String, Object> options = getResultOptionsOrDefault("RESULTS_SAVE_TEXT", defaultTextOptions());
                    AndroidFile.saveTextUri(context, uri, (String) getOrDefault(options, "text", ""), (String) getOrDefault(options, "encoding", "UTF-8"));

                    // A size of 0 after writing is reported as an error and the document is
                    // deleted, so saving empty text, the default when no options are stored,
                    // always ends on the error callback.
                    if (deleteIfEmpty(context, uri)) {
                        setCallbackReturnValue("ERROR_SAVE_TEXT_UNKOWN", DOCUMENT.ERROR_CREATE_DOCUMENT_WRITE_ACCESS_DENIED);
                        invokeCallback("ERROR_SAVE_TEXT_UNKOWN");
                        return true;
                    }

                    // The result is the display name from the provider, not a path, and it may be
                    // null.
                    setCallbackReturnValue("RESULTS_SAVE_TEXT", AndroidContentProvider.getDisplayNameFromUri(context, uri));
                    invokeCallback("RESULTS_SAVE_TEXT");
                } catch (Exception e) {
                    setCallbackReturnValue("ERROR_SAVE_TEXT_UNKOWN", e.toString());
                    invokeCallback("ERROR_SAVE_TEXT_UNKOWN");
                    deleteIfEmpty(context, uri);
                }
                return true;
            }

            // open document tree
            if (requestCode == 50) {
                // Two modes are chosen by the boolean stored under RESULTS_OPEN_DOCUMENT_TREE. The
                // JSON mode reports even when no path was found, with name resolved through
                // resolveName. The plain mode needs a non-empty path and reports a path failure
                // otherwise.
                try {
                    Uri uri = intent.getData();
                    String path = AndroidContentProvider.getPathFromUri(context, uri);

                    if (getBooleanResult("RESULTS_OPEN_DOCUMENT_TREE", false)) {
                        JSONObject pick = new JSONObject();
                        pick.put("path", path);
                        pick.put("uri", uri.toString());
                        pick.put("decodedUri", Uri.decode(uri.toString()));
                        pick.put("fileUri", AndroidContentProvider.getContentURI(context, path));
                        pick.put("name", resolveName(context, uri, path));

                        setCallbackReturnValue("RESULTS_OPEN_DOCUMENT_TREE", pick.toString());
                    } else {
                        if (Utils.isNullOrEmpty(path)) {
                            setCallbackReturnValue("ERROR_OPEN_DOCUMENT_TREE", DOCUMENT.ERROR_OPEN_DOCUMENT_TREE_GET_PATH_FAILURE);
                            invokeCallback("ERROR_OPEN_DOCUMENT_TREE");
                            return true;
                        }

                        setCallbackReturnValue("RESULTS_OPEN_DOCUMENT_TREE", path);
                    }

                    invokeCallback("RESULTS_OPEN_DOCUMENT_TREE");
                } catch (Exception e) {
                    setCallbackReturnValue("ERROR_OPEN_DOCUMENT_TREE", e.getMessage());
                    invokeCallback("ERROR_OPEN_DOCUMENT_TREE");
                }
                return true;
            }

            // confirm device credentials
            if (requestCode == 90) {
                // A status is sent only when credentialCheck is set and a non-empty session ID is
                // stored, for example {"status":"SUCCESS_CREDENTIALS","sessionID":"abc"}. In every
                // other case nothing is invoked.
                boolean hasResult = false;
                if (credentialCheck) {
                    try {
                        String sessionID = (String) getResultObject("RESULTS_CONFIRM_DEVICE_CREDENTIALS", "");
                        if (!Utils.isNullOrEmpty(sessionID)) {
                            JSONObject obj = new JSONObject();
                            obj.put("status", CREDENTIALS.OK);
                            obj.put("sessionID", sessionID);

                            setCallbackReturnValue("RESULTS_CONFIRM_DEVICE_CREDENTIALS", obj.toString());
                            hasResult = true;
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Exceptions from the callback are swallowed, so resetCredentialState below always
                // runs and a later result finds no session ID.
                if (hasResult) {
                    try {
                        invokeCallback("RESULTS_CONFIRM_DEVICE_CREDENTIALS");
                    } catch (Exception ignored) {
                    }
                }
                resetCredentialState();

                return true;
            }

            // This test comes after the numeric codes above, so if the library constant equalled
            // one of them, that earlier branch would take the result. A scan with no contents, or
            // a parse failure, still invokes the callback with an empty string.
            if (requestCode == IntentIntegrator.REQUEST_CODE) {
                try {
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

                    if (result != null && result.getContents() != null) {
                        setCallbackReturnValue("RESULTS_QR_ZXING", result.getContents());
                        invokeCallback("RESULTS_QR_ZXING");
                    } else {
                        setCallbackReturnValue("RESULTS_QR_ZXING", "");
                        invokeCallback("RESULTS_QR_ZXING");
                    }
                } catch (Exception ignored) {
                    setCallbackReturnValue("RESULTS_QR_ZXING", "");
                    invokeCallback("RESULTS_QR_ZXING");
                }

                return true;
            }

            // wifi settings
            if (requestCode == 10) {
                // RESULT_OK maps straight to the success constant, with no data read from the
                // intent.
                setCallbackReturnValue("RESULTS_WIFI_SETTINGS", WIFI.SUCCESS_WIFI_SETTINGS);
                invokeCallback("RESULTS_WIFI_SETTINGS");

                return true;
            }

            // bluetooth enable
            if (requestCode == 11) {
                setCallbackReturnValue("RESULTS_BLUETOOTH_ENABLE", BLUETOOTH.SUCCESS_BLUETOOTH_ENABLE);
                invokeCallback("RESULTS_BLUETOOTH_ENABLE");

                return true;
            }

            // gallery (image)
            if (requestCode == 20) {
                try {
                    // Uses describeImage and succeeds only when a path was resolved; without one,
                    // the GET_PATH_FAILURE constant goes to the image error callback.
                    JSONObject jObj = describeImage(context, intent.getData());

                    if (!Utils.isNullOrEmpty(jObj, "path")) {
                        setCallbackReturnValue("RESULTS_GALLERY", jObj.toString());
                        invokeCallback("RESULTS_GALLERY");
                    } else {
                        setCallbackReturnValue("ERROR_GALLERY_UNKNOWN", GALLERY.ERROR_GALLERY_GET_PATH_FAILURE);
                        invokeCallback("ERROR_GALLERY_UNKNOWN");
                    }
                } catch (Exception e) {
                    setCallbackReturnValue("ERROR_GALLERY_UNKNOWN", e.getMessage());
                    invokeCallback("ERROR_GALLERY_UNKNOWN");
                }

                return true;
            }

            // gallery (video)
            if (requestCode == 21) {
                try {
                    // Same path rule as request 20 but with describeVideo and separate video
                    // callback names, so image and video picks can be registered independently.
                    JSONObject jObj = describeVideo(context, intent.getData());

                    if (!Utils.isNullOrEmpty(jObj, "path")) {
                        setCallbackReturnValue("RESULTS_GALLERY_VIDEO", jObj.toString());
                        invokeCallback("RESULTS_GALLERY_VIDEO");
                    } else {
                        setCallbackReturnValue("ERROR_GALLERY_VIDEO_UNKNOWN", GALLERY.ERROR_GALLERY_GET_PATH_FAILURE);
                        invokeCallback("ERROR_GALLERY_VIDEO_UNKNOWN");
                    }
                } catch (Exception e) {
                    setCallbackReturnValue("ERROR_GALLERY_VIDEO_UNKNOWN", e.getMessage());
                    invokeCallback("ERROR_GALLERY_VIDEO_UNKNOWN");
                }

                return true;
            }

            // open document
            if (requestCode == 30) {
                try {
                    JSONObject jObj = describeDocument(context, intent.getData());

                    // In JSON mode the description is sent even with no path. In plain mode a path
                    // is required, and its absence is reported as a path failure.
                    if ((boolean) getOrDefault(getResultOptions("RESULTS_OPEN_DOCUMENT"), "resultIsJson", false)) {
                        setCallbackReturnValue("RESULTS_OPEN_DOCUMENT", jObj.toString());
                    } else {
                        if (Utils.isNullOrEmpty(jObj, "path")) {
                            setCallbackReturnValue("ERROR_OPEN_DOCUMENT", DOCUMENT.ERROR_OPEN_DOCUMENT_GET_PATH_FAILURE);
                            invokeCallback("ERROR_OPEN_DOCUMENT");
                            return true;
                        }

                        setCallbackReturnValue("RESULTS_OPEN_DOCUMENT", jObj.getString("path"));
                    }

                    invokeCallback("RESULTS_OPEN_DOCUMENT");
                } catch (Exception e) {
                    setCallbackReturnValue("ERROR_OPEN_DOCUMENT", e.getMessage());
                    invokeCallback("ERROR_OPEN_DOCUMENT");
                }

                return true;
            }

            // open document (image)
            if (requestCode == 31) {
                try {
                    // The image description is sent without any path check, unlike request 20, so
                    // the receiver must handle a JSON object that has no "path".
                    JSONObject jObj = describeImage(context, intent.getData());

                    setCallbackReturnValue("RESULTS_OPEN_DOCUMENT_IMAGE", jObj.toString());
                    invokeCallback("RESULTS_OPEN_DOCUMENT_IMAGE");
                } catch (Exception e) {
                    setCallbackReturnValue("ERROR_OPEN_DOCUMENT_IMAGE", e.getMessage());
                    invokeCallback("ERROR_OPEN_DOCUMENT_IMAGE");
                }

                return true;
            }

            // open document (video)
            if (requestCode == 32) {
                try {
                    // The video description is sent without any path check, so "path" may be
                    // absent.
                    JSONObject jObj = describeVideo(context, intent.getData());

                    setCallbackReturnValue("RESULTS_OPEN_DOCUMENT_VIDEO", jObj.toString());
                    invokeCallback("RESULTS_OPEN_DOCUMENT_VIDEO");
                } catch (Exception e) {
                    setCallbackReturnValue("ERROR_OPEN_DOCUMENT_VIDEO", e.getMessage());
                    invokeCallback("ERROR_OPEN_DOCUMENT_VIDEO");
                }

                return true;
            }


            // open document (audio)
            if (requestCode == 33) {
                try {
                    // The audio description is sent without any path check, so "path" may be
                    // absent.
                    JSONObject jObj = describeAudio(context, intent.getData());

                    setCallbackReturnValue("RESULTS_OPEN_DOCUMENT_AUDIO", jObj.toString());
                    invokeCallback("RESULTS_OPEN_DOCUMENT_AUDIO");
                } catch (Exception e) {
                    setCallbackReturnValue("ERROR_OPEN_DOCUMENT_AUDIO", e.getMessage());
                    invokeCallback("ERROR_OPEN_DOCUMENT_AUDIO");
                }

                return true;
            }

            // RESULT_OK with an unlisted request code is not consumed.
            return false;
        }

        // A cancelled or failed speech recognition is consumed without any callback being invoked.
        if (requestCode == 1) {
            return true;
        }

        if (requestCode == 35) {
            // RESULT_CANCELED gives the cancel constant. Any other code appends its number, for
            // example resultCode 1 gives "ERROR_LOAD_TEXT_UNKOWN, resultCode = 1".
            String err = resultCode == Activity.RESULT_CANCELED ? TEXT.CANCEL_LOAD_TEXT : TEXT.ERROR_LOAD_TEXT_UNKOWN + ", resultCode = " + resultCode;

            setCallbackReturnValue("ERROR_LOAD_TEXT_UNKOWN", err);
            invokeCallback("ERROR_LOAD_TEXT_UNKOWN");

            return true;
        }

        if (requestCode == 40) {
            // No cleanup happens here because no document uri was returned to delete.
            String err = resultCode == Activity.RESULT_CANCELED ? DOCUMENT.CANCEL_CREATE_DOCUMENT : DOCUMENT.ERROR_CREATE_DOCUMENT_UNKOWN + ", resultCode = " + resultCode;

            setCallbackReturnValue("ERROR_CREATE_DOCUMENT", err);
            invokeCallback("ERROR_CREATE_DOCUMENT");

            return true;
        }

        if (requestCode == 45) {
            String err = resultCode == Activity.RESULT_CANCELED ? TEXT.CANCEL_SAVE_TEXT : TEXT.ERROR_SAVE_TEXT_UNKOWN + ", resultCode = " + resultCode;

            setCallbackReturnValue("ERROR_SAVE_TEXT_UNKOWN", err);
            invokeCallback("ERROR_SAVE_TEXT_UNKOWN");

            return true;
        }

        if (requestCode == 50) {
            String err = resultCode == Activity.RESULT_CANCELED ? DOCUMENT.CANCEL_OPEN_DOCUMENT_TREE : DOCUMENT.ERROR_OPEN_DOCUMENT_TREE_UNKOWN + ", resultCode = " + resultCode;

            setCallbackReturnValue("ERROR_OPEN_DOCUMENT_TREE", err);
            invokeCallback("ERROR_OPEN_DOCUMENT_TREE");

            return true;
        }

        if (requestCode == 90) {
            boolean hasResult = false;
            // Mirrors the OK branch but sends CREDENTIALS.NG. The state is reset in the same way
            // whether or not a status was sent.
            if (credentialCheck) {
                try {
                    String sessionID = (String) getResultObject("RESULTS_CONFIRM_DEVICE_CREDENTIALS", "");

                    if (!Utils.isNullOrEmpty(sessionID)) {
                        JSONObject obj = new JSONObject();
                        obj.put("status", CREDENTIALS.NG);

                        obj.put("sessionID", sessionID);
                        setCallbackReturnValue("RESULTS_CONFIRM_DEVICE_CREDENTIALS", obj.toString());
                        hasResult = true;
                    }
                } catch (Exception ignored) {
                }
            }

            if (hasResult) {
                try {
                    invokeCallback("RESULTS_CONFIRM_DEVICE_CREDENTIALS");
                } catch (Exception ignored) {
                }
            }
            resetCredentialState();

            return true;
        }

        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            try {
                // Even on a non-OK code the intent is parsed, and any contents found are
                // delivered; otherwise an empty string is sent.
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

                if (result != null && result.getContents() != null) {
                    setCallbackReturnValue("RESULTS_QR_ZXING", result.getContents());
                    invokeCallback("RESULTS_QR_ZXING");

                    return true;
                }
            } catch (Exception ignored) {
            }

            setCallbackReturnValue("RESULTS_QR_ZXING", "");
            invokeCallback("RESULTS_QR_ZXING");

            return true;
        }

        if (requestCode == 10) {
            // Both outcomes go to the same RESULTS_WIFI_SETTINGS name used for success, so the
            // receiver tells them apart by the string value.
            String result = resultCode == Activity.RESULT_CANCELED ? WIFI.CLOSED_WIFI_SETTINGS : WIFI.ERROR_WIFI_SETTINGS_UNKNOWN + ", resultCode = " + resultCode;

            setCallbackReturnValue("RESULTS_WIFI_SETTINGS", result);
            invokeCallback("RESULTS_WIFI_SETTINGS");

            return true;
        }

        if (requestCode == 11) {
            // Cancel and error are delivered on the same RESULTS_BLUETOOTH_ENABLE name as success,
            // not on a separate error name.
            String result = resultCode == Activity.RESULT_CANCELED ? BLUETOOTH.CANCEL_BLUETOOTH_ENABLE : BLUETOOTH.ERROR_BLUETOOTH_ENABLE_UNKOWN + ", resultCode = " + resultCode;

            setCallbackReturnValue("RESULTS_BLUETOOTH_ENABLE", result);
            invokeCallback("RESULTS_BLUETOOTH_ENABLE");

            return true;
        }

        if (requestCode == 20) {
            String err = resultCode == Activity.RESULT_CANCELED ? GALLERY.CANCEL_GALLERY : GALLERY.ERROR_GALLERY_UNKNOWN + ", resultCode = " + resultCode;

            setCallbackReturnValue("ERROR_GALLERY_UNKNOWN", err);
            invokeCallback("ERROR_GALLERY_UNKNOWN");

            return true;
        }

        if (requestCode == 21) {
            // Uses the same constants as request 20; only the callback name shows that this was
            // the video pick.
            String err = resultCode == Activity.RESULT_CANCELED ? GALLERY.CANCEL_GALLERY : GALLERY.ERROR_GALLERY_UNKNOWN + ", resultCode = " + resultCode;

            setCallbackReturnValue("ERROR_GALLERY_VIDEO_UNKNOWN", err);
            invokeCallback("ERROR_GALLERY_VIDEO_UNKNOWN");

            return true;
        }

        if (requestCode == 30) {
            // Requests 30 to 33 share the CANCEL_OPEN_DOCUMENT and ERROR_OPEN_DOCUMENT_UNKOWN
            // constants; the callback name identifies which picker ended.
            if (resultCode == Activity.RESULT_CANCELED) {
                setCallbackReturnValue("ERROR_OPEN_DOCUMENT", DOCUMENT.CANCEL_OPEN_DOCUMENT);
                invokeCallback("ERROR_OPEN_DOCUMENT");
                return true;
            }

            setCallbackReturnValue("ERROR_OPEN_DOCUMENT", DOCUMENT.ERROR_OPEN_DOCUMENT_UNKOWN + ", resultCode = " + resultCode);
            invokeCallback("ERROR_OPEN_DOCUMENT");

            return true;
        }

        if (requestCode == 31) {
            if (resultCode == Activity.RESULT_CANCELED) {
                setCallbackReturnValue("ERROR_OPEN_DOCUMENT_IMAGE", DOCUMENT.CANCEL_OPEN_DOCUMENT);
                invokeCallback("ERROR_OPEN_DOCUMENT_IMAGE");
                return true;
            }

            setCallbackReturnValue("ERROR_OPEN_DOCUMENT_IMAGE", DOCUMENT.ERROR_OPEN_DOCUMENT_UNKOWN + ", resultCode = " + resultCode);
            invokeCallback("ERROR_OPEN_DOCUMENT_IMAGE");

            return true;
        }

        if (requestCode == 32) {
            if (resultCode == Activity.RESULT_CANCELED) {
                setCallbackReturnValue("ERROR_OPEN_DOCUMENT_VIDEO", DOCUMENT.CANCEL_OPEN_DOCUMENT);
                invokeCallback("ERROR_OPEN_DOCUMENT_VIDEO");
                return true;
            }

            setCallbackReturnValue("ERROR_OPEN_DOCUMENT_VIDEO", DOCUMENT.ERROR_OPEN_DOCUMENT_UNKOWN + ", resultCode = " + resultCode);
            invokeCallback("ERROR_OPEN_DOCUMENT_VIDEO");

            return true;
        }

        if (requestCode == 33) {
            if (resultCode == Activity.RESULT_CANCELED) {
                setCallbackReturnValue("ERROR_OPEN_DOCUMENT_AUDIO", DOCUMENT.CANCEL_OPEN_DOCUMENT);
                invokeCallback("ERROR_OPEN_DOCUMENT_AUDIO");
                return true;
            }

            setCallbackReturnValue("ERROR_OPEN_DOCUMENT_AUDIO", DOCUMENT.ERROR_OPEN_DOCUMENT_UNKOWN + ", resultCode = " + resultCode);
            invokeCallback("ERROR_OPEN_DOCUMENT_AUDIO");

            return true;
        }

        // A non-OK result with an unlisted request code is not consumed.
        return false;
    }

    /**
     * Calls dispose before removing the entry, unlike removeCallback, which only removes it.
     */
    static final void disposeCallback(String name) {
        if (callbacks.containsKey(name)) {
            callbacks.get(name).dispose();
            callbacks.remove(name);
        }
    }

    /**
     * Disposes every callback, then clears both maps after the loop, so nothing is removed during
     * iteration. Stored options and session IDs go too, so callers must register and store again
     * before the next request.
     */
    static final void disposeAllCallbacks() {
        for (Map.Entry<String, UnityCallback> callback : callbacks.entrySet()) {
            callback.getValue().dispose();
        }

        callbacks.clear();
        results.clear();
    }
}
