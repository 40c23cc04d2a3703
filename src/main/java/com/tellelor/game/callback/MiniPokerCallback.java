/*
 * Reuses an open dialog found through NakedDialog.getInstance. Otherwise it sends a request and
 * builds the dialog only inside the response handler, once the bet list has been read.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.MiniPokerDialog;
import com.tellelor.game.ui.NakedDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens mini poker with the bet amounts the server lists for it among the available pots
 * (GET_AVAILABLE_POT, read as in JackpotContainer). An open dialog is brought to the front.
 */
public class MiniPokerCallback implements Callback {
	@Override
	public void call() throws Exception {
		MiniPokerDialog dialog = NakedDialog.getInstance(MiniPokerDialog.class);
		if (dialog != null) {
			dialog.toFront();
			return;
		}
		OutboundMessage request = new OutboundMessage("GET_AVAILABLE_POT");
		request.writeByte((byte) 0);
		GU.send(request, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				List<Integer> bets = new ArrayList<>();
				// Every game's entries are read in full, including the long after each bet, so the
				// next game's fields stay aligned. Only mini_poker bets are kept, in the order the
				// server sends them.
				byte numGames = response.readByte();
				for (int i = 0; i < numGames; i++) {
					String gameCode = response.readAscii();
					byte numBets = response.readByte();
					for (int j = 0; j < numBets; j++) {
						int bet = response.readInt();
						response.readLong();
						if (gameCode.equals("mini_poker")) {
							bets.add(bet);
						}
					}
				}
				// Unboxed into an int array for the dialog; if there are no mini_poker entries the
				// array has length 0.
				int[] betAmountValues = new int[bets.size()];
				for (int i = 0; i < betAmountValues.length; i++) {
					betAmountValues[i] = bets.get(i);
				}
				GU.showDialog(new MiniPokerDialog(betAmountValues));
			}
		}, true, true);
	}
}
