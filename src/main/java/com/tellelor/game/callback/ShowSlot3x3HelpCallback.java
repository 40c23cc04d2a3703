/*
 * Replaces the generic slot help dialog with a 3x3 version that draws the panel's paytable as a
 * grid of symbol combinations, followed by the help text when that text is neither null nor empty.
 * Each payout becomes a small row of 48px symbol images padded to three cells, followed by either
 * an "= Xrate" label or, for a zero rate, a jackpot label on a row of its own. The whole grid is
 * placed in a 920-wide table on top of the background passed in at construction.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.slot.Payout;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.List;
import java.util.Map;

public class ShowSlot3x3HelpCallback extends ShowSlotHelpCallback
{
	private Drawable background;

	public ShowSlot3x3HelpCallback(SlotPanel slotPanel, Drawable background)
	{
		super(slotPanel);
		this.background = background;
	}

	@Override
	public AppDialog createHelpDialog(final String helpText)
	{
		return new AppDialog(GU.getString("SLOT.INSTRUCTION"), true)
		{
			// This initial table is replaced at the start of createUI, so only the one built there
			// is shown.
			private VisTable contentTable = new VisTable();

			@Override
			protected void createUI(Table table)
			{
				setBackground(new VisImage(background).getDrawable());
				contentTable = new VisTable();
				contentTable.row();
				contentTable.defaults().space(10).padTop(8);
				List<Payout> payouts = slotPanel.getPayouts();
				Drawable[] symbols = slotPanel.symbols;
				for (int i = 0; i < payouts.size(); i++)
				{
					Payout payout = payouts.get(i);
					float rate = payout.rate;
					Table subTable = new VisTable();
					subTable.defaults().space(6);
					int count = 0;
					for (Map.Entry<Byte, Byte> entry : payout.countByType.entrySet())
					{
						for (byte j = 0; j < entry.getValue(); j++)
						{
							subTable.add(new VisImage(symbols[entry.getKey()])).size(48, 48);
							count++;
						}
					}
					// Pads a combination to three cells so that shorter ones line up. For example,
					// countByType {2:2} gives two images and one empty cell. Combinations of three
					// or more symbols skip this loop.
					for (; count < 3; count++)
						subTable.add().size(48, 48);
					// A zero rate is treated as the jackpot. Its entry spans three columns and
					// ends its row, so it stands alone.
					if (rate == 0)
					{
						contentTable.add(subTable).uniformX().colspan(3).expandX();
						VisLabel formula = addDataCell(subTable, " = " + GU.getString("SLOT.JACKPOT").toUpperCase(), Align.left);
						// Copying the style gives this label a LabelStyle object that it no longer
						// shares with other labels.
						formula.setStyle(new Label.LabelStyle(formula.getStyle()));
						contentTable.row();
					}
					else
					{
						contentTable.add(subTable).uniformX().growX().fill();
						addDataCell(subTable, " = X" + StringUtil.format(rate, "#.#"), Align.left);
					}
					// The break comes after indices 3, 6, 9 and so on. With only multiplier
					// entries, indices 0 to 3 share the first row and 4 to 6 the next.
					if (i > 0 && i % 3 == 0) contentTable.row();
				}
				if (helpText != null && !helpText.isEmpty())
				{
					VisLabel helpLabel = new VisLabel();
					helpLabel.setWrap(true);
					helpLabel.setText(helpText);
					contentTable.row();
					// The label wraps inside a three-column cell so that long help text stays
					// within the 920 width.
					contentTable.add(helpLabel).pad(8).colspan(3).fill();
				}
				table.add(contentTable).width(920);
			}

			// Adds a 96-wide label in the "medium" style to the given table and returns it so that
			// the caller can restyle it.
			protected VisLabel addDataCell(Table table, String textStr, int align)
			{
				VisLabel textLabel = new VisLabel(textStr, "medium");
				textLabel.setAlignment(align);
				table.add(textLabel).width(96);
				return textLabel;
			}
		};
	}
}
