package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.App;

/** Opens where the Desktop app is installed from. */
public class InstallDesktopCallback implements Callback {

	@Override
	public void call() {
		Gdx.net.openURI(App.linkDesktop);
	}
}
