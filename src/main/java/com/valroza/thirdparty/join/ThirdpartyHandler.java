/*
 * The game side's single instance is stored statically by ThirdpartySupporter.create() and
 * returned by getThirdpartyHandler().
 */
package com.valroza.thirdparty.join;

/**
 * The game side of the bridge (AppActivity): requests from Lua and answers back to it.
 */
public interface ThirdpartyHandler {
	void handlePlatformRequest(int kind, int request, String text);

	void handlePlatformResponse(int response, String text, int value);

	void showExitDialog();

	void sendMessage(int what);
}
