package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.ui.NakedDialog;

/**
 * Opens the High-Low / Odd-Even dialog on the given type; null keeps the last type used. An open
 * dialog is switched to the type and brought to the front instead.
 */
public class HighLowBetCallback implements Callback {
	private final Byte type;

	public HighLowBetCallback(Byte type) {
		this.type = type;
	}

	@Override
	public void call() throws Exception {
		HighLowBetDialog dialog = NakedDialog.getInstance(HighLowBetDialog.class);
		if (dialog == null) {
			GU.showDialog(new HighLowBetDialog(type));
			return;
		}
		if (type != null && type != dialog.getType()) {
			dialog.gameTypeButton.setChecked(type == HighLowBetDialog.TYPE_ODD_EVEN);
			dialog.gameTypeButton.setText(GU.getString(dialog.getUpperCaseCode() + ".GAME_TYPE." + type));
			dialog.reloadData();
		}
		dialog.toFront();
	}
}
