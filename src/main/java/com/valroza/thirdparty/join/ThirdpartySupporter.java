/*
 * The handler and helper are static and shared by all supporters, while the context and response
 * belong to each instance. The latest create() replaces all four and makes that instance the one
 * getSupporter() returns. Before create() runs, getSupporter() returns null, and callers such as
 * DeviceUtils and IntenetUtil that reach the context through it cannot work. The lifecycle methods
 * and activityResult do nothing here and are meant to be overridden.
 */
package com.valroza.thirdparty.join;

import android.content.Context;
import android.content.Intent;

/**
 * The platform supporter. create() makes it the one getSupporter() returns; a subclass handles the
 * requests it knows and hands the rest to handlePlatformRequest here, which answers Lua with the
 * same code.
 */
public abstract class ThirdpartySupporter {
	/**
	 * Null until create() runs; afterwards it is the instance whose create() ran last.
	 */
	private static ThirdpartySupporter supporter;
	private static ThirdpartyHandler thirdpartyHandler;
	private static ThirdpartyHelper thirdpartyHelper;

	private Context context;
	private ThirdpartyResponse response;

	public void create(Context context, ThirdpartyResponse response,
			ThirdpartyHandler handler, ThirdpartyHelper helper, String[] params) {
		this.context = context;
		this.response = response;
		thirdpartyHandler = handler;
		thirdpartyHelper = helper;
		// This is set last, after the fields it exposes, so getSupporter() hands out an instance
		// whose context and response are already in place.
		supporter = this;
	}

	public static ThirdpartySupporter getSupporter() {
		return supporter;
	}

	public static ThirdpartyHandler getThirdpartyHandler() {
		return thirdpartyHandler;
	}

	public static ThirdpartyHelper getThirdpartyHelper() {
		return thirdpartyHelper;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Relies on the response passed to create(), so this instance must have been created first.
	 */
	public void handlePlatformResponse(int responseCode, String text, int value) {
		response.handlePlatformResponse(responseCode, text, value);
	}

	/**
	 * A request no subclass handles is answered with its own code, e.g. 160 (platform extras)
	 * and the back key's 2602.
	 */
	public void handlePlatformRequest(int kind, int request, String text) {
		// The default answer echoes the request code and text with a value of 0.
		handlePlatformResponse(request, text, 0);
	}

	public void start() {
	}

	public void stop() {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}

	public void activityResult(int requestCode, int resultCode, Intent data) {
	}
}
