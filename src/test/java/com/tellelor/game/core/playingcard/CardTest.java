/*
 * Checks the two card orderings and the id conversions: Tien Len ranks 3 lowest and 2 highest, Mau
 * Binh ranks 2 lowest and ace highest, and CardUtil maps human codes, client ids and server ids
 * into one another. Sorting relies on each card class's compareTo, and the id test walks every Mau
 * Binh card so that each of the three encodings is checked against the other two.
 */
package com.tellelor.game.core.playingcard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tellelor.game.core.playingcard.maubinh.MauBinhCard;
import com.tellelor.game.core.playingcard.tienlen.ai.TienLenCard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CardTest {
	/**
	 * MauBinhCard values give their own human code; any other object is cast to TienLenCard and
	 * its encoded id is converted, so any other type fails with a ClassCastException.
	 */
	private static List<String> codes(List<? extends Object> cards) {
		List<String> r = new ArrayList<String>();
		for (Object c : cards) {
			r.add(c instanceof MauBinhCard ? ((MauBinhCard) c).getHumanCodedValue()
					: Card.encodedIdToHumanCode(((TienLenCard) c).getEncoded()));
		}
		return r;
	}
	
	@Test
	public void tienLenRanksThreeLowAndTwoHighWithSuitTieBreak() {
		List<TienLenCard> cards = new ArrayList<TienLenCard>();
		for (String code : new String[] {"2B", "AC", "3C", "KB", "3B", "10T", "2C", "3R"}) {
			cards.add(TienLenCard.create(code));
		}
		Collections.sort(cards);
		// Ranks run from 3 up to 2, and cards of equal rank keep the same suit order as in the
		// expected list, for example 3B, 3R, 3C.
		assertEquals(java.util.Arrays.asList("3B", "3R", "3C", "10T", "KB", "AC", "2B", "2C"), codes(cards));
		// A 2 evaluates one above the ace, 15 against 14, which puts it at the top of the Tien Len
		// order.
		assertEquals(15, TienLenCard.create("2T").getEvaluateValue());
		assertEquals(14, TienLenCard.create("AT").getEvaluateValue());
	}
	
	@Test
	public void mauBinhRanksAceHighAndTwoLow() {
		assertEquals(52, MauBinhCard.availableCards.size());
		List<MauBinhCard> cards = new ArrayList<MauBinhCard>();
		for (String code : new String[] {"AB", "2C", "KC", "3T", "2B", "KR"}) {
			cards.add(MauBinhCard.cardsByHumanCodedValue.get(code));
		}
		Collections.sort(cards);
		// In Mau Binh the 2 comes first and the ace last, and equal ranks keep the same suit order
		// as in Tien Len.
		assertEquals(java.util.Arrays.asList("2B", "2C", "3T", "KR", "KC", "AB"), codes(cards));
	}
	
	@Test
	public void humanCodesAndIdMaps() {
		// The rank sits in the low nibble (A = 1, 10 = 0xA) and the suit in the high nibble, so
		// 10C gives 0x3A and AB gives 0x01.
		assertEquals(0x3A, Card.humanCodeToEncodedId("10C"));
		assertEquals(0x01, Card.humanCodeToEncodedId("AB"));
		for (MauBinhCard card : MauBinhCard.availableCards) {
			byte svrId = card.getEncoded();
			assertEquals(svrId, Card.humanCodeToEncodedId(card.getHumanCodedValue()));
			byte id = CardUtil.idBySvrId.get(svrId);
			assertEquals(svrId, (byte) CardUtil.svrIdById.get(id));
			// The client id is the one TienLenCard computes.
			assertEquals(id, TienLenCard.create(svrId).getClientCodedValue());
		}
		// Each map holds one entry more than the 52 cards.
		assertEquals(53, CardUtil.idBySvrId.size());
		assertEquals(53, CardUtil.svrIdById.size());
		
		byte[] ids = CardUtil.humanCodesToIds(new String[] {"3B", "AB", "2B", "2C"});
		// Client ids group 13 ranks per suit, from 3 up to 2: 3B is 0, AB is 11, 2B is 12, and 2C
		// is 3 * 13 + 12 = 51.
		assertArrayEquals(new byte[] {0, 11, 12, 51}, ids);
		assertArrayEquals(new byte[] {0x03, 0x01, 0x02, 0x32}, CardUtil.idsToSvrIds(ids));
		assertArrayEquals(ids, CardUtil.svrIdsToIds(CardUtil.idsToSvrIds(ids)));
		// A closed card travels as 0.
		assertArrayEquals(new byte[] {PlayingCardSprite.CLOSED_ID}, CardUtil.svrIdsToIds(new byte[] {0}));
	}
}
