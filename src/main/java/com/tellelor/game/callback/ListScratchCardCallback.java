/*
 * Wraps an anonymous RemoteDataListPanel for LIST_SCRATCH_CARD in a RemoteDataDialog and shows it.
 * The panel's request gets the count byte ahead of the base parameters. The dialog's createUI puts
 * the optional message row before the standard content.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.RemoteDataDialog;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * Lists the player's last count scratch cards, with the message (when given) above the list.
 */
public class ListScratchCardCallback implements Callback {
	private final String message;
	private final byte count;

	public ListScratchCardCallback(String message, byte count) {
		this.message = message;
		this.count = count;
	}

	@Override
	public void call() throws Exception {
		GU.showDialog(new RemoteDataDialog(GU.getString("MY_CARD"), new RemoteDataListPanel(new VisTable(), "LIST_SCRATCH_CARD") {
			@Override
			protected void fillRequestParameter(OutboundMessage request) throws Exception {
				// count must be written before the superclass adds its parameters, so this call
				// stays ahead of super.
				request.writeByte(count);
				super.fillRequestParameter(request);
			}
		}) {
			@Override
			protected void createUI(Table container) {
				if (message != null) {
					VisLabel label = new VisLabel(message, "m-medium");
					label.setWrap(true);
					// Fixed to the content width so the wrapped label has a width to break at.
					container.add(label).width(getContentWidth()).row();
				}
				super.createUI(container);
			}
		});
	}
}
