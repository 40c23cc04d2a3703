package com.tellelor.game.callback;

/**
 * Opens the market at its TRANSFER tab; the transfer panel takes the next path item as its
 * recipient.
 */
public class TransferCallback implements Callback {
	private final String recipientName;

	public TransferCallback(Long recipientId, String recipientName) {
		this.recipientName = recipientName;
	}

	@Override
	public void call() throws Exception {
		new ShowMarketCallback(new String[]{"TRANSFER", recipientName}).call();
	}
}
