/*
 * Shows an AppDialog titled with the round code. Its createUI builds a RemoteDataListPanel for
 * HL_BET.LIST_SESSION_DETAIL, loads it straight away and adds it at 1000 by 560. The panel's
 * request carries its own fields before the base parameters.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * Lists the bets of one finished round, picked by its code from a history bead.
 */
public class ShowHighLowSessionDetailCallback implements Callback {
	private final byte type;
	private final String transCode;

	public ShowHighLowSessionDetailCallback(byte type, String transCode) {
		this.type = type;
		this.transCode = transCode;
	}

	@Override
	public void call() throws Exception {
		GU.showDialog(new AppDialog(GU.getString("HL_BET.LIST_SESSION_DETAIL") + " #" + transCode, true) {
			@Override
			protected void createUI(Table table) {
				RemoteDataPanel panel = new RemoteDataListPanel(new VisTable(), "HL_BET.LIST_SESSION_DETAIL") {
					@Override
					protected void fillRequestParameter(OutboundMessage request) throws Exception {
						// Type, currency and the round's code, then the base parameters.
						request.writeByte(type);
						// Always zero here.
						request.writeByte((byte) 0);
						request.writeAscii(transCode);
						super.fillRequestParameter(request);
					}
				};
				// createUI declares no checked exceptions, so a failed load goes to
				// GU.handleException and the panel is still added.
				try {
					panel.loadData();
				} catch (Exception e) {
					GU.handleException(e);
				}
				table.add(panel).size(1000, 560);
			}
		});
	}
}
