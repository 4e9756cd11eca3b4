// Stand-in for the Facebook SDK 3 Session: it is not the real library and reaches no Facebook
// service. There is never a Facebook app or account on the device, so no session ever holds a
// token and every attempt to open one fails with CLOSED_LOGIN_FAILED.
package com.facebook;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {

	private static Session activeSession;

	private SessionState state = SessionState.CREATED;

	Session() {
	}

	public SessionState getState() {
		return state;
	}

	/**
	 * Fails at once: the state becomes CLOSED_LOGIN_FAILED and the request's callback, if any,
	 * is called on this thread with that state and an exception saying why.
	 */
	public void openForRead(OpenRequest openRequest) {
		state = SessionState.CLOSED_LOGIN_FAILED;
		if (openRequest != null && openRequest.callback != null) {
			openRequest.callback.call(this, state, new Exception(
					"Log in failed: no Facebook app or account on this device"));
		}
	}

	/** Clears nothing (no token is ever held); the state becomes CLOSED. */
	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
	}

	/** This session never starts a login activity, so no result is its own: false. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	public static synchronized Session getActiveSession() {
		return activeSession;
	}

	public static synchronized void setActiveSession(Session session) {
		// Only the field changes here. The SDK's Session also sends local broadcasts that the
		// active session was unset and set.
		activeSession = session;
	}

	/**
	 * With allowLoginUI false there is no cached token to open, so this returns null. With
	 * allowLoginUI true a new session becomes the active one, is opened for reading (and fails,
	 * see openForRead) and is returned.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		Session session = new Builder(activity).build();
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {

		public Builder(Context context) {
		}

		/** A new session in state CREATED. */
		public Session build() {
			return new Session();
		}
	}

	public static final class OpenRequest {

		private List<String> permissions;
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setPermissions(List<String> permissions) {
			// Kept but never read, whereas the SDK requests these read permissions when the
			// session opens.
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}
}
