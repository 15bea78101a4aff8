// Stand-in for AppsFlyer's event parameter names: the keys GameSDK puts in event values.
package com.appsflyer;

/**
 * AppsFlyer's own values carry an "af_" prefix.
 */
public class AFInAppEventParameterName {
    public static final String REGSITRATION_METHOD = "registration_method";
    public static final String LEVEL = "level";
    public static final String SCORE = "score";
    public static final String REVENUE = "revenue";
    public static final String CONTENT_TYPE = "content_type";
    public static final String CONTENT_ID = "content_id";
    public static final String CURRENCY = "currency";
}
