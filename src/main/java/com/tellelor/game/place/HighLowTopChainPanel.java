/*
 * Ranking panel for the high-low top chain: a column of period buttons built from dictionary
 * entries, next to a remote list. The list request carries game type, currency, result, period
 * type and the selected period. Clicking a different period saves it in preferences and reloads
 * the list, and a saved period is restored while the panel is built. A separate request fetches
 * the current chain length and value for the label above the buttons, and the list is first loaded
 * at the end of the constructor.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.dic.DicNode;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class HighLowTopChainPanel extends VisTable {

    private RemoteDataListPanel dataListPanel;
    /**
     * Starts at 0 or the saved period and changes when a period button is clicked.
     */
    private byte period = 0;
    /**
     * Fixed for the panel's lifetime and sent with requests; periodType also selects the
     * dictionary node that supplies the period buttons.
     */
    private final byte gameType;
    private final byte currency;
    private final byte result;
    private final byte periodType;

    public HighLowTopChainPanel(final byte gameType, final byte currency, final byte result, final byte periodType) throws Exception {
        this.gameType = gameType;
        this.currency = currency;
        this.result = result;
        this.periodType = periodType;

        dataListPanel = new RemoteDataListPanel(new VisTable(), "HL_BET.TOP_CHAIN") {

            @Override
            protected void fillRequestParameter(OutboundMessage message) throws Exception {
                message.writeByte(gameType);
                message.writeByte(currency);
                message.writeByte(result);
                message.writeByte(periodType);
                // These five bytes go before the base parameters in this order, and period is read
                // at each request, so a reload uses the latest click.
                message.writeByte(period);
                super.fillRequestParameter(message);
            }

            @Override
            protected Cell addDataCell(Object[] rows, int rowIndex, int columnIndex, RemoteDataPanel.Column column, String data, int align) {
                // the top three ranks are shown as images
                if (columnIndex == 0) {
                    // Only the row background is taken from this style, for the table behind the
                    // rank image.
                    Label.LabelStyle textStyle = getCellLabelStyle(rows, rowIndex, null, -1);
                    int rank = StringUtil.parseInt(data);
                    // A rank below 3 is shown as an image named from the raw text, so "1" becomes
                    // "rank_1"; ranks of 3 or more fall through to text.
                    if (rank < 3) {
                        Table rankedCell = new VisTable().background(textStyle.background);
                        rankedCell.add(new VisImage("rank_" + data));
                        Cell cell = contentTable.add(rankedCell);
                        formatCell(cell, columnIndex, column);
                        return cell;
                    }
                }

                // highlight the current player's row
                if (GU.getCPlayer().getFullName().equals(rows[1])) {
                    // A row matches when its second value equals the player's full name. The style
                    // is copied so that the large yellow font applied to that row's cells does not
                    // alter the style shared with other rows.
                    Label.LabelStyle textStyle = new Label.LabelStyle(getCellLabelStyle(rows, rowIndex, column, columnIndex));
                    textStyle.font = GU.getFont("large");
                    textStyle.fontColor = new Color(0xFFFF00FF);
                    VisLabel cellLabel = new VisLabel(data, textStyle);
                    cellLabel.setAlignment(align);
                    Cell cell = contentTable.add(cellLabel);
                    formatCell(cell, columnIndex, column);
                    return cell;
                }

                return super.addDataCell(rows, rowIndex, columnIndex, column, data, align);
            }
        };

        // Null when no period has been saved yet.
        final String previousPeriod = App.getPref("HL_BET.TOP_CHAIN", "period");

        ButtonGroup periodButtonGroup = new ButtonGroup();
        Table periodTable = new VisTable();
        periodTable.defaults().space(8);

        periodTable.add(new VisImage("hl_bet_cup")).pad(-72, -24, 0, -32).row();
        final Label currentChainLabel = new VisLabel("", "m-small");
        currentChainLabel.setAlignment(Align.center);
        currentChainLabel.setWrap(true);
        periodTable.add(currentChainLabel).height(36).fill().row();

        VisTextButton.VisTextButtonStyle periodButtonStyle = new VisTextButton.VisTextButtonStyle(VisUI.getSkin().get("btn_green", VisTextButton.VisTextButtonStyle.class));
        periodButtonStyle.checked = GU.getDrawable("btn_yellow");
        periodButtonStyle.up = GU.getDrawable("btn_green");

        for (DicNode periodNode : GU.getApp().dic.getChild("HL_BET.TOP_CHAIN." + periodType).getChildList()) {
            // The child node name is the period number and its value the button caption; this
            // local shadows the field, so the callback reaches the field through
            // HighLowTopChainPanel.this.
            final byte period = Byte.valueOf(periodNode.getNodeName());
            String name = periodNode.getValue();
            VisTextButton periodButton = new VisTextButton(name, periodButtonStyle);

            GU.addClickCallback(periodButton, new Callback() {
                @Override
                public void call() throws Exception {
                    // Clicking the period that is already selected sends no request.
                    if (HighLowTopChainPanel.this.period == period) {
                        return;
                    }

                    HighLowTopChainPanel.this.period = period;
                    // Saved before the reload, so the next panel that is built starts on this
                    // period.
                    App.savePref("HL_BET.TOP_CHAIN", "period", String.valueOf(period));
                    dataListPanel.loadData();
                }
            });

            periodTable.add(periodButton).size(UI.CONTROL_WIDTH, UI.CONTROL_HEIGHT).row();
            periodButtonGroup.add(periodButton);

            // The saved period is checked and loaded.
            if (previousPeriod != null && previousPeriod.equals(periodNode.getNodeName())) {
                periodButton.setChecked(true);
                // Only the field is set here; the list request for it is sent by the loadData call
                // at the end of the constructor.
                this.period = period;
            }
        }

        defaults().space(16);
        add(periodTable).bottom();
        add(dataListPanel).grow();

        OutboundMessage message = new OutboundMessage("HL_BET.CURRENT_CHAIN");
        message.writeByte(gameType);
        message.writeByte(currency);
        message.writeByte(result);

        // This request carries game type, currency and result but no period; the reply is a short
        // length and a long value that fill the $length$ and $value$ placeholders.
        GU.send(message, new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                short length = message.readShort();
                long value = message.readLong();
                String title = GU.getString("HL_BET.CURRENT_CHAIN");
                title = StringUtil.replaceAll(title, "$length$", String.valueOf(length));
                title = StringUtil.replaceAll(title, "$value$", String.valueOf(StringUtil.formatLongMoney(value)));
                currentChainLabel.setText(title);
            }
        }, false, true);

        // Runs after any saved period has been restored, so the first list matches the checked
        // button.
        dataListPanel.loadData();
    }
}
