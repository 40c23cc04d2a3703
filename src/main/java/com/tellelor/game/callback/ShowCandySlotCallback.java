/*
 * Brings an already open CandySlotDialog to the front. Otherwise it creates one and shows it on
 * the stage directly, not through GU.showDialog.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.CandySlotDialog;
import com.tellelor.game.ui.NakedDialog;

public class ShowCandySlotCallback implements Callback {
	@Override
	public void call() throws Exception {
		CandySlotDialog dialog = NakedDialog.getInstance(CandySlotDialog.class);
		if (dialog != null) {
			dialog.toFront();
			return;
		}
		// SlotNakedDialog.show loads the slot's config before the dialog appears.
		new CandySlotDialog().show(GU.getStage());
	}
}
