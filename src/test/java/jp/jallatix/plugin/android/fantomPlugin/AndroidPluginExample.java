package jp.jallatix.plugin.android.fantomPlugin;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Unity's part: two requests, each answered as the device would, then what reached Unity.
 * Run it with: mvn -B -q test -Dtest=AndroidPluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidPluginExample {
    @Test
    public void run() {
        Activity activity = Device.unityActivity();

        AndroidPlugin.startSpeechRecognizer("Player.OnSpeech", "Player.OnError");
        Intent speech = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("open the door", "open the drawer")));
        Device.answer(activity, Activity.RESULT_OK, speech);

        AndroidPlugin.openWifiSettings("Player.OnWifi", "Player.OnError");
        Device.answer(activity, Activity.RESULT_CANCELED, null);

        for (String message : Device.sentToUnity()) {
            System.out.println("Unity got " + message);
        }
        AndroidPlugin.release();
    }
}
