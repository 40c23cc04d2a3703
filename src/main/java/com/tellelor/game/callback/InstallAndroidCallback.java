package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.App;

/** Opens where the Android app is installed from. */
public class InstallAndroidCallback implements Callback {

	@Override
	public void call() {
		Gdx.net.openURI(App.linkAndroid);
	}
}
