/*
 * Shows a withdraw-transaction history list with two stacked tab buttons that switch the query
 * target between "CARD_STORE" and "WALLET". The chosen target is kept in a field that the list
 * panel's request hook reads, together with the constructor's currency. Each search therefore sets
 * the target, resets the list and asks it to load again. The card-store tab is checked and
 * searched once during construction.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class WithdrawHistoryPanel extends VisTable {

	/**
	 * Read by fillRequestParameter when the request is built, so search must set it before calling
	 * loadData.
	 */
	private String target;
	private RemoteDataPanel contentPanel;

	public WithdrawHistoryPanel(int currency) {
		contentPanel = new RemoteDataListPanelEx(new VisTable(), "LIST_WITHDRAW_TRANS") {
			protected void fillRequestParameter(OutboundMessage message) throws Exception {
				// Write order is the target as ASCII, then the currency as one byte (only its low
				// 8 bits survive the cast), then the superclass's own parameters.
				message.writeAscii(WithdrawHistoryPanel.this.target);
				message.writeByte((byte) currency);
				super.fillRequestParameter(message);
			}
		};

		VisTable tabButtonPanel = new VisTable();

		// Both tab buttons share this one style, so the checked tab gets the green tab drawable
		// and white text while the other shows gray text.
		VisTextButton.VisTextButtonStyle tabButtonStyle = new VisTextButton.VisTextButtonStyle();
		tabButtonStyle.checked = GU.getDrawable("btn_tab_green");
		tabButtonStyle.font = GU.getFont("large");
		tabButtonStyle.fontColor = Color.GRAY;
		tabButtonStyle.checkedFontColor = Color.WHITE;


		final VisTextButton cardStoreBtn = new VisTextButton(GU.getString("WITHDRAW_HISTORY.CARD_STORE"), tabButtonStyle);
		VisTable wrapper = new VisTable();
		wrapper.background(GU.getDrawable("bg_tab"));
		wrapper.add(cardStoreBtn).size(200, 56);
		tabButtonPanel.add(wrapper).row();

		final VisTextButton walletBtn = new VisTextButton(GU.getString("WITHDRAW_HISTORY.WALLET"), tabButtonStyle);
		wrapper = new VisTable();
		wrapper.background(GU.getDrawable("bg_tab"));
		wrapper.add(walletBtn).size(200, 56);
		tabButtonPanel.add(wrapper).padTop(16).row();

		add(tabButtonPanel).pad(16);
		add(contentPanel).grow();

		GU.addClickCallback(cardStoreBtn, new Callback() {
			public void call() {
				// Tabs are not in a button group, so each click unchecks the other tab by hand
				// before searching.
				walletBtn.setChecked(false);
				cardStoreBtn.setChecked(true);
				search("CARD_STORE");
			}
		});

		GU.addClickCallback(walletBtn, new Callback() {
			public void call() {
				walletBtn.setChecked(true);
				cardStoreBtn.setChecked(false);
				search("WALLET");
			}
		});

		cardStoreBtn.setChecked(true);
		search("CARD_STORE");
	}

	private void search(String target) {
		this.target = target;
		// Reset comes first so rows from the previous target are not mixed with the new ones. Load
		// failures are passed to GU.handleException rather than thrown to the click handler.
		this.contentPanel.reset();
		try {
			this.contentPanel.loadData();
		} catch (Exception e) {
			GU.handleException(e);
		}
	}

	class RemoteDataListPanelEx extends RemoteDataListPanel {
		public RemoteDataListPanelEx(VisTable contentPanel, String action) {
			super(contentPanel, action);
		}

		@Override
		public void addHeaderRow() {
			super.addHeaderRow();
		}

		@Override
		public void addDataRow(Object[] data, int rowIndex) {
			super.addDataRow(data, rowIndex);
		}

		/**
		 * Row dates show hour:minute, then day/month and a two-digit year.
		 */
		@Override
		public String getDateFormat() {
			return "HH:mm - dd/MM/yy";
		}
	}
}
