/*
 * Builds the help dialog for a 5x3 slot: a pay table listing, for each symbol, the payouts that
 * need it and what they award. The slot panel supplies the payouts, symbol drawables, currency,
 * code and bet index, and the dialog's createUI override lays them out. Symbol 0 gets one large
 * table, then symbols 1 to 6 get smaller tables stacked two per column. Each payout row shows the
 * required count and the prize, with an icon picked by prize type. The panel styles the dialog, GU
 * shows it, and the same dialog is returned.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.tellelor.game.GU;
import com.tellelor.game.core.slot.Payout;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.List;

public class ShowSlot5x3HelpCallback extends ShowSlotHelpCallback {
    /**
     * Background drawable given to every payout table: the large one for symbol 0 and the six
     * small ones.
     */
    private Drawable rewardBackground;

    public ShowSlot5x3HelpCallback(SlotPanel slotPanel, Drawable rewardBackground) {
        super(slotPanel);
        this.rewardBackground = rewardBackground;
    }

    @Override
    public AppDialog createHelpDialog(String helpText) {
        // The style comes from the slot panel so the popup matches it; formatPopupDialog applies
        // the rest of the panel's formatting after construction.
        Window.WindowStyle windowStyle = slotPanel.createPopupDialogStyle();

        AppDialog dialog = new AppDialog(GU.getString("SLOT.INSTRUCTION"), windowStyle) {
            @Override
            protected void createUI(Table root) {
                root.defaults().space(16);
                List<Payout> payouts = slotPanel.getPayouts();
                Drawable[] symbolDrawables = slotPanel.symbols;
                // Icon names are built from panel state (currency, slot code, current bet amount
                // index), so the chest icon shown follows the bet level.
                Drawable currencyIcon = GU.getDrawable("ic_currency_" + slotPanel.getCurrency());
                Drawable spinIcon = GU.getDrawable(slotPanel.getCode() + "_btn_spin");
                Drawable chestIcon = GU.getDrawable("chest@" + slotPanel.getBetAmountIndex());

                // Two styles share the large font; the second adds the highlight colour 0xffc000ff
                // (RGBA8888) used for prize values.
                Label.LabelStyle normalLabelStyle = new Label.LabelStyle();
                normalLabelStyle.font = GU.getFont("large");

                Label.LabelStyle centerLabelStyle = new Label.LabelStyle();
                centerLabelStyle.font = GU.getFont("large");
                centerLabelStyle.fontColor = new Color(0xffc000ff);

                Table swTable = new VisTable();
                {
                    swTable.defaults().space(4);
                    // Bottom alignment lines this table up with the column groups added to the
                    // same root row below.
                    root.add(swTable).bottom();

                    swTable.setBackground(rewardBackground);

                    // Symbol 0 gets its own table: a full-size image header spanning both columns,
                    // then one row per payout that involves it.
                    Drawable sw = symbolDrawables[0];
                    swTable.add(new VisImage(sw)).colspan(2).row();

                    for (Payout payout: payouts) {
                        // The (byte) cast makes the key box to Byte; a null result means the
                        // payout does not use this symbol, so it is skipped.
                        Byte countEntry = payout.countByType.get((byte) 0);
                        if (countEntry == null) {
                            continue;
                        }

                        // A 60% copy of the symbol sits beside each count and prize, so a 100x80
                        // drawable is drawn at 60x48.
                        swTable.add(new VisImage(sw)).size(sw.getMinWidth() * 0.6f, sw.getMinHeight() * 0.6f);

                        // prize type 0 is a multiplier, shown with an "x" prefix
                        String prizeStr = (payout.prizeType == 0 ? "x" : "") + StringUtil.format(payout.rate, "#,###");

                        // Nested two-column table: a count row such as "x3" across both columns,
                        // then either the jackpot label or the prize value with its icon.
                        Table cellTable = new Table();
                        {
                            cellTable.defaults().height(36);

                            cellTable.add(new VisLabel("x" + countEntry, normalLabelStyle)).colspan(2).expandX().left()
                                    .row();

                            // 10: jackpot, 11: free spins, 12: chest, otherwise currency
                            if (payout.prizeType == 10) {
                                cellTable.add(new VisLabel("JACKPOT", centerLabelStyle)).colspan(2);
                            } else {
                                cellTable.add(new VisLabel(prizeStr, centerLabelStyle)).right().padRight(8);

                                if (payout.prizeType == 11) {
                                    // Icon width is fixed and height keeps the drawable's aspect
                                    // ratio, so a 52x40 icon becomes 26x20.
                                    cellTable.add(new VisImage(spinIcon))
                                            .size(26, spinIcon.getMinHeight() * 26 / spinIcon.getMinWidth())
                                            .padTop(2).padRight(8).expandX().left();
                                } else if (payout.prizeType == 12) {
                                    // The chest icon is drawn larger, and negative top and left
                                    // padding pulls it toward the prize text.
                                    cellTable.add(new VisImage(chestIcon))
                                            .size(34, chestIcon.getMinHeight() * 34 / chestIcon.getMinWidth())
                                            .pad(-2, -8, 0, 0).expandX().left();
                                } else {
                                    cellTable.add(new VisImage(currencyIcon))
                                            .size(26, currencyIcon.getMinHeight() * 26 / currencyIcon.getMinWidth())
                                            .padTop(3).padRight(8).expandX().left();
                                }
                            }
                        }
                        swTable.add(cellTable).grow().row();
                    }
                }

                // New style objects with the medium font are built instead of changing the old
                // ones, because labels in the symbol-0 table still refer to those.
                normalLabelStyle = new Label.LabelStyle();
                normalLabelStyle.font = GU.getFont("medium");

                centerLabelStyle = new Label.LabelStyle();
                centerLabelStyle.font = GU.getFont("medium");
                centerLabelStyle.fontColor = new Color(0xffc000ff);

                // The six symbols are placed two per VerticalGroup, giving three columns in the
                // order (1,6), (2,4), (3,5).
                VerticalGroup verticalGroup = null;
                int[] symbols = new int[] { 1, 6, 2, 4, 3, 5 };

                for (int symbol: symbols) {
                    // A new group starts for the first symbol and whenever the current group
                    // already holds two tables.
                    if (verticalGroup == null || verticalGroup.getChildren().size >= 2) {
                        verticalGroup = new VerticalGroup();
                        verticalGroup.space(86);
                        root.add(verticalGroup).bottom();
                    }
                    Table cellTable = new VisTable();
                    cellTable.defaults().height(24);

                    cellTable.setBackground(rewardBackground);

                    // Indexes symbolDrawables directly, so the array needs at least seven entries
                    // for symbol 6.
                    Drawable symbolDrawable = symbolDrawables[symbol];
                    // Top padding of 64 minus the image height keeps every header 64 high, so a
                    // 48-high symbol gets 16 padding and rows line up across columns; an image
                    // taller than 64 gets negative padding.
                    cellTable.add(new VisImage(symbolDrawable))
                            .colspan(3)
                            .height(symbolDrawable.getMinHeight())
                            .padTop(64 - symbolDrawable.getMinHeight())
                            .row();

                    for (Payout payout: payouts) {
                        Byte countEntry = payout.countByType.get((byte) symbol);
                        if (countEntry == null) {
                            continue;
                        }
                        String prizeStr = (payout.prizeType == 0 ? "x" : "") + StringUtil.format(payout.rate, "#,###");
                        // Each payout becomes one three-cell row of count, prize and icon; here
                        // any prize type other than 11 and 12 takes the currency icon.
                        cellTable.add(new VisLabel("x" + countEntry, normalLabelStyle)).expandX().left().padLeft(8);
                        cellTable.add(new VisLabel(prizeStr, centerLabelStyle)).right().padRight(8);

                        if (payout.prizeType == 11) {
                            cellTable.add(new VisImage(spinIcon))
                                    .size(20, spinIcon.getMinHeight() * 20 / spinIcon.getMinWidth())
                                    .pad(1, 0, 0, 8);
                        } else if (payout.prizeType == 12) {
                            cellTable.add(new VisImage(chestIcon))
                                    .size(28, chestIcon.getMinHeight() * 28 / chestIcon.getMinWidth())
                                    .pad(-2, -8, 0, 0);
                        } else {
                            cellTable.add(new VisImage(currencyIcon))
                                    .size(20, currencyIcon.getMinHeight() * 20 / currencyIcon.getMinWidth())
                                    .pad(2, 0, 0, 8);
                        }

                        cellTable.row();
                    }

                    verticalGroup.addActor(cellTable);
                }
            }
        };

        // The panel finishes formatting before the dialog is shown, and returning the instance
        // lets the caller keep hold of it.
        slotPanel.formatPopupDialog(dialog);
        GU.showDialog(dialog);

        return dialog;
    }
}
