// Stand-in for AppsFlyer's event type names: the purchase event's name.
package com.appsflyer;

public class AFInAppEventType {
    /**
     * AppsFlyer's own value is "af_purchase".
     */
    public static final String PURCHASE = "purchase";
}
