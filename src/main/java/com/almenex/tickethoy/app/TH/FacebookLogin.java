/*
 * Facebook login screen that sets no content view itself and ends with a result for its caller.
 * onCreate opens a Facebook SDK Session, then starts FBLoginManager, which reuses a saved login or
 * runs a new one. Results from the login UI come back through onActivityResult into both of them.
 * A successful login fetches the account info off the main thread. volver then finishes with
 * RESULT_OK and the User, or with RESULT_CANCELED on any failure.
 */
package com.almenex.tickethoy.app.TH;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.easy.facebook.android.apicall.GraphApi;
import com.easy.facebook.android.data.User;
import com.easy.facebook.android.facebook.FBLoginManager;
import com.easy.facebook.android.facebook.Facebook;
import com.easy.facebook.android.facebook.LoginListener;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;
import java.util.List;

public class FacebookLogin extends Activity implements LoginListener {

	/**
	 * Created in shareFacebook, which onCreate calls, so onActivityResult and loginFail rely on it
	 * being non-null by then.
	 */
	private FBLoginManager fbManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the session straight away, then logs in through FBLoginManager, whose listener
		// callbacks end this screen with its result.
		openFacebookSession();
		shareFacebook();
	}
	

	public void shareFacebook(){		
		// The same two permissions are requested for the Session.
		String[] permisosFacebook = { "email", "user_about_me"};
		fbManager = new FBLoginManager(this, R.layout.activity_facebook_login, 
			    "YOUR_FACEBOOK_APP_ID", permisosFacebook);
		
		// A saved login is loaded instead of showing the login UI again.
		if(fbManager.existsSavedFacebook()){    
			fbManager.loadFacebook();   
		}
		else { 
			fbManager.login(); 
		}
	}
	
	private void openFacebookSession() {
		
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");
		permissions.add("user_about_me");
		openActiveSession(this, true, permissions, new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state, Exception exception) {
				if(exception != null){
					Log.d("Facebook", String.valueOf(exception.getMessage()));
				}
				Log.d("Facebook", "Session State: "+ session.getState());
			}
		});
	}
	
	private static Session openActiveSession(Activity activity, boolean allowLoginUI, List permissions,
		    Session.StatusCallback callback) {
		    Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
		    Session session = new Session.Builder(activity).build();
		    // With allowLoginUI true, as openFacebookSession passes it, the session is always made
		    // active and opened. null is returned only when the UI is disallowed and no cached
		    // token was loaded.
		    if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
		        Session.setActiveSession(session);
		        session.openForRead(openRequest);
		        return session;
		    }
		    return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
 
        // Relies on openActiveSession having set an active session during onCreate.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		// Any returned intent goes to fbManager; a null intent ends the screen as canceled.
		if(data!=null){
			fbManager.loginSuccess(data);
		}   
		else { 
			volver(false, null);
		}
	}
	
	 public void loginFail() {
		 fbManager.displayToast("Login failed!");
		 volver(false, null);
	 }

	 /**
	  * Only shows a toast; the screen stays open.
	  */
	 public void logoutSuccess() {
		 fbManager.displayToast("Logout success!");
	 }
	 
	 public void loginSuccess(final Facebook facebook) {
		 new AsyncTask<Void, Integer, User>(){

			@Override
			protected User doInBackground(Void... params) {
				 User fbUserInfo = null;
				 // Any failure of the Graph call is logged and leaves null, which onPostExecute
				 // turns into a canceled result.
				 try
				 {
					 GraphApi graphApi = new GraphApi(facebook);
					 fbUserInfo = graphApi.getMyAccountInfo();
				 }
				 catch (Exception ex){
					 Log.e("Boleteria", String.valueOf(ex.getMessage()));
				 }
				return fbUserInfo;
			}
	    	
			@Override
			protected void onPostExecute(final User fbUserData) {
				if (fbUserData!=null)
					volver(true, fbUserData);
				else
					volver(false, null);
			}
	    }.execute();
	 }
	 
	 private void volver(boolean ok, User fbUserData){
		if (ok)
		{
			Toast.makeText(this, "Logeado con Facebook",Toast.LENGTH_SHORT).show();
		}
		Intent returnIntent = new Intent();
		// Every result carries "result" = "Facebook"; only a success adds "fbUserInfo".
		returnIntent.putExtra("result", "Facebook");
		if (ok)
		{			
			returnIntent.putExtra("fbUserInfo", fbUserData);
			setResult(RESULT_OK, returnIntent);
		}
		else
			setResult(RESULT_CANCELED, returnIntent);
		finish();
	}
}
