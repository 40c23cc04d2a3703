/*
 * Opens a popup listing server data for one slot command. The title is a localized string keyed by
 * "SLOT." plus the command, and the list panel's request name is the slot's upper-case code joined
 * to the command by a dot. The anonymous RemoteDataListPanel subclass adds currency and bet amount
 * to the request. It lets the slot panel override header and cell styles and adjust rows before
 * the default rendering. Data is loaded while the dialog's UI is being built.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.tellelor.game.GU;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisTable;

public class ShowSlotRemoteDataCallback implements Callback {
    private final SlotPanel slotPanel;
    /**
     * Command suffix used for both the dialog title key and the request name.
     */
    private final String command;

    public ShowSlotRemoteDataCallback(SlotPanel slotPanel, String command) {
        this.slotPanel = slotPanel;
        this.command = command;
    }

    @Override
    public void call() throws Exception {
        Window.WindowStyle windowStyle = slotPanel.createPopupDialogStyle();

        AppDialog dialog = new AppDialog(GU.getString("SLOT." + command).toUpperCase(), windowStyle) {
            @Override
            protected void createUI(Table root) {
                // For example, code ABC and command X give the request name ABC.X.
                String commandName = slotPanel.getUpperCaseCode() + "." + command;
                RemoteDataPanel tablePanel = new RemoteDataListPanel(new VisTable(), commandName) {
                    @Override
                    protected void fillRequestParameter(OutboundMessage writer) throws Exception {
                        // The currency byte and then the bet int are written before the base
                        // parameters, so the request starts with them in that order.
                        writer.writeByte((byte) slotPanel.getCurrency());
                        writer.writeInt(slotPanel.getBetAmount());
                        super.fillRequestParameter(writer);
                    }

                    @Override
                    public Label.LabelStyle createHeaderLabelStyle() {
                        // A null style from the slot panel means no override, and the base panel's
                        // default is used; cell styles below follow the same rule.
                        Label.LabelStyle headerLabelStyle = slotPanel.createHeaderLabelStyle();
                        if (headerLabelStyle != null) {
                            return headerLabelStyle;
                        }
                        return super.createHeaderLabelStyle();
                    }

                    @Override
                    public Label.LabelStyle createCellLabelStyle(Object[] rowData, int rowIndex, RemoteDataPanel.Column col, int colIndex) {
                        Label.LabelStyle cellLabelStyle = slotPanel.createCellLabelStyle(rowData, rowIndex, col, colIndex);
                        if (cellLabelStyle != null) {
                            return cellLabelStyle;
                        }
                        return super.createCellLabelStyle(rowData, rowIndex, col, colIndex);
                    }

                    @Override
                    public void addHeaderRow() {
                        // Slot panel hooks run before the base class adds the header or each data
                        // row, so they can adjust the panel first.
                        slotPanel.prepareHeaderRow(this);
                        super.addHeaderRow();
                    }

                    @Override
                    public void addDataRow(Object[] rowData, int rowIndex) {
                        slotPanel.prepareDataRow(this, rowData, rowIndex);
                        super.addDataRow(rowData, rowIndex);
                    }
                };
                // Slot-specific setup runs before loadData so that it applies to the first load.
                slotPanel.prepareDataPanel(tablePanel);
                try {
                    // A load failure goes to GU.handleException instead of propagating, so the
                    // panel is still added and the dialog is still shown.
                    tablePanel.loadData();
                } catch (Exception e) {
                    GU.handleException(e);
                }

                root.add(tablePanel).grow();
            }
        };

        slotPanel.formatPopupDialog(dialog);
        GU.showDialog(dialog);
    }
}
