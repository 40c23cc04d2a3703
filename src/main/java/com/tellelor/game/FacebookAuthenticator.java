/*
 * Starts a Facebook sign-in that reports to the callback, and signs out.
 */
package com.tellelor.game;

public interface FacebookAuthenticator {
	void login(FacebookAuthenticatorCallback callback);

	void logout();
}
