/*
 * Package recharge through the WEILUY channel: submit sends only the package code, and a
 * successful reply's long ASCII string is opened in a web view.
 */
package com.tellelor.game.place;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;

public class RechargeByWeiLuyPanel extends AbstractPackageRechargePanel {

	public RechargeByWeiLuyPanel() throws Exception {
	}

	@Override
	public String getString(String key) {
		return GU.getString("RECHARGE_BY_WEILUY." + key);
	}

	@Override
	public void submit(PackageItem item) throws Exception {
		OutboundMessage writer = new OutboundMessage("RECHARGE_BY_WEILUY");
		writer.writeAscii(item.code);
		GU.send(writer, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage reader, boolean success, String message) throws Exception {
				if (success) {
					String transactionId = reader.readLongAscii();
					GU.openWebView(transactionId);
				}
				// The success flag is returned unchanged; the web view opens only when it is true.
				return success;
			}
		}, true, true);
	}

	@Override
	public String getChannelCode() {
		return "WEILUY";
	}

	@Override
	public String getDataCommandCode() {
		return "GET_WEILUY_RECHARGE_DATA";
	}
}
