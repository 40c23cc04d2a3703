/*
 * Caches libGDX Sound objects by key and creates each one the first time it is asked for. Playback
 * is gated by a flag that is read from the preferences and written back to them. Both preload and
 * playSound go through getSound, so each file is checked and loaded at most once per key. dispose
 * frees every cached sound and empties the map, so later calls would load the files again.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the short sounds sound/<key>.mp3, loaded once and cached by key. A key with no file plays
 * nothing. The on/off switch is kept in the "setting" preferences.
 */
public class SoundManager implements Disposable {

	/**
	 * Null values mark keys whose file is missing, so the existence check is not repeated for
	 * them.
	 */
	private final Map<String, Sound> sounds = new HashMap<String, Sound>();
	private boolean enabled;

	public SoundManager() {
		// Defaults to on when the preference has never been saved.
		enabled = Gdx.app.getPreferences("setting").getBoolean("soundEnabled", true);
	}

	public void preload() {
		for (String key : new String[] {"card_drop", "card_take", "chip_moving", "chip_take", "chip_throw", "clock_hurry",
				"clock_tick", "dice_open", "dice_shake", "eat_lost", "eat_win", "ready", "win"}) {
			getSound(key);
		}
	}

	private Sound getSound(String key) {
		if (!sounds.containsKey(key)) {
			FileHandle file = Gdx.files.internal("sound/" + key + ".mp3");
			sounds.put(key, file.exists() ? Gdx.audio.newSound(file) : null);
		}
		return sounds.get(key);
	}

	public void playSound(String key) {
		if (!enabled) {
			return;
		}
		Sound sound = getSound(key);
		if (sound != null) {
			sound.play();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		Preferences prefs = Gdx.app.getPreferences("setting");
		prefs.putBoolean("soundEnabled", enabled);
		// flush writes the change now so it survives a restart.
		prefs.flush();
	}

	@Override
	public void dispose() {
		for (Sound sound : sounds.values()) {
			if (sound != null) {
				sound.dispose();
			}
		}
		sounds.clear();
	}
}
