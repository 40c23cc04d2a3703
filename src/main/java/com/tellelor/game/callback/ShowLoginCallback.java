/*
 * Opens the login-method selection dialog when called, with no request or check beforehand.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.SelectLoginMethodDialog;

public class ShowLoginCallback implements Callback {
    @Override
    public void call() throws Exception {
        GU.showDialog(new SelectLoginMethodDialog());
    }
}
