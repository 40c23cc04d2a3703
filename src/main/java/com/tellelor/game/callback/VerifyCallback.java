package com.tellelor.game.callback;

/**
 * Verifying the account is activating its phone.
 */
public class VerifyCallback extends ActivatePhoneCallback {
	public VerifyCallback() {
		super(null);
	}
}
