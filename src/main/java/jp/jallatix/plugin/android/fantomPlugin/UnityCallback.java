/*
 * Holds the two targets of one request and the value to send; invoke sends it, and dispose
 * silences it.
 */
package jp.jallatix.plugin.android.fantomPlugin;

import com.unity3d.player.UnityPlayer;

/**
 * Sends a value to a Unity target written GameObject.Method.
 */
final class UnityCallback {
    private String success;
    private String error;
    String returnValue;

    UnityCallback(String success, String error, String defaultReturnValue) {
        this.success = success;
        this.error = error;
        this.returnValue = defaultReturnValue;
    }

    void invoke() {
        try {
            // If sending to the success target throws, the exception's message goes to the error
            // target instead.
            send(success, returnValue);
        } catch (Exception e) {
            send(error, e.getMessage());
        }
    }

    void dispose() {
        success = null;
        error = null;
    }

    private static void send(String target, String message) {
        if (target == null) {
            return;
        }
        // Splits at the last dot, so Game.OnWifi gives object Game and method OnWifi; a target
        // without a dot makes substring throw.
        int dot = target.lastIndexOf('.');
        UnityPlayer.UnitySendMessage(target.substring(0, dot), target.substring(dot + 1), message);
    }
}
