// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): it only logs what
// the game would receive.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static void UnitySendMessage(String gameObject, String method, String data) {
        Log.i(TAG, gameObject + "." + method + "(" + data + ")");
    }
}
