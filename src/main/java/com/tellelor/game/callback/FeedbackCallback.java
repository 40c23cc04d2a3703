package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.util.StringUtil;

/** Shows the hot line for feedback and offers to call it. */
public class FeedbackCallback implements Callback {

	@Override
	public void call() {
		GU.confirm(StringUtil.replaceAll(GU.getString("FEEDBACK"), "$hotLine$", App.hotLine), "CALL", "CANCEL", new Callback() {
			@Override
			public void call() {
				Gdx.net.openURI("tel:" + App.hotLine);
			}
		});
	}
}
