/*
 * A package recharge panel that pays through a web page. The base class gets its package data
 * through getDataCommandCode and its text through getString. submit sends the chosen package code
 * and this channel code under "RECHARGE_BY_URL", then opens the URL from the reply in a web view.
 */
package com.tellelor.game.place;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;

public class UrlPackageRechargePanel extends AbstractPackageRechargePanel {
    private final String channelCode;

    public UrlPackageRechargePanel(String channelCode) throws Exception {
        this.channelCode = channelCode;
    }

    @Override
    public String getChannelCode() {
        return channelCode;
    }

    @Override
    public String getString(String key) {
        return GU.getString("RECHARGE_BY_URL." + key);
    }

    @Override
    public void submit(final PackageItem selectedPackage) throws Exception {
        OutboundMessage buyPackageMsg = new OutboundMessage("RECHARGE_BY_URL");
        buyPackageMsg.writeAscii(selectedPackage.code);
        buyPackageMsg.writeAscii(getChannelCode());

        GU.send(buyPackageMsg, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage inboundMessage, boolean success, String errorMsg) throws Exception {
                if (success) {
                    String url = inboundMessage.readLongAscii();
                    GU.openWebView(url);
                }

                return success;
            }
        }, true, true);
    }

    @Override
    public String getDataCommandCode() {
        return "GET_URL_RECHARGE_DATA";
    }
}
