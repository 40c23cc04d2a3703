/*
 * Lists the player's account transactions in one currency, fetched with LIST_ACCOUNT_TRANS, with
 * times shown as hour:minute - day/month/year.
 */
package com.tellelor.game.place;

import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * The player's account transactions in one currency (0 chip, 1 star).
 */
public class AccountHistoryPanel extends RemoteDataListPanel {
	private final int currency;

	public AccountHistoryPanel(int currency) throws Exception {
		super(new VisTable(), "LIST_ACCOUNT_TRANS");
		// Assigned before loadData, because fillRequestParameter reads it when the request is
		// built.
		this.currency = currency;
		loadData();
	}

	@Override
	protected void fillRequestParameter(OutboundMessage message) throws Exception {
		// The currency byte goes ahead of whatever fields the base class adds.
		message.writeByte((byte) currency);
		super.fillRequestParameter(message);
	}

	@Override
	public String getDateFormat() {
		return "HH:mm - dd/MM/yy";
	}
}
