// Stand-in for Unity's player: UnitySendMessage logs "gameObject.method(message)" under the tag
// "Unity" instead of reaching a scene.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
