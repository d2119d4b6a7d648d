/*
 * Starts each Unity request. It registers named callbacks with AndroidResults, stores any options
 * under the same name with putResult, and then has ResultFragment open the screen with a request
 * code of its own. The screen's answer comes back through ResultFragment to
 * AndroidResults.handleActivityResult with that request code. Options are stored before open, so
 * they are in place whenever the answer arrives. Bluetooth without an adapter and credentials
 * without a secure lock skip the screen and invoke their callback at once.
 */
package jp.jallatix.plugin.android.fantomPlugin;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The methods that Unity calls. Each takes the Unity targets, written GameObject.Method, for its
 * result and for its errors, and opens a screen whose result AndroidResults sends there.
 */
public final class AndroidPlugin {
    /**
     * Only static methods are used; no instance is made.
     */
    private AndroidPlugin() {
    }

    public static void startSpeechRecognizer(String resultTarget, String errorTarget) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // No error name, so every outcome goes to the result target; the test expects the
        // candidates one per line, so hello and hello world arrive as hello\nhello world.
        open("RESULTS_RECOGNITION", null, resultTarget, errorTarget, intent, 1);
    }

    public static void openWifiSettings(String resultTarget, String errorTarget) {
        // Same single-callback form: the test expects CLOSED_WIFI_SETTINGS on cancel and
        // ERROR_WIFI_SETTINGS_UNKNOWN with the result code for any other code, both at the result
        // target.
        open("RESULTS_WIFI_SETTINGS", null, resultTarget, errorTarget, new Intent(Settings.ACTION_WIFI_SETTINGS), 10);
    }

    public static void enableBluetooth(String resultTarget, String errorTarget) {
        // A null default adapter means the device has no Bluetooth; the callback is created with
        // ERROR_BLUETOOTH_ADAPTER_NOT_AVAILABLE as its value and invoked right away, so no screen
        // opens.
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            AndroidResults.addCallbackWithReturnValue("RESULTS_BLUETOOTH_ENABLE", resultTarget, errorTarget, AndroidResults.BLUETOOTH.ERROR_BLUETOOTH_ADAPTER_NOT_AVAILABLE);
            AndroidResults.invokeCallback("RESULTS_BLUETOOTH_ENABLE");
            return;
        }
        open("RESULTS_BLUETOOTH_ENABLE", null, resultTarget, errorTarget, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 11);
    }

    public static void openGallery(String resultTarget, String errorTarget) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // The gallery pickers also register an error name, whose messages go to errorTarget.
        open("RESULTS_GALLERY", "ERROR_GALLERY_UNKNOWN", resultTarget, errorTarget, intent, 20);
    }

    public static void openGalleryVideo(String resultTarget, String errorTarget) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        open("RESULTS_GALLERY_VIDEO", "ERROR_GALLERY_VIDEO_UNKNOWN", resultTarget, errorTarget, intent, 21);
    }

    public static void openDocument(String resultTarget, String errorTarget, boolean resultIsJson) {
        // resultIsJson is left under the request's name for the result handling; the tests show
        // false giving a bare path and true giving a JSON object.
        Map<String, Object> options = AndroidResults.newOptions();
        options.put("resultIsJson", resultIsJson);
        AndroidResults.putResult("RESULTS_OPEN_DOCUMENT", options);
        open("RESULTS_OPEN_DOCUMENT", "ERROR_OPEN_DOCUMENT", resultTarget, errorTarget, documentIntent(Intent.ACTION_OPEN_DOCUMENT, "*/*"), 30);
    }

    public static void openImageDocument(String resultTarget, String errorTarget) {
        open("RESULTS_OPEN_DOCUMENT_IMAGE", "ERROR_OPEN_DOCUMENT_IMAGE", resultTarget, errorTarget, documentIntent(Intent.ACTION_OPEN_DOCUMENT, "image/*"), 31);
    }

    public static void openVideoDocument(String resultTarget, String errorTarget) {
        open("RESULTS_OPEN_DOCUMENT_VIDEO", "ERROR_OPEN_DOCUMENT_VIDEO", resultTarget, errorTarget, documentIntent(Intent.ACTION_OPEN_DOCUMENT, "video/*"), 32);
    }

    public static void openAudioDocument(String resultTarget, String errorTarget) {
        open("RESULTS_OPEN_DOCUMENT_AUDIO", "ERROR_OPEN_DOCUMENT_AUDIO", resultTarget, errorTarget, documentIntent(Intent.ACTION_OPEN_DOCUMENT, "audio/*"), 33);
    }

    public static void loadText(String resultTarget, String errorTarget, String encoding) {
        Map<String, Object> options = AndroidResults.newOptions();
        options.put("encoding", encoding);
        AndroidResults.putResult("RESULTS_LOAD_TEXT", options);
        // The encoding stored here is the one the picked document is decoded with, as the
        // Shift_JIS test shows.
        open("RESULTS_LOAD_TEXT", "ERROR_LOAD_TEXT_UNKOWN", resultTarget, errorTarget, documentIntent(Intent.ACTION_OPEN_DOCUMENT, "text/*"), 35);
    }

    public static void createDocument(String resultTarget, String errorTarget, String fileName, String mimeType, boolean resultIsJson) {
        Map<String, Object> options = AndroidResults.newOptions();
        options.put("resultIsJson", resultIsJson);
        AndroidResults.putResult("RESULTS_CREATE_DOCUMENT", options);
        // fileName only suggests the title; the user can change it in the create screen.
        Intent intent = documentIntent(Intent.ACTION_CREATE_DOCUMENT, mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        open("RESULTS_CREATE_DOCUMENT", "ERROR_CREATE_DOCUMENT", resultTarget, errorTarget, intent, 40);
    }

    public static void saveText(String resultTarget, String errorTarget, String fileName, String text, String encoding) {
        // Starts from defaultTextOptions rather than newOptions, then adds the text and the
        // encoding to write into the created document.
        Map<String, Object> options = AndroidResults.defaultTextOptions();
        options.put("text", text);
        options.put("encoding", encoding);
        AndroidResults.putResult("RESULTS_SAVE_TEXT", options);
        Intent intent = documentIntent(Intent.ACTION_CREATE_DOCUMENT, "text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        open("RESULTS_SAVE_TEXT", "ERROR_SAVE_TEXT_UNKOWN", resultTarget, errorTarget, intent, 45);
    }

    public static void openFolder(String resultTarget, String errorTarget, boolean resultIsJson) {
        // Stores the bare boolean, not an options map, under the tree request's name.
        AndroidResults.putResult("RESULTS_OPEN_DOCUMENT_TREE", resultIsJson);
        open("RESULTS_OPEN_DOCUMENT_TREE", "ERROR_OPEN_DOCUMENT_TREE", resultTarget, errorTarget, new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 50);
    }

    /**
     * Without a secure lock screen no check is armed, and the result says ERROR_NOT_SUPPORTED at
     * once.
     */
    public static void confirmDeviceCredentials(String resultTarget, String errorTarget, String title, String description, String sessionID) throws JSONException {
        KeyguardManager keyguard = (KeyguardManager) UnityPlayer.currentActivity.getSystemService(Context.KEYGUARD_SERVICE);
        Intent intent = keyguard.createConfirmDeviceCredentialIntent(title, description);
        if (intent == null) {
            // Builds the same JSON shape that a finished check delivers in the tests, status plus
            // sessionID, so Unity parses one format either way.
            JSONObject obj = new JSONObject();
            obj.put("status", AndroidResults.CREDENTIALS.ERROR_NOT_SUPPORTED);
            obj.put("sessionID", sessionID);
            AndroidResults.addCallbackWithReturnValue("RESULTS_CONFIRM_DEVICE_CREDENTIALS", resultTarget, errorTarget, obj.toString());
            AndroidResults.invokeCallback("RESULTS_CONFIRM_DEVICE_CREDENTIALS");
            return;
        }
        // sessionID is stored and credentialCheck is set before open; the test shows that a second
        // result with code 90 after the first sends nothing to Unity.
        AndroidResults.putResult("RESULTS_CONFIRM_DEVICE_CREDENTIALS", sessionID);
        AndroidResults.credentialCheck = true;
        open("RESULTS_CONFIRM_DEVICE_CREDENTIALS", null, resultTarget, errorTarget, intent, 90);
    }

    public static void scanQRCode(String resultTarget, String errorTarget) {
        // No intent is passed: ResultFragment sees IntentIntegrator.REQUEST_CODE and starts the
        // scan through IntentIntegrator instead.
        open("RESULTS_QR_ZXING", null, resultTarget, errorTarget, null, IntentIntegrator.REQUEST_CODE);
    }

    /**
     * Disposes every callback and clears every stored option.
     */
    public static void release() {
        AndroidResults.disposeAllCallbacks();
    }

    private static Intent documentIntent(String action, String type) {
        Intent intent = new Intent(action);
        // CATEGORY_OPENABLE limits the pickers to documents that can be opened as streams, which
        // loadTextUri and saveTextUri need.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        return intent;
    }

    /**
     * Registers the result callback, and the error callback where the request has one, then opens
     * the screen.
     */
    private static void open(String name, String errorName, String resultTarget, String errorTarget, Intent intent, int requestCode) {
        // The request name gets both targets; errorName gets errorTarget for both, so its messages
        // reach the error target either way.
        AndroidResults.addCallback(name, resultTarget, errorTarget);
        if (errorName != null) {
            AndroidResults.addCallback(errorName, errorTarget, errorTarget);
        }
        // Uses whichever activity Unity has current at call time, and the fragment is added to it.
        ResultFragment.start(UnityPlayer.currentActivity, intent, requestCode);
    }
}
