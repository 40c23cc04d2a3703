/*
 * Shows a server-fetched ranking of VIP players for one period type, next to a column of buttons
 * that choose which period the ranking covers. The constructor builds the list panel first. It
 * then makes one button per child of the dictionary node for the period type, restores the last
 * chosen period from preferences, and loads the list. The list's request builder reads the field
 * period each time it loads. The button callbacks write that field, save it and reload, so the two
 * share it.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.dic.DicNode;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class TopVipPanel extends VisTable {
    private RemoteDataListPanel dataListPanel;
    public final byte periodType;
    private byte period;

    public TopVipPanel(final byte periodType) throws Exception {
        // The anonymous subclass reads periodType and the field period when each request is built,
        // not when the panel is made, so a period chosen later goes into the next load.
        dataListPanel = new RemoteDataListPanel(new VisTable(), "TOP_VIP_PLAYER") {
            @Override
            protected void fillRequestParameter(OutboundMessage requestMsg) throws Exception {
                // These two bytes are written before the parameters the base class adds, so they
                // come first in the request.
                requestMsg.writeByte(periodType);
                requestMsg.writeByte(period);
                super.fillRequestParameter(requestMsg);
            }

            @Override
            protected void addIndexCell(Object[] dataRow, int rowIndex) {
                // rowIndex is zero-based: rows 0, 1 and 2 get the images rank_1 to rank_3, and row
                // 3 gets the text label "4".
                final Label.LabelStyle cellLabelStyle = getCellLabelStyle(dataRow, rowIndex, null, -1);

                // the first three ranks are shown as images
                if (rowIndex < 3) {
                    VisTable cellContent = new VisTable();
                    // The image sits in a table with the label style's background, so the rank
                    // cell keeps the background the text cells in that row use.
                    cellContent.background(cellLabelStyle.background);

                    VisImage rankImage = new VisImage("rank_" + (rowIndex + 1));
                    cellContent.add(rankImage);
                    contentTable.add(cellContent).fill();
                } else {
                    String indexStr = String.valueOf(rowIndex + 1);
                    VisLabel indexLabel = new VisLabel(indexStr, cellLabelStyle);
                    indexLabel.setAlignment(Align.center);
                    contentTable.add(indexLabel).fill();
                }
            }
        };

        this.periodType = periodType;

        // Holds the saved node name of the last chosen period, or null if none was saved; it is
        // compared with each node name below.
        final String lastPeriod = App.getPref("TOP_VIP_PLAYER", "period");

        ButtonGroup<Button> buttonGroup = new ButtonGroup<>();
        VisTable periodTypePart = new VisTable();
        periodTypePart.defaults().space(16);

        // The style is a copy of the skin's btn_green style, so setting checked and up here does
        // not change the shared skin style.
        VisTextButton.VisTextButtonStyle buttonStyle = new VisTextButton.VisTextButtonStyle(
                VisUI.getSkin().get("btn_green", VisTextButton.VisTextButtonStyle.class));
        buttonStyle.checked = GU.getDrawable("btn_yellow");
        buttonStyle.up = GU.getDrawable("btn_green");

        App app = (App) GU.getApp();
        // For example, period type 2 reads "TOP_PLAYER.TOP_VIP.2". Each child's node name is
        // parsed as the period byte and its value becomes the button text.
        DicNode typeNode = app.dic.getChild("TOP_PLAYER.TOP_VIP." + periodType);

        for (DicNode periodNode : typeNode.getChildList()) {
            // A node name that does not parse as a byte throws NumberFormatException out of the
            // constructor.
            final byte period = Byte.valueOf(periodNode.getNodeName());
            String buttonText = periodNode.getValue();
            VisTextButton periodButton = new VisTextButton(buttonText, buttonStyle);

            GU.addClickCallback(periodButton, new Callback() {
                @Override
                public void call() throws Exception {
                    // Clicking the period that is already selected does nothing, so the list is
                    // not reloaded.
                    if (TopVipPanel.this.period == period) {
                        return;
                    }

                    TopVipPanel.this.period = period;
                    App.savePref("TOP_VIP_PLAYER", "period", String.valueOf(period));
                    dataListPanel.loadData();
                }
            });

            periodTypePart.add(periodButton).size(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT).row();
            // A libgdx ButtonGroup by default allows exactly one checked button, so the first
            // button added is checked automatically, and checking a later one unchecks it.
            buttonGroup.add(periodButton);

            if (lastPeriod != null && lastPeriod.equals(periodNode.getNodeName())) {
                periodButton.setChecked(true);
            }
            // period ends as the last checked button's value. With saved "2" and nodes 1, 2, 3:
            // button 1 is checked on add (period=1), then button 2 is checked (period=2), and
            // button 3 stays unchecked. With nothing saved, period stays at the first node.
            if (periodButton.isChecked()) this.period = period;
        }

        defaults().space(16);
        add(periodTypePart).bottom();
        add(dataListPanel).grow();
        // The first load uses the period restored above.
        dataListPanel.loadData();
    }
}
