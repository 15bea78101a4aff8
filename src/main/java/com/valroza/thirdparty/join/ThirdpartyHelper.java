/*
 * One instance is stored statically by ThirdpartySupporter.create() and returned by
 * getThirdpartyHelper().
 */
package com.valroza.thirdparty.join;

/**
 * Answers to Lua and device facts, given by AppActivity.
 */
public interface ThirdpartyHelper {
	void thirdpartyPlatformResponse(int response, String text, int value);

	String getApplicationName();

	String getDisplayMetrics();

	String getValroZaIMEI();

	String[] getVersion();
}
