/*
 * Fetches the instruction text for the given high-low bet type and shows it in a scrollable
 * dialog.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowHighLowHelpCallback implements Callback{

    private HighLowBetDialog dialog;

    public ShowHighLowHelpCallback(HighLowBetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void call() throws Exception {
        // The guide key is "hl_bet_" plus the dialog's type. The dialog is created only in the
        // callback, once the text has been returned.
        App.retrieveGameGuide("hl_bet_" + dialog.getType(), new ArgCallback<String>() {
            @Override
            public void call(final String content) {
                GU.showDialog(new AppDialog(GU.getString("INSTRUCTION"), true) {
                    @Override
                    protected void createUI(Table table) {
                        VisLabel label = new VisLabel();
                        label.setWrap(true);
                        label.setText(content);
                        // The fixed size gives the wrapped label a width to flow into and lets the
                        // scroll pane handle long text.
                        table.add(new ScrollPane(label)).size(1000, 560);
                    }
                });
            }
        });
    }
}
