/*
 * Picks the production or test server base URL from the GameValue version flag.
 */
package com.jalvavan.hokakepay.config;

import com.jalvavan.common.GameValue;

public class Endpoint {
    public static String getBaseUrl(){
    	return GameValue.getVersion()?"http://sdk.paygame.example":"http://testsdk.paygame.example";
    }
}
