/*
 * Shows the event dialog for a high-low bet type as a two-level tabbed panel. The win-chain and
 * lose-chain tabs each hold day, week and month sub-tabs that load ranking panels. The rule tab
 * shows a guide text fetched by the bet type. Tab content is built on demand through
 * createTabPanel, and the panel is shown once the dialog's UI exists.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.place.HighLowTopChainPanel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.TabbedPanel;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowHighLowEventCallback implements Callback {

    private HighLowBetDialog dialog;

    public ShowHighLowEventCallback(HighLowBetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void call() throws Exception {
        final TabbedPanel mainPanel = new TabbedPanel("HL_BET_EVENT", "RULE", "RULE", Align.top) {
            @Override
            public String[] getTabNames() {
                // The order here is the order of the top-level tabs.
                return new String[]{"WIN_CHAIN", "LOSE_CHAIN", "RULE"};
            }

            @Override
            public Actor createTabPanel(final String parentTabName) {
                switch (parentTabName) {
                    case "WIN_CHAIN":
                    // This case falls through, so both chain tabs build the same nested panel and
                    // differ only in the direction passed down.
                    case "LOSE_CHAIN":
                        return new TabbedPanel("HL_BET_EVENT", "WEEK", "WEEK", Align.bottom) {
                            @Override
                            public String[] getTabNames() {
                                return new String[]{ "DAY", "WEEK", "MONTH"};
                            }

                            @Override
                            public Actor createTabPanel(String tabName) throws Exception {
                                // Maps the sub-tab to a period code: DAY gives 1, WEEK gives 2,
                                // and MONTH or any other name gives 3.
                                byte period;
                                switch (tabName) {
                                    case "DAY":
                                        period = 1;
                                        break;
                                    case "WEEK":
                                        period = 2;
                                        break;
                                    default:
                                        period = 3;
                                        break;
                                }
                                // The currency is cast to a byte. The direction is 1 for WIN_CHAIN
                                // and -1 for LOSE_CHAIN.
                                return new HighLowTopChainPanel(dialog.getType(), (byte)dialog.getCurrency(),
                                        parentTabName.equals("WIN_CHAIN") ? (byte) 1 : -1, period);
                            }
                        };
                    // Handles RULE and any other unrecognised tab name.
                    default:{
                        final Label label = new VisLabel();
                        label.setWrap(true);
                        try {
                            // The label is returned empty and gets its text later, when the guide
                            // for "hl_bet_event_" plus the type arrives.
                            App.retrieveGameGuide("hl_bet_event_"+dialog.getType(), new ArgCallback<String>() {
                                @Override
                                public void call(String text) {
                                    label.setText(text);
                                }
                            });
                        } catch (Exception e) {
                            // A failed request is only reported, so the tab still gets its empty
                            // label.
                            GU.handleException(e);
                        }
                        Table table = new Table();
                        table.add(new ScrollPane(label)).growX().expandY().top();
                        return table;
                    }
                }
            }
        };
        GU.showDialog(new AppDialog(GU.getString("HL_BET_EVENT.TITLE."+ dialog.getType()), false) {
            @Override
            protected void createUI(Table table) {
                table.add(mainPanel).size(1000, 560);
                // The panel is shown here, after it has been added to the dialog table.
                mainPanel.show(null);
            }
        });
    }
}
