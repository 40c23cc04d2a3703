/*
 * Fetches the text guide for a game by its name and shows it in a scrollable, word-wrapped dialog.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowGuideCallback implements Callback {

    String gameName;

    public ShowGuideCallback(String gameName) {
        this.gameName = gameName;
    }

    @Override
    public void call() throws Exception {
        // The guide arrives through a callback, so the dialog is built only once the text is
        // available, not when call() runs.
        App.retrieveGameGuide(gameName, new ArgCallback<String>() {
            @Override
            public void call(final String content) {
                GU.showDialog(new AppDialog(GU.getString("SHOW_GAME_GUIDE"), true) {
                    @Override
                    protected void createUI(Table table) {
                        VisLabel label = new VisLabel();
                        label.setWrap(true);
                        label.setText(content);
                        // A wrapped label needs a fixed width to flow its text. The scroll pane's
                        // 1000x560 size gives it that width and scrolls any text that overflows.
                        table.add(new ScrollPane(label)).size(1000, 560);
                    }
                });
            }
        });
    }
}
