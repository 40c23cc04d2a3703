/*
 * Shows a server-loaded ranking list for a high-low bet command, with one dialog per command and
 * bet type. The title key and the panel's request key are both built from the command, and the
 * panel loads its rows as soon as it is created.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class ShowHighLowRemoteDataCallback implements Callback {
    private final HighLowBetDialog dialog;
    private final String command;

    public ShowHighLowRemoteDataCallback(HighLowBetDialog dialog, String command) {
        this.dialog = dialog;
        this.command = command;
    }

    @Override
    public void call() throws Exception {
        // The title key combines the command and the type, for example "HL_BET.<command>.<type>".
        GU.showDialog(new AppDialog(GU.getString("HL_BET." + command + "." + dialog.getType()), true) {
            @Override
            protected void createUI(Table table) {
                RemoteDataPanel panel = new RemoteDataListPanel(new VisTable(), "HL_BET." + command) {
                    @Override
                    protected void fillRequestParameter(OutboundMessage request) throws Exception {
                        // The type and a zero byte are written before the superclass's own
                        // parameters, so they come first in the request.
                        request.writeByte(dialog.getType());
                        request.writeByte((byte)0);
                        super.fillRequestParameter(request);
                    }

                    @Override
                    protected void addIndexCell(Object[] row, int rowIndex) {
                        // Takes the background from the row's normal cell style, so the rank cell
                        // matches the rest of its row.
                        final Label.LabelStyle style = getCellLabelStyle(row, rowIndex, null, -1);
                        // The first three rows show medal images instead of numbers. Row 0 uses
                        // "rank_1", and row 3 shows the label "4".
                        if (rowIndex < 3) {
                            Table imgTable = new VisTable();
                            imgTable.background(style.background);
                            imgTable.add(new VisImage("rank_" + (rowIndex + 1)));
                            contentTable.add(imgTable).fill();
                        } else {
                            VisLabel lb = new VisLabel("" + (rowIndex + 1), style);
                            lb.setAlignment(Align.center);
                            contentTable.add(lb).fill();
                        }
                    }
                };
                // A load failure is only reported, and the empty panel is still added to the
                // dialog.
                try {
                    panel.loadData();
                } catch (Exception e) {
                    GU.handleException(e);
                }
                table.add(panel).size(1000, 610);
            }
        });
    }
}
