/*
 * Gives base cards a Tien Len ordering, where values 1 and 2 rank above 13, a sort key combines
 * that rank with the suit index, and a byte code is kept for the client.
 */
package com.tellelor.game.core.playingcard.tienlen.ai;

import com.tellelor.game.core.playingcard.ai.Card;

public class TienLenCard extends Card {
    private int evaluateValue;
    private int compareValue;
    private byte clientCodedValue;

    public static TienLenCard create(byte codedValue) {
        TienLenCard c = new TienLenCard();
        c.init(codedValue);
        return c;
    }

    public static TienLenCard create(String humanCodedValue) {
        TienLenCard c = new TienLenCard();
        c.initFromHumanCodedValue(humanCodedValue);
        return c;
    }

    @Override
    protected void initSpecificValue() {
        // values 1 and 2 rank above all others
        evaluateValue = getValue();
        if (evaluateValue <= 2) {
            evaluateValue += 13;
        }
        // The suit index breaks ties within a rank, so value 2 at suit index 1 gives 15*4+1=61.
        compareValue = evaluateValue * 4;
        compareValue += cardTypes.indexOf(getType());
        int clientValue = (cardTypes.indexOf(getType()) * 13);
        int value = getValue();
        // Each suit takes 13 client slots: 3..13 map to 0..10, 1 to 11 and 2 to 12.
        if (value > 2) {
            clientValue += value - 3;
        } else {
            clientValue += value + 10;
        }
        clientCodedValue = (byte) clientValue;
    }

    @Override
    public int getEvaluateValue() {
        return evaluateValue;
    }

    public int getCompareValue() {
        return compareValue;
    }

    public byte getClientCodedValue() {
        return clientCodedValue;
    }

    @Override
    public int compareTo(Card c) {
        // The cast throws ClassCastException for any card that is not a TienLenCard.
        return getCompareValue() - ((TienLenCard)c).getCompareValue();
    }
}
