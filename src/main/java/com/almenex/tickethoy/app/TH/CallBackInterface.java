/*
 * Callback that receives an HTTP response together with its body as a string.
 */
package com.almenex.tickethoy.app.TH;

import org.apache.http.HttpResponse;

public interface CallBackInterface {
    public void callbackMethod(HttpResponse response, String ServerResponse);
}
