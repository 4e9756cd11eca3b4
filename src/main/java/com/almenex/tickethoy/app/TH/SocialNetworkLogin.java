/*
 * Sign-in entry screen. With a non-empty "LoggedIn" preference it forwards to ShowsActivity and
 * finishes before any layout is inflated. Otherwise its three buttons start the Facebook login for
 * a result, start the e-mail login, or go straight to the shows. A successful Facebook result is
 * copied into the shared preferences as a social-network session and then forwards in the same
 * way. Every start pushes an "openScreen" event named "Ingreso" to the tag-manager data layer.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.easy.facebook.android.data.User;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

/**
 * Lets the user sign in with Facebook or e-mail, or go on to the shows without signing in.
 * With a stored session it goes straight on to the shows.
 */
public class SocialNetworkLogin extends Activity {

	/**
	 * onActivityResult matches this request code to recognise the Facebook login's answer.
	 */
	public static final int FACEBOOK_LOGIN_REQUEST = 100;

	SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);

		// A stored session skips this screen.
		if (!mSharedPreferences.getString("LoggedIn", "").isEmpty()) {
			irAShows();
			// Returning here keeps setContentView from running for an activity that is already
			// finishing.
			return;
		}

		setContentView(R.layout.activity_social_network_login);
	}

	@Override
	protected void onStart() {
		super.onStart();

		DataLayer dataLayer = TagManager.getInstance(this).getDataLayer();

		// The event's userID field carries CiudadClienteID, which is empty when no city is stored.
		String userID = getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).getString("CiudadClienteID", "");

		if (userID == null)
			userID = "";

		dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", "Ingreso", "userID", userID));
	}

	public void facebookClick(View view) {
		Intent intent = new Intent(this, FacebookLogin.class);
		startActivityForResult(intent, FACEBOOK_LOGIN_REQUEST);
	}

	public void emailClick(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	public void continuarClick(View view) {
		Intent intent = new Intent(this, ShowsActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed login leaves the user on this screen.
		if (requestCode == FACEBOOK_LOGIN_REQUEST && resultCode == RESULT_OK && data != null) {
			User fbUser = (User) data.getSerializableExtra("fbUserInfo");
			if (fbUser != null) {
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.putString("EmailCliente", fbUser.getEmail());
				editor.putString("NombreCliente", fbUser.getFirstName());
				editor.putString("ApellidoCliente", fbUser.getLastName());
				editor.putString("LoggedIn", "Facebook");
				editor.putBoolean("IsSocialNetwork", true);
				// commit writes synchronously, so ShowsActivity already sees LoggedIn when it
				// starts.
				editor.commit();
				irAShows();
			}
		}
	}

	private void irAShows() {
		Intent intent = new Intent(this, ShowsActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from the shows does not
		// return to it.
		finish();
	}
}
