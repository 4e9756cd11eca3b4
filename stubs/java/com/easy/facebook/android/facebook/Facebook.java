// Stand-in for the easy-facebook library's Facebook handle: it is not the real library. It
// holds the account that was signed in when it was made.
package com.easy.facebook.android.facebook;

import com.easy.facebook.android.data.User;

public class Facebook {

	private final String appId;
	private final User user;

	Facebook(String appId, User user) {
		this.appId = appId;
		this.user = user;
	}

	/** The signed-in account this handle speaks for. */
	public User getUser() {
		return user;
	}
}
