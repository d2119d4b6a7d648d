/*
 * Checks what Unity receives for the requests that don't pick documents. Each test opens a screen
 * through AndroidPlugin, answers it with Device.answer as the device would, and compares
 * Device.sentToUnity with the expected "target: message" lines. setUp releases the plug-in and
 * makes a fresh activity current, so no callback from an earlier test is left.
 */
package jp.jallatix.plugin.android.fantomPlugin;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Device.unityActivity();
    }

    @Test
    public void speechCandidatesArriveOnePerLine() {
        AndroidPlugin.startSpeechRecognizer("Game.OnSpeech", "Game.OnError");
        Intent results = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(asList("hello", "hello world")));

        // Answers the pending request with RESULT_OK and the candidates, and returns the intent
        // the plug-in started.
        Intent request = Device.answer(activity, Activity.RESULT_OK, results);

        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        assertEquals(asList("Game.OnSpeech: hello\nhello world"), Device.sentToUnity());
    }

    @Test
    public void wifiSettingsClosedOrUnknown() {
        AndroidPlugin.openWifiSettings("Game.OnWifi", "Game.OnError");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, Device.answer(activity, Activity.RESULT_CANCELED, null).getAction());
        AndroidPlugin.openWifiSettings("Game.OnWifi", "Game.OnError");
        // 5 is neither RESULT_OK nor RESULT_CANCELED, so it takes the unknown branch, and the
        // message carries the code.
        Device.answer(activity, 5, null);

        assertEquals(asList("Game.OnWifi: CLOSED_WIFI_SETTINGS", "Game.OnWifi: ERROR_WIFI_SETTINGS_UNKNOWN, resultCode = 5"), Device.sentToUnity());
    }

    @Test
    public void bluetoothCancelledOrMissing() {
        AndroidPlugin.enableBluetooth("Game.OnBluetooth", "Game.OnError");
        Device.answer(activity, Activity.RESULT_CANCELED, null);
        // Makes the default adapter null, so the second call reports at once without opening a
        // screen.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        AndroidPlugin.enableBluetooth("Game.OnBluetooth", "Game.OnError");
        // Nothing was started, so only the looper is run; Device.answer would find no request to
        // answer.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(asList("Game.OnBluetooth: CANCEL_BLUETOOTH_ENABLE", "Game.OnBluetooth: ERROR_BLUETOOTH_ADAPTER_NOT_AVAILABLE"), Device.sentToUnity());
    }

    @Test
    public void credentialsDeliverOneResultPerCheck() throws Exception {
        // A secure device makes createConfirmDeviceCredentialIntent return an intent, so the check
        // opens a screen.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        AndroidPlugin.confirmDeviceCredentials("Game.OnCredentials", "Game.OnError", "Title", "Description", "s1");
        Device.answer(activity, Activity.RESULT_OK, null);
        // Delivers code 90 a second time, directly; the expected list holds only one message, from
        // the first result.
        AndroidResults.handleActivityResult(90, Activity.RESULT_OK, null, activity);

        assertEquals(asList("Game.OnCredentials: {\"status\":\"SUCCESS_CREDENTIALS\",\"sessionID\":\"s1\"}"), Device.sentToUnity());
    }

    @Test
    public void credentialsWithoutSecureLockAreNotSupported() throws Exception {
        // Without setIsDeviceSecure the keyguard isn't secure, and the null-intent branch answers
        // at once.
        AndroidPlugin.confirmDeviceCredentials("Game.OnCredentials", "Game.OnError", "Title", "Description", "s2");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(asList("Game.OnCredentials: {\"status\":\"ERROR_NOT_SUPPORTED\",\"sessionID\":\"s2\"}"), Device.sentToUnity());
    }

    @Test
    public void qrScanGivesContentsOrEmpty() throws Exception {
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Registers a scanner activity for the SCAN action, so the intent from IntentIntegrator
        // resolves and starts for a result.
        packages.addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(scanner, filter);

        AndroidPlugin.scanQRCode("Game.OnScan", "Game.OnError");
        Device.answer(activity, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://example.org"));
        AndroidPlugin.scanQRCode("Game.OnScan", "Game.OnError");
        // A cancelled scan still reaches the result target, with an empty message.
        Device.answer(activity, Activity.RESULT_CANCELED, null);

        assertEquals(asList("Game.OnScan: https://example.org", "Game.OnScan: "), Device.sentToUnity());
    }

    @Test
    public void releaseStopsLaterResults() {
        AndroidPlugin.openWifiSettings("Game.OnWifi", "Game.OnError");
        shadowOf(Looper.getMainLooper()).idle();
        // Release comes after the screen opened but before its answer, so the late result finds
        // disposed callbacks and sends nothing.
        AndroidPlugin.release();

        Device.answer(activity, Activity.RESULT_OK, null);

        assertEquals(emptyList(), Device.sentToUnity());
    }
}
