/*
 * Callback interface through which a result is handed on as one string.
 */
package com.jalvavan.common;

public interface ResultHandler {
    public void HandlerResult(final String result);
}
