/*
 * String helpers: URL encoding with a process-wide default charset, and escaping of text for use
 * inside JSON string values.
 */
package com.jalvavan.function;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtil {
	private static String defaultCharset;

	/**
	 * Must run before encode is called with an empty charset, since that is the only place
	 * defaultCharset is set.
	 */
	public static void init() {
		defaultCharset = "UTF-8";
	}

	/**
	 * URL-encodes as URLEncoder does; an empty charset means the one init() set.
	 */
	public static String encode(String text, String charset) {
		// An empty charset is replaced by the default, so encode("a b", "") gives "a+b" once
		// init() has run.
		if (charset.equals("")) {
			charset = defaultCharset;
		}
		try {
			return URLEncoder.encode(text, charset);
		} catch (UnsupportedEncodingException e) {
			// An unsupported charset name returns "" instead of throwing.
			return "";
		}
	}

	// Escapes quotes and backslashes so user input stays inside its JSON string value
	public static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslashes added for the
		// quotes are not doubled again. For example, a"b\c becomes a\"b\\c.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
