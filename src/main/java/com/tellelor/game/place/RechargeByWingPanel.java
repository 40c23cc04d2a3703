/*
 * Package recharge through the WING channel: submit sends only the package code, and a successful
 * reply's long ASCII string is opened in a web view.
 */
package com.tellelor.game.place;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;

public class RechargeByWingPanel extends AbstractPackageRechargePanel {

	public RechargeByWingPanel() throws Exception {
	}

	@Override
	public String getString(String key) {
		return GU.getString("RECHARGE_BY_WING." + key);
	}

	@Override
	public void submit(PackageItem item) throws Exception {
		OutboundMessage writer = new OutboundMessage("RECHARGE_BY_WING");
		writer.writeAscii(item.code);
		GU.send(writer, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage reader, boolean success, String message) throws Exception {
				if (success) {
					String disburseUrl = reader.readLongAscii();
					GU.openWebView(disburseUrl);
				}
				// The success flag is returned unchanged; the web view opens only when it is true.
				return success;
			}
		}, true, true);
	}

	@Override
	public String getChannelCode() {
		return "WING";
	}

	@Override
	public String getDataCommandCode() {
		return "GET_WING_RECHARGE_DATA";
	}
}
