/*
 * Handles Parse push notifications. Receiving is left to the parent class, while opening a
 * notification records an app open with ParseAnalytics and starts ShowsActivity. The payload in
 * the com.parse.Data extra selects the data URI: showID takes precedence, then venueID. Otherwise,
 * or when the payload is not valid JSON, ShowsActivity starts with no data.
 */
package com.almenex.tickethoy.app.TH;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class Receiver extends ParsePushBroadcastReceiver {
	/**
	 * Replaced by each opened push's payload.
	 */
	private JSONObject json;

	@Override
	protected void onPushReceive(Context context, Intent intent) {
		super.onPushReceive(context, intent);
	}

	@Override
	protected void onPushOpen(Context context, Intent intent) {
		ParseAnalytics.trackAppOpened(intent);
        try {
            json = new JSONObject(intent.getExtras().getString("com.parse.Data"));

            if(json.has("showID")){
            	String showID = json.getString("showID");
            	Intent i = new Intent(context,ShowsActivity.class);
                Uri uri = Uri.parse("tickethoy://?showID=" + showID);
                i.setData(uri);
                // A receiver's context is not an activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
            else if(json.has("venueID"))
            {
            	String venueID = json.getString("venueID");
            	Intent i = new Intent(context,ShowsActivity.class);
                Uri uri = Uri.parse("tickethoy://?venueID=" + venueID);
                i.setData(uri);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
            else
            {
            	Intent i = new Intent(context,ShowsActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
        catch(JSONException e)
        {
        	// An unparsable payload still opens ShowsActivity, just without a data URI.
        	Intent i = new Intent(context,ShowsActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            
        }
	}
	
	
}
