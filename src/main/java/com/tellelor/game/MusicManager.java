/*
 * Cross-fades looping background music tracks using libGDX Music and Timer. play() and stop()
 * record a pending command and call startAnimating. When no fade is running, startAnimating fades
 * out the current track, then disposes it and drops it from the name cache. It then fades in the
 * active track if music is enabled. animate reschedules itself every step until the fade time runs
 * out, then runs the stored callback, which re-enters startAnimating so a command queued mid-fade
 * is still handled. The enabled flag is kept in the "setting" preferences.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.tellelor.util.Crypto;

import java.util.LinkedHashMap;
import java.util.Map;

public class MusicManager implements Disposable {
	
	/**
	 * A fade lasts 0.5 s in steps of 1/30 s, so about 15 volume updates.
	 */
	private static final float animationDuration = 0.5f;
	private static final float animationStep = 1 / 30f;

	/**
	 * Pending request consumed by startAnimating; START is left set while a fade-out runs so the
	 * fade-in follows it.
	 */
	private static final int COMMAND_NONE = 0;
	private static final int COMMAND_START = 1;
	private static final int COMMAND_STOP = -1;
	
	private float animationStartVolume;
	private float animationEndVolume;
	private float animationRemain;
	private Runnable animationCallback;
	private Music animationMusic;
	private Map<String, Music> musics;
	private String activeMusicName;
	private boolean enabled;
	private int command;
	
	public MusicManager() {
		enabled = true;
		command = COMMAND_NONE;
		animationRemain = 0;
		musics = new LinkedHashMap<>();
		
		Preferences prefs = Gdx.app.getPreferences("setting");
		if (prefs.contains("musicEnabled"))
			enabled = prefs.getBoolean("musicEnabled");
	}
	
	public synchronized void startAnimating() {
		// During a fade the command stays pending; the fade's callback re-enters this method to
		// pick it up.
		if (animationRemain > 0 || command == COMMAND_NONE)
			return;
		
		// STOP with no track playing only clears the command; with a track it falls through to the
		// fade-out.
		if (command == COMMAND_STOP) {
			command = COMMAND_NONE;
			if (animationMusic == null)
				return;
		}
		
		if (animationMusic != null) {
			animationStartVolume = 1;
			animationEndVolume = 0;
			animationRemain = animationDuration;
			// A START command is still pending here, so the re-entry fades in the active track;
			// STOP was cleared above, so the re-entry returns. Removing by value makes the next
			// getMusic reload the disposed track.
			animationCallback = new Runnable() {
				@Override
				public void run() {
					animationMusic.stop();
					animationMusic.dispose();
					synchronized (musics) {musics.values().remove(animationMusic);}
					animationMusic = null;
					startAnimating();
				}
			};
			animate();
		}
		else {
			command = COMMAND_NONE;
			// When disabled or with no name the command is cleared and nothing plays.
			if (enabled && activeMusicName != null && !activeMusicName.isEmpty()) {
				try {animationMusic = getMusic(activeMusicName);}
				catch (Exception ex) {GU.handleException(ex); return;}
				animationMusic.setLooping(true);
				animationStartVolume = 0;
				animationEndVolume = 1;
				animationRemain = animationDuration;
				// The re-entry catches any command that arrived during the fade-in.
				animationCallback = new Runnable() {
					@Override
					public void run() {
						startAnimating();
					}
				};
				animate();
				// animate has already set the volume to 0, so playback starts silent.
				animationMusic.play();
			}
		}
	}
	
	/**
	 * Tracks are cached by name until a fade-out disposes them. A copy under tmp/, named by the MD5 of
	 * the path with forward slashes, is tried first. If that file or the crypto is missing, the
	 * bundled asset is loaded instead.
	 */
	private Music getMusic(String musicName) {
		synchronized (musics) {
			
			Music music = musics.get(musicName);
			if (music == null) {
				String musicPath = "music/" + musicName + ".mp3";
				
				try {
					Crypto crypto = GU.getCrypto();
					if (crypto != null) {
						String localName = crypto.md5(musicPath.replace('\\', '/')) + ".local";
						FileHandle source = Gdx.files.local("tmp/" + localName);
						if (source.exists())
							music = Gdx.audio.newMusic(source);
						
						// A missing file and a null crypto both throw, so the one catch below
						// handles the fallback.
						if (music != null)
							;
						else
							throw new Exception("Could not find music file in " + source);
					}
					else
						throw new Exception("No crypto to find the local copy of " + musicPath);
				}
				catch (Exception ex) {
					// fall back to the bundled asset
					music = Gdx.audio.newMusic(Gdx.files.internal(musicPath));
				}
				// The cache key is the track name, whichever source loaded it.
				musics.put(musicName, music);
			}
			return music;
		}
	}
	
	public void preload() {
		getMusic("bg_music");
		getMusic("ed_bg_music");
		getMusic("ingame_bg_music");
	}
	
	private void animate() {
		// Linear ramp from start to end: fading in (0 to 1) with 0.25 s left gives 1 - 1 * 0.25 /
		// 0.5 = 0.5.
		animationMusic.setVolume(animationEndVolume - (animationEndVolume - animationStartVolume) * animationRemain / animationDuration);
		animationRemain -= animationStep;
		if (animationRemain > 0)
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					animate();
				}
			}, animationStep);
		else
			animationCallback.run();
	}
	
	public void stop() {
		command = COMMAND_STOP;
		startAnimating();
	}
	
	public void play() {
		command = COMMAND_START;
		startAnimating();
	}

	@Override
	public void dispose() {
		// stop() begins a fade-out whose callback disposes the playing track, so the loop skips
		// it.
		stop();
		synchronized (musics) {
			for (Music music : musics.values())
				if (music != animationMusic) music.dispose();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		// Unchanged values do nothing; otherwise the preference is written only when it differs,
		// and play() fades the music in or, when disabled, out.
		if (this.enabled == enabled)
			return;
		
		this.enabled = enabled;
		Preferences prefs = Gdx.app.getPreferences("setting");
	    if (!prefs.contains("musicEnabled") || this.enabled != prefs.getBoolean("musicEnabled")) {
	        prefs.putBoolean("musicEnabled", this.enabled);
	        prefs.flush();
	    }
		play();
	}

	public void setActiveMusicName(String name) {
		// Reference check covers two nulls; equals covers equal strings.
		if (name == activeMusicName || name != null && name.equals(activeMusicName))
			return;
		
		activeMusicName = name;
		play();
	}
}
