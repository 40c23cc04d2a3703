/*
 * Opens the monkey slot dialog, but sends anonymous players to the login dialog instead when the
 * app does not allow anonymous play.
 */
package com.tellelor.game.callback;

import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.place.MonkeySlotDialog;

public class ShowMonkeySlotCallback implements Callback {
    @Override
    public void call() throws Exception {
        App app = (App) GU.getApp();

        if (!App.allowAnonymousPlay && app.isLoggedInAnonymous()) {
            new ShowLoginCallback().call();
            return;
        }

        GU.showDialog(new MonkeySlotDialog());
    }
}
