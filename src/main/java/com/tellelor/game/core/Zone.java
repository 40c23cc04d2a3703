/*
 * Loads a zone's bet amounts, rooms and entrance rate from the server and turns a table choice
 * into entering that room's table place. fillBetAmt refills the bet list and three room lists
 * before running its callback. enterTable first asks for a password when a locked table has none.
 * Both entering and creating a table go through createChildPlace for the room and then enterChild
 * with the table id. Subclasses supply the table dialog, and tb builds the game's tables.
 */
package com.tellelor.game.core;

import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A game's place below the lobby; its children are the rooms.
 *
 * GET_ZONE_DATA: ascii zoneId; reply: byte n, n x int betAmount; byte m, m x (byte roomId,
 * string roomName, byte currency (0 chips, else stars)); short entranceRate in hundredths.
 * CREATE_TABLE: ascii zoneId, ascii roomId, byte betAmtId, byte n, n x (ascii name, string value);
 * reply: short tableId of the new table, where the server has already seated its creator.
 */
public abstract class Zone extends Place {
	public ITableBuilder tb;
	protected boolean skipRoomSelection = true;
	public List<Integer> betAmounts = new ArrayList<Integer>();
	public List<String> roomNames = new ArrayList<String>();
	public List<Byte> roomIds = new ArrayList<Byte>();
	public List<Byte> roomCurrencies = new ArrayList<Byte>();
	public double entranceRate;

	public Zone(String id, Place parent) {
		super(id, parent);
	}

	public void fillBetAmt(final Callback callback) throws Exception {
		OutboundMessage request = new OutboundMessage("GET_ZONE_DATA");
		request.writeAscii(getId());
		GU.send(request, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				// The lists are emptied first so that a second load replaces the earlier data
				// instead of adding to it.
				betAmounts.clear();
				roomNames.clear();
				roomIds.clear();
				roomCurrencies.clear();
				for (byte i = 0, n = response.readByte(); i < n; i++) {
					betAmounts.add(response.readInt());
				}
				// Room id, name and currency are read together, so the three room lists stay
				// aligned by index.
				for (byte i = 0, n = response.readByte(); i < n; i++) {
					roomIds.add(response.readByte());
					roomNames.add(response.readString());
					roomCurrencies.add(response.readByte());
				}
				// The server sends hundredths, so 250 becomes an entrance rate of 2.5.
				entranceRate = response.readShort() / 100.0;
				callback.call();
			}
		}, true, true);
	}

	public String getCurrentGameId() {
		return getId();
	}

	public void quickPlay(String roomId, byte betAmtId) throws Exception {
		quickPlay(roomId, betAmtId, getId());
	}

	public abstract void showTableDialog(String roomId, short tableId, boolean locked, String tablePassword, String title) throws Exception;

	public void enterTable(final boolean view, final String roomId, final short tableId, boolean locked, String password, final byte betAmtId, final byte tableType, final Map<String, String> attrs) throws Exception {
		// With no password, a prompt asks for one and this method runs again with locked false, so
		// the prompt appears only once.
		if (locked && (password == null || password.isEmpty())) {
			GU.prompt(GU.getString("PASSWORD"), "", true, new ArgCallback<String>() {
				@Override
				public void call(String password) throws Exception {
					enterTable(view, roomId, tableId, false, password, betAmtId, tableType, attrs);
				}
			});
			return;
		}
		// The mode byte is 2 for watching and 0 for sitting, while creating a table below passes
		// 1.
		createChildPlace(roomId).enterChild(String.valueOf(tableId), password, view ? (byte) 2 : (byte) 0, null, false);
	}

	public void createTable(final String roomId, byte betAmtId, Map<String, String> attrs, final Callback callback) throws Exception {
		OutboundMessage request = new OutboundMessage("CREATE_TABLE");
		request.writeAscii(getId());
		request.writeAscii(roomId);
		request.writeByte(betAmtId);
		// The count is sent as one byte, so a map with more than 127 entries would wrap to a
		// negative count.
		request.writeByte((byte) attrs.size());
		for (Map.Entry<String, String> attr : attrs.entrySet()) {
			request.writeAscii(attr.getKey());
			request.writeString(attr.getValue());
		}
		GU.send(request, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				createChildPlace(roomId).enterChild(String.valueOf(response.readShort()), "", (byte) 1, callback, false);
			}
		}, true, true);
	}
}
