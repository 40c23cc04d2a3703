/*
 * Nests two PhoneVerifier prompts. The first is preset with currentPhone and the second with no
 * number. The CHANGE_PHONE request is sent only from inside the second callback, carrying the old
 * token and then the new one. Cancelling either prompt stops the chain before anything is sent. On
 * the server's response the player is marked verified, an alert is shown and onSucceed runs if
 * present.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;

/**
 * Verifies the current phone by SMS, then the new one the player enters, and sends both tokens.
 */
public class ChangePhoneCallback implements Callback {
	private final Callback onSucceed;
	/**
	 * Passed to the first verifier so that step targets the existing number.
	 */
	private final String currentPhone;

	public ChangePhoneCallback(Callback onSucceed, String currentPhone) {
		this.onSucceed = onSucceed;
		this.currentPhone = currentPhone;
	}

	@Override
	public void call() throws Exception {
		GU.getApp().getPhoneVerifier().verify(GU.getString("CHANGE_PHONE.VERIFY_OLD"), currentPhone, new ArgCallback<String>() {
			@Override
			public void call(final String oldToken) throws Exception {
				if (oldToken == null || oldToken.isEmpty()) {
					return;
				}
				GU.getApp().getPhoneVerifier().verify(GU.getString("CHANGE_PHONE.VERIFY_NEW"), null, new ArgCallback<String>() {
					@Override
					public void call(String newToken) throws Exception {
						if (newToken == null || newToken.isEmpty()) {
							return;
						}
						OutboundMessage request = new OutboundMessage("CHANGE_PHONE");
						request.writeLongAscii(oldToken);
						request.writeLongAscii(newToken);
						GU.send(request, new ResponseProcessor() {
							@Override
							public void process(InboundMessage response) throws Exception {
								GU.getCPlayer().setVerified(true);
								GU.alert(GU.getString("CHANGE_PHONE.COMPLETE"), 0);
								if (onSucceed != null) {
									onSucceed.call();
								}
							}
						}, true, true);
					}
				});
			}
		});
	}
}
