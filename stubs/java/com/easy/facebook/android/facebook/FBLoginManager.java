// Stand-in for the easy-facebook library's FBLoginManager: it is not the real library and
// reaches no Facebook service. Which account is signed in is decided by the process-wide
// signIn hook (tests call it); with nobody signed in every login fails.
package com.easy.facebook.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.easy.facebook.android.data.User;

public class FBLoginManager {

	private static User signedInUser;

	private final Activity activity;
	private final LoginListener listener;
	private final String appId;

	/** The activity must implement LoginListener. */
	public FBLoginManager(Activity activity, int layoutId, String appId, String[] permissions) {
		// layoutId and permissions are ignored here, whereas the library asks for these
		// permissions when logging in.
		this.activity = activity;
		this.listener = (LoginListener) activity;
		this.appId = appId;
	}

	/** Test hook: makes user the signed-in account, or with null signs everybody out. */
	public static synchronized void signIn(User user) {
		signedInUser = user;
	}

	private static synchronized User signedIn() {
		return signedInUser;
	}

	/** True when an account is signed in. */
	public boolean existsSavedFacebook() {
		return signedIn() != null;
	}

	/** Reports the signed-in account to the listener, or a failure when there is none. */
	public void loadFacebook() {
		report();
	}

	/** Logs in without showing anything: succeeds only when an account is signed in. */
	public void login() {
		report();
	}

	/** Handles the result of a login activity the same way as login. */
	public void loginSuccess(Intent data) {
		report();
	}

	public void displayToast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	private void report() {
		User user = signedIn();
		if (user != null) {
			listener.loginSuccess(new Facebook(appId, user));
		} else {
			listener.loginFail();
		}
	}
}
