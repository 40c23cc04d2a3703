package com.tellelor.game.callback;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.App;
import com.tellelor.game.GU;

public class OpenFbFanPageCallback implements Callback {

	@Override
	public void call() {
		String platform = GU.getPlatform();
		// On phones the Facebook app opens the page when it can.
		if ((platform.equals("android") || platform.equals("ios")) && App.fanPageDeepLink != null
				&& !App.fanPageDeepLink.isEmpty() && Gdx.net.openURI(App.fanPageDeepLink)) return;
		Gdx.net.openURI(App.fanPage);
	}
}
