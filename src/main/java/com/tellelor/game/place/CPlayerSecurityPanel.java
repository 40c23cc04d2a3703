/*
 * Shows the player's phone status and the button that changes it. init asks the server for the
 * phone number and a verified flag, and layoutUI rebuilds the table from that reply. A verified
 * phone is shown with a change button; otherwise a centred, wrapped guide is shown with an
 * activate button. When either phone flow succeeds, the open profile dialog reloads its current
 * tab and this panel fetches its data again.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ActivatePhoneCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangePhoneCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class CPlayerSecurityPanel extends VisTable {

    public CPlayerSecurityPanel() throws Exception {
        init();
    }

    public void init() throws Exception {

        OutboundMessage msg = new OutboundMessage("PLAYER_PROFILE");
        msg.writeLong(GU.getCPlayer().getId());
        msg.writeByte((byte) -3); // get phone number
        msg.writeAscii("");
        
        GU.send(msg, new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) throws Exception {
                String phoneNumber = msg.readAscii();
                // Only a byte value of 1 counts as verified; any other value shows the activation
                // guide.
                boolean verified = msg.readByte() == 1;
                layoutUI(phoneNumber, verified);
            }
        }, true, true);
    }

    private void layoutUI(String phoneNumber, boolean verified) {
        // Clears old children, because init can run again after a phone change and would otherwise
        // stack a second layout.
        clearChildren();
        GU.getCPlayer();
        pad(16).defaults().space(16);

        if (verified) {

            // The verified text has its "$phoneNumber$" placeholder replaced by the number the
            // server returned.
            String text = StringUtil.replaceAll(getString("VERIFIED_PHONE_NUMBER"), "$phoneNumber$", phoneNumber);
            VisLabel label = new VisLabel(text, "m-medium");
            add(label).row();
        } else {
            String text = getString("GUIDE");
            VisLabel label = new VisLabel(text, "m-medium");

            label.setAlignment(Align.center);
            label.setWrap(true);
            add(label).growX().row();
        }

        // Runs after a successful activation or change. It reloads the open dialog's tab if one
        // exists, then re-fetches this panel's own data.
        Callback onSucceed = new Callback() {
            @Override
            public void call() throws Exception {

                CPlayerProfileTabbedDialog dialog = CPlayerProfileTabbedDialog.instance;
                if (null != dialog) {
                    dialog.reloadTab();
                }

                init();
            }
        };

        Button button;

        // The verified flag picks the action: change (which gets the current number) or activate.
        if (verified) {
            button = UI.createTextButton(getString("CHANGE"), "btn_green", new ChangePhoneCallback(onSucceed, phoneNumber));
        } else {
            button = UI.createTextButton(getString("ACTIVATE"), "btn_green", new ActivatePhoneCallback(onSucceed));
        }

        add(button).size(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT);
    }

    private static String getString(String key) {
        return GU.getString("CPLAYER_SECURITY." + key);
    }
}
