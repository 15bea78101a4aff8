// Stand-in for the game's Lua scripts behind the Cocos2d-x Lua bridge: each platform response is
// kept and logged ("Lua <- code|text|value"), so runs and tests can read what Lua received.
package com.cocos2dx.lua;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LuaJavaBridge {
	private static final List<String> received = new ArrayList<String>();

	public static synchronized void handlePlatformResponse(int code, String text, int value) {
		String entry = code + "|" + text + "|" + value;
		received.add(entry);
		Log.d("LuaJavaBridge", "Lua <- " + entry);
		System.out.println("Lua <- " + entry);
	}

	/** A copy of every response so far, in order, each code + "|" + text + "|" + value. */
	public static synchronized List<String> responses() {
		return new ArrayList<String>(received);
	}

	public static synchronized void clear() {
		received.clear();
	}
}
