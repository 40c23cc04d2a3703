package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.App;

/** Opens where the IOS app is installed from. */
public class InstallIOSCallback implements Callback {

	@Override
	public void call() {
		Gdx.net.openURI(App.linkIos);
	}
}
