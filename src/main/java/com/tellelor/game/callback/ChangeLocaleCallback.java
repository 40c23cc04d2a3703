package com.tellelor.game.callback;

import com.tellelor.game.GU;

/** Switches the language and rebuilds the current place in it. */
public class ChangeLocaleCallback implements Callback {
	private final String locale;

	public ChangeLocaleCallback(String locale) {
		this.locale = locale;
	}

	@Override
	public void call() {
		if (GU.getApp().changeLocale(locale, true) && GU.currentPlace != null) GU.currentPlace.reload();
	}
}
