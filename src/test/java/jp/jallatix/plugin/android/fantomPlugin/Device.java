package jp.jallatix.plugin.android.fantomPlugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the device's part: it answers the screen that the plug-in opened, and reads what reached
 * Unity.
 */
final class Device {
    /**
     * Starts from a released plug-in, with a new activity as Unity's.
     */
    static Activity unityActivity() {
        AndroidPlugin.release();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return UnityPlayer.currentActivity;
    }

    /**
     * Returns the request that the plug-in made.
     */
    static Intent answer(Activity activity, int resultCode, Intent data) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    static List<String> sentToUnity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Reads the JSON of the message at the index, which must go to the target.
     */
    static JSONObject sentJson(int index, String target) throws JSONException {
        String message = sentToUnity().get(index);
        assertTrue(message, message.startsWith(target + ": "));
        return new JSONObject(message.substring(target.length() + 2));
    }
}
