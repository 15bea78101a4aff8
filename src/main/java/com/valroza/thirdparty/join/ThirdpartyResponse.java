/*
 * Each supporter keeps its own instance, set in create(), and forwards every answer to it.
 */
package com.valroza.thirdparty.join;

/**
 * Takes the supporter's answers (ThirdpartyResponseSupporter passes them on to Lua).
 */
public interface ThirdpartyResponse {
	void handlePlatformResponse(int response, String text, int value);
}
