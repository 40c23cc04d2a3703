/*
 * Builds the mini poker instruction dialog. It fetches the payout table from the server, then the
 * game guide text, and shows a scrollable table only once it has both. The table has a band
 * column, a sample-cards column and one payout column per bet amount, with the guide text in a
 * wrapping label below. Card images come from the cardSymbols array passed in, indexed by ids
 * converted from the server's card ids.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.ArrayList;

public class ShowMiniPokerHelpCallback implements Callback {
    /**
     * Bet amounts that give the payout columns, in display order.
     */
    private int[] betAmountValues;
    private Drawable[] cardSymbols;

    public ShowMiniPokerHelpCallback(Drawable[] cardSymbols, int[] betAmountValues) {
        this.cardSymbols = cardSymbols;
        this.betAmountValues = betAmountValues;
    }

    @Override
    public void call() throws Exception {
        GU.send(new OutboundMessage("MINI_POKER.GET_PAYOUT"), new ResponseProcessor() {
            @Override
            public void process(InboundMessage rs) throws Exception {
                // The response is a one-byte count, then for each band a description, the sample
                // card bytes and an int rate in hundredths, so 250 becomes 2.5.
                int n = rs.readByte();
                final ArrayList<Payout> payouts = new ArrayList<Payout>();
                Payout rec;

                for (byte i = 0; i < n; i++) {
                    rec = new Payout();
                    rec.bandDescription = rs.readString();
                    rec.sampleCards = rs.readBytes();
                    rec.rate = rs.readInt() / 100f;
                    payouts.add(rec);
                }

                // The dialog needs the guide text as well, so it opens only when this second
                // lookup calls back.
                App.retrieveGameGuide("mini_poker", new ArgCallback<String>() {
                    @Override
                    public void call(String guideText) {
                        showHelpDialog(payouts, guideText);
                    }
                });
            }
        }, true, true);
    }

    /**
     * One payout band; rate multiplies the bet, and a zero rate marks a jackpot band.
     */
    static class Payout {
        public String bandDescription;
        public byte[] sampleCards;
        public float rate;
    }

    public void showHelpDialog(final ArrayList<Payout> payouts, final String instructionContent) {
        GU.showDialog(new AppDialog(GU.getString("INSTRUCTION"), true) {
            // The helper methods below share this table; createUI replaces it with a fresh one
            // before filling it.
            VisTable contentTable = new VisTable();

            @Override
            protected void createUI(Table content) {
                contentTable = new VisTable();

                addHeaderCell(GU.getString("MINI_POKER.BAND"));
                addHeaderCell(GU.getString("MINI_POKER.RESULT"));

                String s;

                // Bet headers show amounts of 1000 or more in whole thousands: 5000 becomes 5K,
                // and 2500 also becomes 2K because integer division drops the remainder.
                for (int bet : betAmountValues) {
                    if (bet < 1000) {
                        s = String.valueOf(bet);
                    }
                    else {
                        s = (bet / 1000) + "K";
                    }

                    addHeaderCell(s);
                }

                contentTable.row();

                for (int i = 0; i < payouts.size(); i++) {
                    Payout payout = payouts.get(i);
                    float rate = payout.rate;
                    VisLabel jackpotLabel;

                    addDataCell(i, payout.bandDescription, Align.left);

                    // The cards cell takes the row's label background so it matches the text cells
                    // of that row.
                    Label.LabelStyle style = VisUI.getSkin().get(getCellLabelStyle(i), Label.LabelStyle.class);
                    VisTable tb = new VisTable();
                    tb.defaults().space(4);
                    // Server card ids are converted before they index cardSymbols.
                    byte[] ids = CardUtil.svrIdsToIds(payout.sampleCards);
                    for (byte id : ids) {
                        tb.add(new VisImage(cardSymbols[id])).size(40, 48);
                    }
                    tb.background(style.background);

                    contentTable.add(tb).growX().fill();

                    // A zero rate fills three cells with the jackpot text. Each cell gets a copied
                    // style with its own font colour, so the skin's shared style stays unchanged.
                    if (rate == 0) {
                        for (int j = 0; j < 3; j++) {
                            jackpotLabel = addDataCell(i, GU.getString("MINI_POKER.JACKPOT"), Align.center);
                            style = new Label.LabelStyle(jackpotLabel.getStyle());
                            style.fontColor = new Color(0xcac000ff);
                            jackpotLabel.setStyle(style);
                        }
                    }
                    else {
                        // Each other cell is the rate times that bet, cut to a whole amount; rate
                        // 2.5 and bet 1000 give 2500.
                        for (int betValue : betAmountValues) {
                            addDataCell(i, StringUtil.formatMoney((long) (payout.rate * betValue)), Align.center);
                        }

                    }

                    contentTable.row();
                }

                contentTable.setWidth(1000);

                VisLabel instructionLabel = new VisLabel();
                instructionLabel.setWrap(true);
                instructionLabel.setText(instructionContent);

                contentTable.row();
                // The guide text spans five columns below the table.
                contentTable.add(instructionLabel).pad(8).colspan(5).fill();

                // The scroll pane is fixed at 1000 by 560, so long tables and guides scroll inside
                // it.
                content.add(new ScrollPane(contentTable)).size(1000, 560);
            }

            protected void addHeaderCell(String text) {
                VisLabel lb = new VisLabel(text.toUpperCase(), "table_row_hdr");
                lb.setAlignment(Align.center);

                contentTable.add(lb).growX().fill();
            }

            protected VisLabel addDataCell(int row, String text, int align) {
                VisLabel lb = new VisLabel(text, getCellLabelStyle(row));
                lb.setAlignment(align);

                contentTable.add(lb).growX().fill();

                return lb;
            }

            // Rows alternate styles: rows 0, 2, 4 and so on get the even style.
            public String getCellLabelStyle(int row) {
                return (row % 2 == 0) ? "table_row_even" : "table_row_odd";
            }
        });
    }
}
