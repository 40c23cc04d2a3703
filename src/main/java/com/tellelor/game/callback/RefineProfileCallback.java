/*
 * Callback that shows a new RefineProfileDialog through GU.showDialog each time it runs.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.RefineProfileDialog;

public class RefineProfileCallback implements Callback {
	@Override
	public void call() throws Exception {
		GU.showDialog(new RefineProfileDialog());
	}
}
