package com.tellelor.game.core.playingcard;

import java.util.HashMap;
import java.util.Map;

public class CardUtil {
	public static Map<Byte, Byte> idBySvrId = new HashMap<Byte, Byte>();
	public static Map<Byte, Byte> svrIdById = new HashMap<Byte, Byte>();
	
	static {
		// Server id (Card.getEncoded): the suit's index in Card.cardTypes (B, T, R, C) times 16 plus
		// the value, 1 (A) to 13 (K), so 10C is 0x3A; 0 is a closed card. Client id (index into
		// PlayingCardSprite's drawables): suit index * 13 plus the rank counted from 3 (0) up to A
		// (11) and 2 (12), as TienLenCard's client coded value; a closed card is CLOSED_ID.
		for (byte t = 0; t < 4; t++) {
			for (byte v = 1; v <= 13; v++) {
				byte svrId = (byte) (t << 4 | v);
				byte id = (byte) (t * 13 + (v > 2 ? v - 3 : v + 10));
				idBySvrId.put(svrId, id);
				svrIdById.put(id, svrId);
			}
		}
		idBySvrId.put((byte) 0, PlayingCardSprite.CLOSED_ID);
		svrIdById.put(PlayingCardSprite.CLOSED_ID, (byte) 0);
	}
	
	public static byte[] svrIdsToIds(byte[] svrIds) {
		byte[] ids = new byte[svrIds.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = idBySvrId.get(svrIds[i]);
		}
		return ids;
	}
	
	public static byte[] idsToSvrIds(byte[] ids) {
		byte[] svrIds = new byte[ids.length];
		for (int i = 0; i < ids.length; i++) {
			svrIds[i] = svrIdById.get(ids[i]);
		}
		return svrIds;
	}
	
	public static byte[] humanCodesToIds(String[] codes) {
		byte[] ids = new byte[codes.length];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = idBySvrId.get(Card.humanCodeToEncodedId(codes[i]));
		}
		return ids;
	}
}
