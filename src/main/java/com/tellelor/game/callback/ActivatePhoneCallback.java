/*
 * Chains two asynchronous steps: the PhoneVerifier collects an SMS token with no preset number,
 * then an ACTIVATE_PHONE request carries that token to the server. Only the server's response
 * marks the local player verified, shows the alert and runs onSucceed.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;

/**
 * Verifies a phone number the player enters by SMS, then makes it the account's verified phone.
 */
public class ActivatePhoneCallback implements Callback {
	/**
	 * May be null; then nothing runs after the success alert.
	 */
	private final Callback onSucceed;

	public ActivatePhoneCallback(Callback onSucceed) {
		this.onSucceed = onSucceed;
	}

	@Override
	public void call() throws Exception {
		GU.getApp().getPhoneVerifier().verify(GU.getString("CPLAYER_SECURITY.GUIDE"), null, new ArgCallback<String>() {
			@Override
			public void call(String token) throws Exception {
				// A cancelled verification ends here without contacting the server.
				if (token == null || token.isEmpty()) {
					return;
				}
				OutboundMessage request = new OutboundMessage("ACTIVATE_PHONE");
				request.writeLongAscii(token);
				GU.send(request, new ResponseProcessor() {
					@Override
					public void process(InboundMessage response) throws Exception {
						GU.getCPlayer().setVerified(true);
						GU.alert(GU.getString("ACTIVATE_PHONE.COMPLETE"), 0);
						if (onSucceed != null) {
							onSucceed.call();
						}
					}
				}, true, true);
			}
		});
	}
}
