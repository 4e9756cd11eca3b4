// Stand-in for the easy-facebook library's User: it is not the real library. The account data
// of a Facebook user, passed between activities as a Serializable extra.
package com.easy.facebook.android.data;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String email;
	private String firstName;
	private String lastName;

	public User(String id, String email, String firstName, String lastName) {
		this.id = id;
		this.email = email;
		this.firstName = firstName;
		this.lastName = lastName;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}
}
