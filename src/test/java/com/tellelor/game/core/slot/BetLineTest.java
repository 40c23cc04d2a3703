/*
 * Checks that a SlotPanel5x3 starts with every bet line selected, that unchecking lines updates
 * the selection and the total bet label, and that a second panel reading the same preferences file
 * restores the selection. createPanel builds the panel with stubbed styles and layout, links every
 * BetLine to its button, lets each line load its saved state and only then registers the lines
 * with the panel.
 */
package com.tellelor.game.core.slot;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton.VisTextButtonStyle;
import com.tellelor.util.StringUtil;

public class BetLineTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A 5x3 panel with 4 lines at a bet of 250, its preferences kept in a file of its own. */
	private SlotPanel createPanel(File prefsFile) {
		// Sets the file backend before the preferences object is created on the test's own file.
		Gdx.files = new Lwjgl3Files();
		final Preferences prefs = new Lwjgl3Preferences(new FileHandle(prefsFile));
		// Every style, button and layout hook returns null, zero or does nothing, so the panel
		// builds without a skin; only the preferences and the bet of 250 matter to the test.
		SlotPanel panel = new SlotPanel5x3("test_slot") {
			@Override public Preferences getPreferences() { return prefs; }
			@Override public int getBetAmount() { return 250; }
			@Override public VisTextButtonStyle createAvailableBalanceButtonStyle() { return null; }
			@Override public VisTextButtonStyle createBetLineButtonStyle() { return null; }
			@Override public Label.LabelStyle createPotAmountLabelStyle() { return null; }
			@Override public Label.LabelStyle createTotalBetLabelStyle() { return null; }
			@Override public Button createSelectBetLineButton() { return null; }
			@Override public Button createAutoSpinCheckBox() { return null; }
			@Override public int getLineButtonVPad() { return 0; }
			@Override public int getLineButtonHPad() { return 0; }
			@Override public float getMachineVSpace() { return 0; }
			@Override public float getMachineHSpace() { return 0; }
			@Override protected void layoutPromotion() {}
			@Override protected float animateSpin(byte[][] stops) { return 0; }
			@Override public VisLabel createAnimatedWinAmountLabel(long amount) { return null; }
			@Override public void addFunctionalButtons() {}
			@Override public void layoutChestStoreUI(Table left, Label mid, Table board, Table message, Button event) {}
		};
		// The panel writes the total bet into this label, and the test reads it back from here.
		panel.totalBetLabel = new Label("", new Label.LabelStyle(new BitmapFont(new BitmapFont.BitmapFontData(), new TextureRegion(), false), null));
		Map<Byte, BetLine> lines = new LinkedHashMap<>();
		panel.betLineButtons = new Button[4];
		for (byte id = 1; id <= 4; id++) {
			// All four lines use the same row pattern across the five reels; only their ids
			// differ.
			BetLine line = new BetLine(id, new byte[] { 0, 1, 2, 1, 0 });
			lines.put(id, line);
			// As SlotPanel.createBetLineButton links them.
			panel.betLineButtons[id - 1] = line.button = new Button();
			// The button and the line refer to each other, so the panel can get from a button back
			// to its BetLine.
			line.button.setUserObject(line);
			// A new preferences file holds no saved state, so every line starts checked, which the
			// first assertion confirms.
			line.loadState(panel);
		}
		panel.setBetLineById(lines);
		return panel;
	}

	@Test
	public void linesStartSelectedAndKeepTheirSelectionWithTheTotalBet() throws Exception {
		File prefsFile = new File(folder.getRoot(), "test_slot");
		SlotPanel panel = createPanel(prefsFile);
		assertEquals(4, panel.getSelectedBetLines().size());

		for (byte id : new byte[] { 1, 3 }) {
			BetLine line = panel.getBetLineById().get(id);
			line.button.setChecked(false);
			// saveState is called after each uncheck, so the change is both shown and written to
			// the file.
			line.saveState(panel);
		}
		assertEquals(2, panel.getSelectedBetLines().get(0).id);
		assertEquals(4, panel.getSelectedBetLines().get(1).id);
		// Two selected lines at a bet of 250 give a total bet of 500.
		assertEquals(StringUtil.formatLongMoney(2 * 250), panel.totalBetLabel.getText().toString());

		// A new panel of the same slot restores the selection.
		panel = createPanel(prefsFile);
		assertEquals(2, panel.getSelectedBetLines().size());
		assertEquals(4, panel.getSelectedBetLines().get(1).id);
	}
}
