/*
 * Checks password length: 6 to 16 characters, or at least 6 with no upper limit for login type 3.
 */
package com.jalvavan.common;

public class InputValidator {
	public static boolean isValidPassword(final int loginType,final String password) {
	    final int length = password.length();
	    if (loginType == 3) {
	    	return length >= 6;
	    }
	
	    return length >= 6 && length <= 16;
	}
	
	public static boolean isValidPasswordLength(final String password) {
	    final int length = password.length();
	    return length >= 6 && length <= 16;
	}
}
