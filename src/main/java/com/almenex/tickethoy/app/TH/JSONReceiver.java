/*
 * Broadcast receiver whose onReceive is empty, so every broadcast it gets is ignored.
 */
package com.almenex.tickethoy.app.TH;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JSONReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
