package com.tellelor.game;

import com.tellelor.game.callback.ArgCallback;

/**
 * The callback gets the verification token, or null or empty when the user cancels.
 */
public interface PhoneVerifier {
	void verify(String message, String phoneNumber, ArgCallback<String> callback);
}
