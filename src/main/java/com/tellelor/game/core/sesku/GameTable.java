/*
 * Specializes the klaklouk dice table for sesku by supplying a SeskuBoard, four unrotated dice,
 * sesku textures and dice symbol names, and a layout built around the client centre. createUI runs
 * the inherited UI setup and then adds a stats table with even and odd counters. Each call to
 * addHistRecord sums the roll's faces and increments one of those counters. The history panel
 * draws a 4 by 11 grid over its symbols. The stats table is placed from the history panel's
 * current position, so it moves whenever updateSlotPosition runs.
 */
package com.tellelor.game.core.sesku;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.core.klaklouk.Board;
import com.tellelor.game.core.klaklouk.KKTableSlot;
import com.tellelor.game.place.Place;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Map;

public class GameTable extends com.tellelor.game.core.klaklouk.GameTable {

    /**
     * The counters keep their running totals only as label text, which addHistRecord parses and
     * rewrites.
     */
    private VisTable stats = new VisTable();
    private VisLabel evenCount = new VisLabel();
    private VisLabel oddCount = new VisLabel();

    public GameTable(String code, boolean allowDebug, Place returnPlace) {
        super(code, allowDebug, returnPlace);
    }

    protected Board createBoard() {
        return new SeskuBoard();
    }

    @Override
    protected void updateTableCountdownPosition() {
        if (tableCountdown != null) {
            tableCountdown.setPosition(GU.clientHW() - 1, bowl.getY() + bowl.getHeight() / 2, Align.center);
        }
    }

    @Override
    protected float generateDiceDistance() {
        // Uniform distance in the range [36, 48).
        return (float) (Math.random() * 12) + 36;
    }

    @Override
    protected String getSymbolDrawableName(byte face) {
        // The face byte is widened to int, so face 3 gives "sesku_dice_3".
        return "sesku_dice_" + (int) face;
    }

    @Override
    protected Texture createBgTexture() {
        return App.loadInternalTexture("bg_sesku", "jpg");
    }

    public void updateSlotPosition() {
        // The banker's bottom edge sits 180 above centre, and the bowl is then centred on that
        // edge, so the banker must be placed first.
        banker.setPosition(GU.clientHW(), GU.clientHH() + 180, Align.bottom);
        bowl.setPosition(GU.clientHW(), banker.getY(), Align.center);
        board.setPosition(GU.clientHW(), GU.clientHH(), Align.center);

        Map<Byte, String> map = getSlotPlacementByIndex();

        for (byte index = 0; index < getNumberOfSlot(); index++) {
            KKTableSlot s = getSlot(index);

            if (s != null) {
                // A negative slot index wraps around by adding the slot count, so with N slots -1
                // maps to N-1 before the placement lookup.
                byte slotIndex = getSlotIndex(index);

                if (slotIndex < 0) {
                    slotIndex += getNumberOfSlot();
                }

                String slotPlacement = map.get(slotIndex);

                applySlotPosition(s, slotPlacement);
                s.setPlacement(slotPlacement);
            }
        }

        chipButtonPanel.setSize(480, 120);
        chipButtonPanel.setPosition(GU.clientHW(), GU.clientHH() - 268, Align.center);

        historyPanel.padLeft(5);
        historyPanel.setSize(294, 112);
        historyPanel.setPosition(GU.clientHW() + 298, GU.clientHH() - 392, Align.bottomLeft);

        // The stats table's bottom-right corner meets the history panel's bottom-left corner, so
        // the 90-wide table sits directly to its left.
        stats.setPosition(historyPanel.getX(), historyPanel.getY(), Align.bottomRight);
    }

    @Override
    public void addHistRecord(byte[] symbol) {
        super.addHistRecord(symbol);

        // Parity of the face sum picks the counter; faces 1, 2, 3, 4 sum to 10, which increments
        // the even count.
        int sum = 0;

        for (byte b : symbol) {
            sum += b;
        }

        if (sum % 2 == 0) {
            int evenCnt = StringUtil.parseInt(evenCount.getText().toString());

            evenCount.setText(evenCnt + 1);
        } else {
            int oddCnt = StringUtil.parseInt(oddCount.getText().toString());

            oddCount.setText(oddCnt + 1);
        }
    }

    @Override
    protected float getMaxHistSize() {
        // Eleven columns match the 11 vertical cells drawn by the history panel's grid.
        return 11;
    }

    @Override
    protected float getHistSymbolSize() {
        // A 24 symbol plus 2 spacing gives the 26 cell pitch used by the grid lines.
        return 24;
    }

    @Override
    protected float getHistSpacing() {
        return 2;
    }

    @Override
    public void createHistoryPanel() {
        // Draws a black background under the children and then grey grid lines over them. Five
        // horizontal and twelve vertical lines form 4 rows by 11 columns of 26-unit cells, inset 4
        // from the panel corner.
        historyPanel = new HorizontalGroup() {
            public Drawable bg = GU.getDrawable("black");

            public void draw(Batch batch, float parentAlpha) {
                bg.draw(batch, getX(), getY(), getWidth(), getHeight());

                super.draw(batch, parentAlpha);

                ShapeRenderer sr = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
                sr.setColor(new Color(0x505050ff));

                float startX = getX() + 4, startY = getY() + 4;
                float gridMaxH = 4 * 26;
                float gridMaxW = 11 * 26;
                // The thickness is divided by GU.clientScale(), so it changes inversely with the
                // client scale.
                float lineThickness = 2f / GU.clientScale();

                for (int i = 0; i <= 4; i++) {
                    sr.rectLine(startX, startY + i * 26, startX + gridMaxW, startY + i * 26, lineThickness);
                }

                for (int i = 0; i <= 11; i++) {
                    sr.rectLine(startX + i * 26, startY, startX + i * 26, startY + gridMaxH, lineThickness);
                }

                GU.endShape(batch);
            }
        };
    }

    private void initStatsTable() {
        // Both buttons share one style; the odd button is disabled, so it shows the "odd" drawable
        // while the even button shows "up".
        VisTextButton.VisTextButtonStyle evenDrawableStyle = new VisTextButton.VisTextButtonStyle();

        evenDrawableStyle.up = GU.getDrawable("even");
        evenDrawableStyle.disabled = GU.getDrawable("odd");
        evenDrawableStyle.font = GU.getFont("small");
        evenDrawableStyle.fontColor = Color.WHITE;

        VisTextButton evenLabel = new VisTextButton(GU.getString("SESKU.EVEN").toUpperCase(), evenDrawableStyle);
        evenCount.setText(0);
        evenCount.setAlignment(Align.center);

        VisTextButton oddLabel = new VisTextButton(GU.getString("SESKU.ODD").toUpperCase(), evenDrawableStyle);
        oddLabel.setDisabled(true);
        oddCount.setText(0);
        oddCount.setAlignment(Align.center);

        // Rows of 32, 22, 32 and 22 total 108, which fits inside the 112-high table.
        stats.add(evenLabel).size(86, 32).row();
        stats.add(evenCount).size(86, 22).row();
        stats.add(oddLabel).size(86, 32).row();
        stats.add(oddCount).size(86, 22).row();
        stats.setBackground(GU.getDrawable("black"));

        stats.setSize(90, 112);

        // Inserted at index 0, so the table draws beneath the ui's other children.
        ui.addActorAt(0, stats);
    }

    public void createUI() throws Exception {
        super.createUI();

        // Runs after the inherited createUI so the stats table is added to ui once the base UI
        // setup has finished.
        initStatsTable();
    }

    @Override
    protected float generateDiceRotation() {
        return 0;
    }

    @Override
    protected int getDiceCount() {
        return 4;
    }

    @Override
    protected String getGameCode() {
        return "sesku";
    }
}
