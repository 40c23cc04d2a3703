package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;

/**
 * Shares a recorded match. SHARE_MATCH: long transId, ascii gameId; reply: ascii url, the share
 * page for the match, opened in the browser.
 */
public class ShareMatchCallback implements Callback {
	private final long transId;
	private final String gameId;

	public ShareMatchCallback(long transId, String gameId) {
		this.transId = transId;
		this.gameId = gameId;
	}

	@Override
	public void call() throws Exception {
		OutboundMessage request = new OutboundMessage("SHARE_MATCH");
		request.writeLong(transId);
		request.writeAscii(gameId);
		GU.send(request, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				GU.openWebView(response.readAscii());
			}
		}, true, true);
	}
}
