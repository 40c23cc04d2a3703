/*
 * Shown after the connection is lost: a title with a reconnect button and a login button, each
 * firing its own callback, placed around the client centre. createUI removes the chat and menu
 * buttons the parent Place provides, so super.createUI must run first.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ReconnectCallback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.kotcrab.vis.ui.widget.VisLabel;

public class Gate extends Place {

    private Button loginButton;
    private Button reconnectButton;
    private Label titleLabel;

    public Gate(Place parent) {
        super("Gate", parent);
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();

        titleLabel = new VisLabel(GU.getString("CONNECTION_INTERRUPTED"), "large");
        reconnectButton = UI.createTextButton(GU.getString("RECONNECT"), "btn_green", new ReconnectCallback());
        loginButton = UI.createTextButton(GU.getString("LOGIN"), "btn_yellow", new ShowLoginCallback());

        getUI().addActor(titleLabel);
        getUI().addActor(reconnectButton);
        getUI().addActor(loginButton);

        // Both buttons get the same width so they line up under the centred title.
        reconnectButton.setWidth(240);
        loginButton.setWidth(240);

        chatButton.remove();
        menuButton.remove();
    }

    @Override
    public void layoutUI(boolean initialize) {
        // Each widget is centred on a point at the horizontal centre: the title 64 pixels above
        // the vertical centre, reconnect 32 below it and login 128 below it.
        titleLabel.setPosition(GU.clientHW(), GU.clientHH() + 64, Align.center);
        reconnectButton.setPosition(GU.clientHW(), GU.clientHH() - 32, Align.center);
        loginButton.setPosition(GU.clientHW(), GU.clientHH() - 128, Align.center);
    }

    @Override
    public byte getChatChannel() {
        return 1;
    }
}
