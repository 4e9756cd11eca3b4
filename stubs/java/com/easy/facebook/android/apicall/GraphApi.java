// Stand-in for the easy-facebook library's GraphApi: it is not the real library and makes no
// network call. It answers from the account held by the Facebook handle.
package com.easy.facebook.android.apicall;

import com.easy.facebook.android.data.User;
import com.easy.facebook.android.facebook.Facebook;

public class GraphApi {

	private final Facebook facebook;

	public GraphApi(Facebook facebook) {
		this.facebook = facebook;
	}

	/** The signed-in account; throws when there is none. */
	public User getMyAccountInfo() throws Exception {
		User user = facebook == null ? null : facebook.getUser();
		if (user == null) {
			throw new Exception("No Facebook account is signed in");
		}
		return user;
	}
}
