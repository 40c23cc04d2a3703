/*
 * Builds a panel from a dictionary config plus arguments and shows it in a dialog, choosing the
 * dialog type from the panel's class and the config.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.TabbedDialog;
import com.tellelor.game.ui.TabbedPanel;

public class ShowDynamicDialogCallback implements Callback {
    private final DicNode config;
    private final String[] args;

    public ShowDynamicDialogCallback(DicNode config, String[] args) {
        this.config = config;
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        Actor actor = GU.createDynamicPanel(config, args, 0);
        // A tabbed dialog is used only when the panel is a TabbedPanel and the config has an
        // "Exclusive" child. In every other case a plain dialog titled with the localized "Name"
        // entry is used.
        GU.showDialog(actor instanceof TabbedPanel && config.getChild("Exclusive")!=null ? new TabbedDialog(){
            @Override
            protected void createUI(Table table) {
                super.createUI(table);
                contentCell.size(1000, 540);
                showPanel((TabbedPanel) actor);
            }
        } : new AppDialog(GU.getString(config.getString("Name")), false) {
            @Override
            protected void createUI(Table table) {
                table.add(actor).size(1000, 560);
                // In the plain dialog the tabbed panel is not handed to a dialog, so it must be
                // shown here with no tab named.
                if (actor instanceof TabbedPanel) {
                    ((TabbedPanel) actor).show(null);
                }
            }
        });
    }
}
