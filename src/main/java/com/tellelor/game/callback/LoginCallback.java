package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.tellelor.game.App;
import com.tellelor.game.GU;

/**
 * Logs in by login name and password. The remembered login prefs are saved or cleared first; a
 * failed login falls back to an anonymous session.
 */
public class LoginCallback implements Callback {
	private final String nickName;
	private final String password;
	private final boolean rememberMe;

	public LoginCallback(String nickName, String password, boolean rememberMe) {
		this.nickName = nickName;
		this.password = password;
		this.rememberMe = rememberMe;
	}

	@Override
	public void call() throws Exception {
		Preferences pref = Gdx.app.getPreferences("login");
		if (rememberMe) {
			pref.putString("nickName", GU.getCrypto().encrypt(nickName));
			pref.putString("password", GU.getCrypto().encrypt(password));
		} else {
			pref.remove("nickName");
			pref.remove("password");
		}
		pref.putBoolean("rememberMe", rememberMe);
		pref.flush();

		GU.getApp().loginByNickName(nickName, password, new Callback() {
			@Override
			public void call() throws Exception {
				((App) GU.getApp()).loginAnonymous();
			}
		});
	}
}
