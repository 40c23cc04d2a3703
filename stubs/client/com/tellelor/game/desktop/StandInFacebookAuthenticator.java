package com.tellelor.game.desktop;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tellelor.game.App;
import com.tellelor.game.FacebookAuthenticator;
import com.tellelor.game.FacebookAuthenticatorCallback;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;

/**
 * Stand-in for the Facebook sign-in service, which a desktop build cannot reach: it asks for a name with the app's
 * own prompt and hands that name on as the token (an empty answer or a cancel is a failed sign-in). Logout does nothing.
 */
public class StandInFacebookAuthenticator implements FacebookAuthenticator {
	private final App app;

	public StandInFacebookAuthenticator(App app) {
		this.app = app;
	}

	@Override
	public void login(final FacebookAuthenticatorCallback callback) {
		final boolean[] answered = new boolean[1];
		app.prompt("Facebook", "", false, new ArgCallback<String>() {
			@Override
			public void call(String name) throws Exception {
				answered[0] = true;
				callback.onSuccess(name);
			}
		});
		// The prompt calls nothing back on cancel: once it is gone unanswered, the sign-in has failed.
		final Actor prompt = GU.getStage().getRoot().getChildren().peek();
		GU.getStage().addAction(new Action() {
			@Override
			public boolean act(float delta) {
				if (prompt.getStage() != null)
					return false;
				if (!answered[0])
					callback.onSuccess(null);
				return true;
			}
		});
	}

	@Override
	public void logout() {
	}
}
