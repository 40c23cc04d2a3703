/*
 * Starts the desktop game: an LWJGL3 window titled Tellelor, 1200 by 800 pixels, running
 * DesktopApp.
 */
package com.tellelor.game.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration cfg = new Lwjgl3ApplicationConfiguration();
		cfg.setTitle("Tellelor");
		cfg.setWindowedMode(1200, 800);
		new Lwjgl3Application(new DesktopApp(), cfg);
	}
}
