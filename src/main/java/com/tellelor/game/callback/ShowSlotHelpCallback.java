package com.tellelor.game.callback;

import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.ui.AppDialog;

/**
 * Fetches the slot's guide text, then builds the help dialog from it and shows it unless
 * createHelpDialog already did.
 */
public abstract class ShowSlotHelpCallback implements Callback {
	protected SlotPanel slotPanel;

	public ShowSlotHelpCallback(SlotPanel slotPanel) {
		this.slotPanel = slotPanel;
	}

	public abstract AppDialog createHelpDialog(String helpText);

	@Override
	public void call() throws Exception {
		App.retrieveGameGuide(slotPanel.getCode(), new ArgCallback<String>() {
			@Override
			public void call(String helpText) {
				AppDialog dialog = createHelpDialog(helpText);
				if (dialog.getStage() == null) {
					GU.showDialog(dialog);
				}
			}
		});
	}
}
