package com.tellelor.game;

/**
 * A null or empty token means the sign-in failed.
 */
public interface FacebookAuthenticatorCallback {
	void onSuccess(String token);
}
