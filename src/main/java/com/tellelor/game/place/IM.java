/*
 * Dialog listing the player's private messages through a PM.LIST list. When it is given a player
 * id, an input row below the list sends PM.SEND to that player and reloads the list once the
 * server replies. Opening the dialog zeroes the player's unread mail count. While the dialog is on
 * a stage, the static instance points to it, and messageReceived refreshes the same list.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;

/**
 * The player's private messages, newest first. PM.LIST is a RemoteDataListPanel list and marks
 * the messages read. With a player id, a field sends to that player: PM.SEND: long toPlayerId,
 * string text; no reply fields.
 */
public class IM extends AppDialog {
	/**
	 * Non-null only between setStage with a stage and setStage with null.
	 */
	public static IM instance;
	private final Long toPlayerId;
	private RemoteDataListPanel list;

	public IM(Long toPlayerId) {
		super(GU.getString("NOTIFICATION"), true);
		this.toPlayerId = toPlayerId;
	}

	@Override
	protected void createUI(Table content) {
		list = new RemoteDataListPanel(new VisTable(), "PM.LIST");
		// Without a recipient the list takes the full content height. With one it is 480 high,
		// leaving room for the input row, and it spans both columns of that row (field and
		// button).
		content.add(list).size(UI.DIALOG_CONTENT_WIDTH, toPlayerId == null ? UI.DIALOG_CONTENT_HEIGHT : 480).colspan(2).row();
		if (toPlayerId != null) {
			final VisTextField field = new VisTextField();
			field.setMessageText(GU.getString("INPUT_CHAT"));
			content.add(field).growX();
			content.add(UI.createTextButton(GU.getString("SEND"), "btn_green", new Callback() {
				@Override
				public void call() throws Exception {
					// Empty text sends nothing and keeps the field as is.
					if (field.getText().isEmpty()) return;
					OutboundMessage request = new OutboundMessage("PM.SEND");
					request.writeLong(toPlayerId);
					request.writeString(field.getText());
					// The field is cleared at once, before the server answers; the list reloads
					// only in the reply handler.
					field.setText("");
					GU.send(request, new ResponseProcessor() {
						@Override
						public void process(InboundMessage response) throws Exception {
							list.loadData();
						}
					}, true, true);
				}
			}));
		}
		// A failed load is reported, and the dialog is still built and shown.
		try {
			list.loadData();
		} catch (Exception e) {
			GU.handleException(e);
		}
		// Matches PM.LIST marking the listed messages read.
		GU.getCPlayer().setMailUnreadCount(0);
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		instance = stage == null ? null : this;
	}

	/**
	 * Any incoming message makes the whole list load again.
	 */
	public void messageReceived(long fromId, String fromName, String text) throws Exception {
		list.loadData();
	}
}
