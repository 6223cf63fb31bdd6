// Stand-in for the Unity engine's UnityPlayer: no engine runs here, messages to the game's
// scripts are logged instead.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String body) {
        Log.i("Unity", "UnitySendMessage(" + object + ", " + method + ", \"" + body + "\")");
    }
}
