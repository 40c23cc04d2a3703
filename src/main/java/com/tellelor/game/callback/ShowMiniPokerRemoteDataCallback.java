/*
 * Opens a dialog, titled after the given mini poker command, that lists that command's server data
 * in a remote list panel. Each panel request starts with the parent dialog's currency. Any column
 * coded CARDS is drawn as card images instead of text, using the parent dialog's card symbols.
 * Loading starts while the dialog's UI is built; a load failure goes to the global exception
 * handler, and the panel is still added.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.MiniPokerDialog;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTable;

public class ShowMiniPokerRemoteDataCallback implements Callback {
    private final MiniPokerDialog dialog;
    /**
     * Command suffix used both for the title key and for the panel's data key.
     */
    private final String command;

    public ShowMiniPokerRemoteDataCallback(MiniPokerDialog dialog, String command) {
        this.dialog = dialog;
        this.command = command;
    }

    @Override
    public void call() throws Exception {
        AppDialog dlg = new AppDialog(GU.getString("MINI_POKER." + command), true) {
            @Override
            protected void createUI(Table content) {
                RemoteDataPanel panel = new RemoteDataListPanel(new VisTable(), "MINI_POKER." + command) {
                    @Override
                    protected void fillRequestParameter(OutboundMessage msg) throws Exception {
                        // The currency byte is written before the base parameters, so it comes
                        // first in the request.
                        msg.writeByte((byte) dialog.getCurrency());
                        super.fillRequestParameter(msg);
                    }

                    @Override
                    protected Cell addDataCell(Object[] row,
                                               int rowIndex,
                                               int colIndex,
                                               RemoteDataPanel.Column col,
                                               String text,
                                               int align) {
                        // For CARDS, the cell text is a hex string of server card ids. It is
                        // turned into bytes, converted to client ids and shown as one image per
                        // card, so a text of four hex digits gives two cards.
                        if (col.code.equals("CARDS")) {
                            Label.LabelStyle style = getCellLabelStyle(row, rowIndex, col, colIndex);
                            Cell cell;
                            Table cardsTb = new VisTable();

                            cardsTb.defaults().space(4);
                            // The background from the row's label style keeps the cards cell in
                            // line with the text cells of that row.
                            cardsTb.background(style.background);

                            byte[] ids = CardUtil.svrIdsToIds(StringUtil.hexStringToByteArray(text));
                            for (byte id : ids) {
                                cardsTb.add(new VisImage(dialog.cardSymbols[id])).size(40, 48);
                            }

                            cell = contentTable.add(cardsTb);
                            // The base panel's column formatting is applied, so the custom cell
                            // lines up with the other cells in its column.
                            formatCell(cell, colIndex, col);

                            return cell;
                        }
                        else {
                            return super.addDataCell(row, rowIndex, colIndex, col, text, align);
                        }
                    }
                };

                // A failed load is reported but does not stop the dialog from opening.
                try {
                    panel.loadData();
                }
                catch (Exception e) {
                    GU.handleException(e);
                }

                content.add(panel).size(1000, 560);
            }
        };

        GU.showDialog(dlg);
    }
}
