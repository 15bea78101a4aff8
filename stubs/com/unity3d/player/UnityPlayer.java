// Stand-in for the Unity player: a message to a Unity game object is only logged
// ("Unity <- gameObject|method|message"), as there is no Unity game here.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String entry = gameObject + "|" + method + "|" + message;
		Log.d("UnityPlayer", "Unity <- " + entry);
		System.out.println("Unity <- " + entry);
	}
}
