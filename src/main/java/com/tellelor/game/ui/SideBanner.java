package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.Map;

/**
 * An event banner of the lobby. It shows from effectStartTime to effectEndTime; the event itself
 * runs from startEventTime to endEventTime (ms). type 1 opens directLink; other types open the
 * event dialog, with one button per action (URI to button label).
 */
public class SideBanner {
	public final String id, image, title, content, directLink;
	public final long startEventTime, endEventTime, effectStartTime, effectEndTime;
	public final Map<String, String> actions;
	public final byte type;
	public Texture texture;
	public Actor actor;

	// The title-key text is the event's description, shown under its title.
	public SideBanner(String id, String image, String titleKey, String title, long startTime, long endTime, long effectStartTime, long effectEndTime, Map<String, String> params, byte type, String directLink) {
		this.id = id;
		this.image = image;
		this.content = titleKey;
		this.title = title;
		this.startEventTime = startTime;
		this.endEventTime = endTime;
		this.effectStartTime = effectStartTime;
		this.effectEndTime = effectEndTime;
		this.actions = params;
		this.type = type;
		this.directLink = directLink;
	}

	public boolean isExpired(long now) {
		return now > effectEndTime;
	}

	public boolean isUpcoming(long now) {
		return now < effectStartTime;
	}
}
