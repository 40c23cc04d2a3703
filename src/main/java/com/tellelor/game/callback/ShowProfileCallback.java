/*
 * For any other player the request and the dialog are chained. The reply's fields are read in wire
 * order, and the values the dialog needs are captured as finals. The anonymous AppDialog's
 * createUI then builds the avatar, full name, id, chip balance and a row of context buttons.
 * Artist fills those buttons for the current place and this player.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.CPlayerProfileTabbedDialog;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

/**
 * The current player's own id opens the own profile dialog. Any other id fetches that player's
 * profile (PLAYER_PROFILE mode 0, in the given place) and shows it with the place's invite or kick
 * buttons.
 */
public class ShowProfileCallback implements Callback {
	private final long playerId;
	private final String placeId;

	public ShowProfileCallback(long playerId, String placeId) {
		this.playerId = playerId;
		this.placeId = placeId;
	}

	@Override
	public void call() throws Exception {
		// Matching the logged-in player's id opens the own profile without a server round trip.
		if (playerId == GU.getCPlayer().getId()) {
			CPlayerProfileTabbedDialog.show("PROFILE");
			return;
		}
		OutboundMessage request = new OutboundMessage("PLAYER_PROFILE");
		request.writeLong(playerId);
		request.writeByte((byte) 0);
		// A null place id is sent as an empty string, so writeAscii always gets a value.
		request.writeAscii(placeId == null ? "" : placeId);
		GU.send(request, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				final String nickName = response.readAscii();
				final String fullName = response.readString();
				final short avatarId = response.readShort();
				// Skipped byte; every field must be read in order even when unused, or the later
				// fields would shift.
				response.readByte();
				final long chipBalance = response.readLong();
				// star, chip hold, star hold and VIP point
				for (int i = 0; i < 4; i++) {
					response.readLong();
				}
				// VIP level code and VIP point bonus
				response.readAscii();
				response.readLong();
				// Read last, after the skipped fields, and passed to createAvatarImage along with
				// the avatar id.
				final byte vipLevelId = response.readByte();

				GU.showDialog(new AppDialog(GU.getString("PLAYER_PROFILE"), true) {
					@Override
					protected void createUI(Table table) {
						table.defaults().space(8);
						table.add(UI.createAvatarImage(avatarId, GU.getDrawable("player96border"), vipLevelId)).row();
						table.add(new VisLabel(fullName, "large")).row();
						table.add(new VisLabel(GU.getString("CPLAYER_PROFILE.ID") + ": " + playerId, new Color(0x5E94C0FF))).row();
						table.add(new VisLabel(StringUtil.formatLongMoney(chipBalance), "medium", new Color(0xFFCC00FF))).row();
						Table buttons = new VisTable();
						buttons.defaults().space(16);
						// The buttons depend on GU.currentPlace at the moment the dialog builds
						// its UI.
						Artist.fillPlayerProfileContextButton(GU.currentPlace, buttons, playerId, nickName);
						table.add(buttons).padTop(8);
					}
				});
			}
		}, true, true);
	}
}
