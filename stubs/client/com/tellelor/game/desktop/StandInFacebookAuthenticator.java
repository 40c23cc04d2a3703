package com.tellelor.game.desktop;

import com.tellelor.game.App;
import com.tellelor.game.FacebookAuthenticator;
import com.tellelor.game.FacebookAuthenticatorCallback;
import com.tellelor.game.callback.ArgCallback;

/**
 * Stand-in for the Facebook sign-in service, which a desktop build cannot reach: it asks for a name with the app's
 * own prompt and hands that name on as the token (an empty answer is a failed sign-in). Logout does nothing.
 */
public class StandInFacebookAuthenticator implements FacebookAuthenticator {
	private final App app;

	public StandInFacebookAuthenticator(App app) {
		this.app = app;
	}

	@Override
	public void login(final FacebookAuthenticatorCallback callback) {
		app.prompt("Facebook", "", false, new ArgCallback<String>() {
			@Override
			public void call(String name) throws Exception {
				callback.onSuccess(name);
			}
		});
	}

	@Override
	public void logout() {
	}
}
