/*
 * Shows a popup that lists the slot panel's bet lines as toggle buttons, five to a row in
 * ascending id order, with four bulk buttons underneath that select all lines, even ids, odd ids
 * or none. The slot panel supplies the dialog style, the per-line buttons and the bottom buttons,
 * and it formats the dialog before it is shown. While createUI runs, it fills a list with the line
 * buttons it creates. Each bulk callback calls cancel(), then walks that list, setting each
 * button's checked state and calling onStateChanged on it.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.tellelor.game.GU;
import com.tellelor.game.core.slot.BetLine;
import com.tellelor.game.core.slot.BetLineButton;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;
import java.util.TreeMap;

public class ShowSelectBetLineCallback implements Callback
{
	private final SlotPanel slotPanel;
	/**
	 * createUI reassigns this list each time it builds the dialog, so the bulk callbacks always
	 * act on the buttons of the most recently built dialog.
	 */
	private LinkedList<BetLineButton> betLinesButton;

	public ShowSelectBetLineCallback(SlotPanel slotPanel)
	{
		this.slotPanel = slotPanel;
	}

	@Override
	public void call() throws Exception
	{
		Window.WindowStyle windowStyle = slotPanel.createPopupDialogStyle();
		final AppDialog dialog = new AppDialog(GU.getString("SLOT.SELECT_LINE").toUpperCase(), windowStyle)
		{
			@Override
			protected void createUI(Table contentTable)
			{
				getButtonsTable().padTop(8);
				int num = 0;
				// Copying into a TreeMap sorts the lines by their Byte key, so the buttons follow
				// signed id order whatever the order of the source map.
				TreeMap<Byte, BetLine> idMap = new TreeMap<>(slotPanel.getBetLineById());
				betLinesButton = new LinkedList<>();
				for (BetLine line : idMap.values())
				{
					BetLineButton lineButton = slotPanel.createBetLineDialogButton(line);
					betLinesButton.add(lineButton);
					contentTable.add(lineButton).padRight(lineButton.getMargin());
					num++;
					// Every fifth button ends the row, so 12 lines give rows of 5, 5 and 2.
					if (num % 5 == 0) contentTable.row();
				}
				addButton("SLOT.SELECT_ALL", new Callback()
				{
					@Override
					public void call()
					{
						cancel();
						for (BetLineButton button : betLinesButton)
						{
							button.setChecked(true);
							button.onStateChanged();
						}
					}
				});
				addButton("SLOT.EVEN_LINE", new Callback()
				{
					@Override
					public void call()
					{
						cancel();
						for (BetLineButton button : betLinesButton)
						{
							// With ids 1 to 4, this checks 2 and 4 and unchecks 1 and 3.
							button.setChecked(button.betLine.id % 2 == 0);
							button.onStateChanged();
						}
					}
				});
				addButton("SLOT.ODD_LINE", new Callback()
				{
					@Override
					public void call()
					{
						cancel();
						for (BetLineButton button : betLinesButton)
						{
							// Java's % keeps the sign, so a negative odd id gives -1 here and
							// still counts as odd.
							button.setChecked(button.betLine.id % 2 != 0);
							button.onStateChanged();
						}
					}
				});
				addButton("SLOT.RESELECT", new Callback()
				{
					@Override
					public void call()
					{
						cancel();
						for (BetLineButton button : betLinesButton)
						{
							button.setChecked(false);
							button.onStateChanged();
						}
					}
				});
			}

			// The label string is looked up twice: the upper-cased text is passed when the button
			// is created and then replaced by the plain text. The same key goes to setObject and,
			// when a callback is given, to addCallback. The table cell is sized to the button's
			// own width and height.
			public void addButton(String key, Callback callback)
			{
				final VisTextButton button = slotPanel.createPopupDialogButton(GU.getString(key).toUpperCase());
				button.setText(GU.getString(key));
				setObject(button, key);
				if (callback != null) addCallback(key, callback);
				getButtonsTable().add(button).size(button.getWidth(), button.getHeight());
			}
		};
		slotPanel.formatPopupDialog(dialog);
		GU.showDialog(dialog);
	}
}
