/*
 * Holds only a username, which can be set but never read back.
 */
package cn.telvario.mobile.domain;

/**
 * The logged-in user.
 */
public class UserModel {
	private String username;

	public void setUsername(String username) {
		this.username = username;
	}
}
