/*
 * Fetches the recent high-low betting history for the dialog's bet type from the server and shows
 * it in a two-page dialog. call sends a request carrying the type, reads the returned records into
 * StatsRecord objects and hands them to StatsDialog. The dialog keeps the records and the type,
 * and its two arrow images switch between a chart page and a board page. Each page is rebuilt from
 * the records every time it is shown. determineResult maps each dice total to outcome 0 or 1, and
 * that outcome drives colours, symbols and counts on both pages.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.LineChart;
import com.tellelor.game.ui.LineChart.Line;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class ShowHighLowStatsCallback implements Callback {
    /**
     * Supplies the bet type, which is sent in the request and read again when the dialog is built.
     */
    private HighLowBetDialog dialog;

    public ShowHighLowStatsCallback(HighLowBetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void call() throws Exception {
        final OutboundMessage rq = new OutboundMessage("HL_BET.LIST_STATS");
        // The request body is the bet type followed by two fixed bytes.
        rq.writeByte(dialog.getType());
        rq.writeByte((byte) 0);
        rq.writeByte((byte) 120);

        GU.send(rq, new ResponseProcessor() {
            @Override
            public void process(InboundMessage rs) throws Exception {
                // The response is a one-byte record count followed by one record per count. Each
                // record holds a long id, an ASCII code, the dice total and three single-byte dice
                // faces. The fields must be read in exactly this order, or every later field is
                // misread.
                byte n = rs.readByte();
                StatsRecord rec;
                StatsRecord[] records = new StatsRecord[n];
                for (byte i = 0; i < n; i++) {
                    rec = new StatsRecord();
                    rec.transId = rs.readLong();
                    rec.transCode = rs.readAscii();
                    rec.diceTotalValue = rs.readByte();
                    rec.diceValues[0] = rs.readByte();
                    rec.diceValues[1] = rs.readByte();
                    rec.diceValues[2] = rs.readByte();
                    records[i] = rec;
                }

                // The type is read from the parent dialog again at response time and passed to the
                // stats dialog.
                GU.showDialog(new StatsDialog(dialog.getType(), records));
            }
        }, true, true);
    }

    /**
     * One round from the server; diceValues always has three slots, which the parser fills in die
     * order.
     */
    static class StatsRecord {
        public long transId;
        public String transCode;
        public byte diceTotalValue;
        public byte[] diceValues = new byte[3];
    }

    /**
     * Two-page dialog over one fixed record array; each arrow click replaces the whole page in
     * mainCell.
     */
    static class StatsDialog extends AppDialog {
        /**
         * Arrow images; the arrow for the page on screen is disabled and dimmed to half alpha.
         */
        private VisImage prev;
        private VisImage next;
        /**
         * Cell between the arrows that holds the current page; createUI assigns it, and both page
         * builders need it.
         */
        private Cell mainCell;
        private byte type;
        private StatsRecord[] records;

        public StatsDialog(byte type, StatsRecord[] records) {
            super(getString("TITLE." + type), true);

            TextureRegion region = VisUI.getSkin().getRegion("hl_bet_next");
            // The prev arrow mirrors the skin's next-arrow texture; the flip is done on a copy so
            // the shared region stays unflipped.
            TextureRegion flippedRegion = new TextureRegion(region);
            flippedRegion.flip(true, false);

            prev = new VisImage(flippedRegion);
            next = new VisImage(region);

            // prev opens the chart page and next opens the board page.
            GU.addClickCallback(prev, new Callback() {
                @Override
                public void call() {
                    showChartPanel();
                }
            });
            GU.addClickCallback(next, new Callback() {
                @Override
                public void call() {
                    showStatsPanel();
                }
            });

            this.type = type;
            this.records = records;
        }

        /**
         * The summary reads the last record and is left empty when there is none. Only the last 22
         * records are plotted.
         */
        protected void showChartPanel() {
            // After every resize, the total chart labels its left axis with the minimum, maximum
            // and midpoint, placed 32 units left of the plot. With the 3..18 range set below, the
            // labels read 3, 18 and 10.5.
            LineChart diceTotalChart = new LineChart() {
                @Override
                protected void sizeChanged() {
                    super.sizeChanged();

                    float h = getHeight();

                    VisLabel axisLabel = new VisLabel(StringUtil.format(appliedMin, "#"), "tiny");
                    axisLabel.setAlignment(Align.center);
                    axisLabel.setPosition(-32, 0, Align.center);
                    addActor(axisLabel);

                    axisLabel = new VisLabel(StringUtil.format(appliedMax, "#"), "tiny");
                    axisLabel.setAlignment(Align.center);
                    axisLabel.setPosition(-32, h, Align.center);
                    addActor(axisLabel);

                    axisLabel = new VisLabel(StringUtil.format((appliedMax + appliedMin) / 2f, "#.#"), "tiny");
                    axisLabel.setAlignment(Align.center);
                    axisLabel.setPosition(-32, h / 2, Align.center);
                    addActor(axisLabel);
                }
            };

            LineChart singleDiceChart = new LineChart() {
                @Override
                protected void sizeChanged() {
                    super.sizeChanged();

                    float h = getHeight();

                    // One label per whole value from min to max, placed at its fraction of the
                    // height. With range 1..6, the label 3 sits at (3-1)/(6-1) = 0.4 of the
                    // height.
                    for (float i = appliedMin; i <= appliedMax; i += 1) {
                        VisLabel axisLabel = new VisLabel(StringUtil.format(i, "#"), "tiny");
                        axisLabel.setAlignment(Align.center);
                        axisLabel.setPosition(-32, ((i - appliedMin) / (appliedMax - appliedMin)) * h, Align.center);
                        addActor(axisLabel);
                    }
                }
            };

            StatsRecord[] records = this.records;

            // The copy keeps only the newest records and leaves this.records whole for the board
            // page.
            if (records.length > 22) {
                records = Arrays.copyOfRange(records, records.length - 22, records.length);
            }

            Line line;
            float[] values = new float[records.length];

            for (byte j = 0; j < values.length; j++) {
                values[j] = records[j].diceTotalValue;
            }

            // Points are coloured by outcome: outcome 0 turns the marker shape black, outcome 1
            // turns the value label black instead. For type 0, a total of 12 gives outcome 0 and a
            // total of 7 gives outcome 1.
            line = new Line(values, new Color(0x00ff00ff), GU.getDrawable("circle26"), 26);
            for (LineChart.Point p : line.points) {
                if (determineResult(type, (int) p.value) == 0) {
                    p.shape.getColor().set(0, 0, 0, 1);
                }
                else {
                    p.label.getColor().set(0, 0, 0, 1);
                }
            }
            // 3 and 18 are the smallest and largest sums of three six-sided dice.
            diceTotalChart.setValueRange(3, 18);
            diceTotalChart.setValueStep(2.5f);
            diceTotalChart.addLine(line);

            for (byte j = 0; j < 3; j++) {
                values = new float[records.length];

                for (byte y = 0; y < values.length; y++) {
                    values[y] = records[y].diceValues[j];
                }

                Color color;

                if (j == 0) {
                    color = new Color(0xffff00ff);
                }
                else if (j == 1) {
                    color = new Color(0xff00ffff);
                }
                else {
                    color = new Color(0x00ffffff);
                }

                // Each die's marker is the shared circle drawable tinted with that die's line
                // colour.
                line = new Line(values,
                                color,
                                ((TextureRegionDrawable) GU.getDrawable("circle26")).tint(color),
                                26);

                singleDiceChart.setDisplayLabel(false);
                singleDiceChart.setValueRange(1, 6);
                singleDiceChart.setValueStep(1);
                singleDiceChart.addLine(line);
            }

            VisTable tb = new VisTable();
            tb.pad(16);

            String summary = "";
            // The summary fills the SUMMARY template from the newest record. $sessionId$ gets its
            // code, $result$ the outcome title, and $resultDetail$ the faces joined by dashes, so
            // faces 2, 5 and 6 give 2-5-6.
            if (records.length > 0) {
                StatsRecord lastRec = records[records.length - 1];
                String result = getString("TITLE." + type + "." + determineResult(type, lastRec.diceTotalValue));
                summary = getString("SUMMARY");
                summary = StringUtil.replaceAll(summary, "$sessionId$", lastRec.transCode);
                summary = StringUtil.replaceAll(summary, "$result$", result);
                summary = StringUtil.replaceAll(summary,
                                                "$resultDetail$",
                                                lastRec.diceValues[0] + "-" + lastRec.diceValues[1] + "-" +
                                                lastRec.diceValues[2]);
            }
            VisLabel label = new VisLabel(summary, "m-medium");

            HorizontalGroup chkGroup = new HorizontalGroup();
            chkGroup.space(32);
            // Check box 0 toggles the total line; boxes 1 to 3 toggle the three single-die lines.
            addCheckBox(chkGroup, "0", diceTotalChart.getLines().get(0));
            addCheckBox(chkGroup, "1", singleDiceChart.getLines().get(0));
            addCheckBox(chkGroup, "2", singleDiceChart.getLines().get(1));
            addCheckBox(chkGroup, "3", singleDiceChart.getLines().get(2));

            tb.add(label).row();
            tb.add(diceTotalChart).width(756).height(216).padLeft(43.2f).padTop(9.8f).row();
            tb.add(singleDiceChart).width(756).height(180).padLeft(43.2f).padTop(39.6f).row();
            tb.add(chkGroup).padTop(36).row();

            mainCell.setActor(tb);

            // Pressing prev would only reopen this page, so prev is disabled and dimmed while next
            // is re-enabled.
            prev.setTouchable(Touchable.disabled);
            prev.getColor().set(1, 1, 1, 0.5f);
            next.setTouchable(Touchable.enabled);
            next.getColor().set(1, 1, 1, 1);
        }

        /**
         * Board page: an upper board of outcome runs and a lower board of outcomes in arrival
         * order, with a count for each outcome between them.
         */
        private void showStatsPanel() {
            final byte col = 20;
            final byte row = 6;
            final CaroBoard diceTotalBoard = new CaroBoard(col, row);
            final CaroBoard diceTotalStatsBoard = new CaroBoard(col, row);
            StatsRecord[] records = this.records;

            // The cap of 120 equals 20 columns by 6 rows, so the lower board has room for every
            // record kept.
            if (records.length > 120) {
                records = Arrays.copyOfRange(records, records.length - 120, records.length);
            }

            Drawable[] symbols = new Drawable[2];
            for (int i = 0; i < symbols.length; i++) {
                symbols[i] = GU.getDrawable("hl_bet_symbol_" + i);
            }

            // count[r] tallies the records of outcome r as they are placed on the lower board.
            final int[] count = new int[2];
            // Run columns, newest first. A record joins the front column while its outcome repeats
            // and that column has fewer than 6 entries; otherwise it opens a new front column. For
            // outcomes 1,1 followed by eight 0s, the list holds two 0s, then six 0s, then two 1s,
            // front to back.
            LinkedList<ArrayList<Byte>> cols = new LinkedList<ArrayList<Byte>>();
            // -1 matches neither outcome, so the first record always opens a column.
            byte prevResult = -1;

            for (StatsRecord rec : records) {
                byte result = determineResult(type, rec.diceTotalValue);
                ArrayList<Byte> pieceCol;

                if (result != prevResult || cols.size() == 0 || cols.getFirst().size() >= row) {
                    pieceCol = new ArrayList<Byte>();
                    cols.addFirst(pieceCol);
                }
                else {
                    pieceCol = cols.getFirst();
                }

                pieceCol.add(rec.diceTotalValue);
                prevResult = result;
            }

            // The newest run goes in the rightmost column and older runs move left; the break
            // drops any runs beyond 20 columns.
            int caroCol = col - 1;

            for (ArrayList<Byte> caroPieceCol : cols) {
                for (int y = 0; y < caroPieceCol.size(); y++) {
                    byte diceTotal = caroPieceCol.get(y);
                    byte result = determineResult(type, diceTotal);

                    VisImage symbolImage = new VisImage(symbols[result]);
                    symbolImage.setSize(34, 34);
                    VisLabel diceTotalLb = new VisLabel(String.valueOf(diceTotal), "tiny");
                    diceTotalLb.setSize(34, 34);
                    diceTotalLb.setAlignment(Align.center);

                    // Totals with outcome 1 are drawn black, like the outcome 1 point labels on
                    // the chart.
                    if (result == 1) {
                        diceTotalLb.getColor().set(0, 0, 0, 1);
                    }

                    // The symbol and the total go into the same cell, symbol first.
                    diceTotalBoard.addPiece(caroCol, y, symbolImage);
                    diceTotalBoard.addPiece(caroCol, y, diceTotalLb);
                }

                caroCol--;

                if (caroCol < 0) {
                    break;
                }
            }

            // The lower board fills column by column from the oldest record: column i holds
            // records i*6 to i*6+5. So 8 records fill column 0 and the top two rows of column 1.
            for (int i = 0; i < diceTotalStatsBoard.colCount; i++) {
                int sIndex = i * diceTotalStatsBoard.rowCount, index;

                // Stops once the records run out and leaves the remaining columns empty.
                if (sIndex >= records.length) {
                    break;
                }

                for (int j = 0; j < diceTotalStatsBoard.rowCount; j++) {
                    index = sIndex + j;
                    if (index >= records.length) {
                        break;
                    }
                    StatsRecord rec = records[index];
                    byte result = determineResult(type, rec.diceTotalValue);

                    VisImage symbolImage = new VisImage(symbols[result]);
                    symbolImage.setSize(34, 34);

                    diceTotalStatsBoard.addPiece(i, j, symbolImage);

                    count[result]++;
                }
            }

            VisTable tb = new VisTable();

            tb.add(diceTotalBoard).width(756).height(216).row();

            Table valueTb = new Table();
            valueTb.defaults().space(16);

            // The two counts sit on their own backgrounds; the outcome 1 label is black, as on the
            // boards.
            VisImage[] bg = {new VisImage("hl_bet_bg_0"), new VisImage("hl_bet_bg_1")};
            VisLabel[] lb = {new VisLabel(getString("TITLE." + type + ".0") + ": " + count[0], "medium"),
                             new VisLabel(getString("TITLE." + type + ".1") + ": " + count[1], "medium")};

            lb[1].getColor().set(0, 0, 0, 1);
            lb[0].setAlignment(Align.center);
            lb[1].setAlignment(Align.center);

            valueTb.add(new Stack(bg[0], lb[0])).size(128, 52);
            valueTb.add(new Stack(bg[1], lb[1])).size(128, 52);

            tb.add(valueTb).padTop(16).padBottom(16).row();
            tb.add(diceTotalStatsBoard).width(756).height(216);

            mainCell.setActor(tb);

            // Mirror of the chart page: next is disabled and dimmed, and prev is re-enabled.
            next.setTouchable(Touchable.disabled);
            next.getColor().set(1, 1, 1, 0.5f);
            prev.setTouchable(Touchable.enabled);
            prev.getColor().set(1, 1, 1, 1);
        }

        /**
         * Outcome 1 means a total of at most 10 for type 0, or an odd total for any other type;
         * every other case gives 0. For type 0, 10 gives 1 and 11 gives 0; for type 1, 7 gives 1
         * and 8 gives 0. The result indexes symbols and count, so only 0 or 1 can come back.
         */
        private byte determineResult(byte type, int diceTotal) {
            boolean b = (type == 0) ? diceTotal <= 10 : diceTotal % 2 != 0;
            return (byte) (b ? 1 : 0);
        }

        @Override
        protected void createUI(Table content) {
            // Layout is the prev arrow, a growing centre cell, then the next arrow. mainCell must
            // exist before showChartPanel opens the first page.
            getContentTable().pad(0);
            content.defaults().space(8);
            content.add(prev);
            mainCell = content.add().grow();

            content.add(next);

            showChartPanel();
        }

        /**
         * Builds a check box titled from CHECK.<resId> that shows or hides one line. It starts
         * checked, and its label takes the line's colour.
         */
        private void addCheckBox(HorizontalGroup group, String resId, final Line line) {
            final VisCheckBox chk = new VisCheckBox(getString("CHECK." + resId));
            GU.addClickCallback(chk, new Callback() {
                @Override
                public void call() {
                    // The line's visibility follows the box state after each click.
                    line.setVisible(chk.isChecked());
                }
            });
            chk.getLabelCell().padLeft(8);
            chk.getLabel().getColor().set(line.getColor());
            chk.setChecked(true);
            group.addActor(chk);
        }

        /**
         * All dialog strings live under the HL_BET_STATS. prefix; for example, the key SUMMARY
         * looks up HL_BET_STATS.SUMMARY.
         */
        public static String getString(String key) {
            return GU.getString("HL_BET_STATS." + key);
        }
    }
}
