// Stand-in for the easy-facebook library's LoginListener: it is not the real library. The
// activity given to FBLoginManager implements it and hears how logging in went.
package com.easy.facebook.android.facebook;

public interface LoginListener {

	void loginSuccess(Facebook facebook);

	void loginFail();

	void logoutSuccess();
}
