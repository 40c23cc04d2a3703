/*
 * Asks the server for the player's remaining spins and the wheel's prize and rate lists, then
 * opens the lucky wheel dialog with them. The response is read in a fixed order: the spin count,
 * the count-prefixed prizes, then the count-prefixed rates.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.LuckyWheelDialog;

import java.util.ArrayList;
import java.util.List;

public class ShowLuckyWheelCallback implements Callback {
    @Override
    public void call() throws Exception {
        OutboundMessage rq = new OutboundMessage("GET_REMAIN_SPIN");

        GU.send(rq, new ResponseProcessor() {
            @Override
            public void process(InboundMessage rs) throws Exception {
                int remainSpin = rs.readInt();

                List<LuckyWheelDialog.Prize> prizes = new ArrayList<>();
                // Each list starts with a one-byte count; each prize is a byte id followed by an
                // int score.
                int n = rs.readByte();
                for (int i = 0; i < n; i++) {
                    byte scoreId = rs.readByte();
                    int score = rs.readInt();
                    prizes.add(new LuckyWheelDialog.Prize(scoreId, score));
                }

                List<LuckyWheelDialog.Rate> rates = new ArrayList<>();
                // The same count variable is reused for the rates; each rate is a string
                // description followed by an int value.
                n = rs.readByte();
                for (int i = 0; i < n; i++) {
                    String description = rs.readString();
                    int value = rs.readInt();
                    rates.add(new LuckyWheelDialog.Rate(description, value));
                }

                GU.showDialog(new LuckyWheelDialog(remainSpin, prizes, rates));
            }
        }, true, true);
    }
}
