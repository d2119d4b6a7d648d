/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer, which Unity brings at run time and which is
 * not rebuilt here. It holds only what the plug-in calls. UnitySendMessage writes one log line, tag
 * "Unity", text "GameObject.Method: message", to show what Unity would receive. The plug-in's jar
 * leaves this class out.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
