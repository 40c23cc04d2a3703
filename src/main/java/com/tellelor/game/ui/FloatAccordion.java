/*
 * A draggable floating button that opens and closes a content group, with at most one live
 * instance per subclass held in a static map. Its position is saved in Preferences named by key
 * and read back, clamped, when the next instance is built. A tap toggles the content with a
 * scale-and-rotate animation, and a drag saves the new position. The static show either builds an
 * instance through a factory or raises the existing one. hide and hideAll detach instances and
 * call destroyContent.
 */
package com.tellelor.game.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public abstract class FloatAccordion extends Group implements AppResizeAware {

	public static final int STATE_CLOSE = 0;
	public static final int STATE_OPEN = 1;
	/**
	 * Keyed by the concrete class. ExclusiveDialog reads it to leave these instances visible and
	 * in front.
	 */
	public static final Map<Class, FloatAccordion> instanceByClass = new HashMap<Class, FloatAccordion>();

	public static <T extends FloatAccordion> T getInstance(Class<T> clazz) {
		return (T) instanceByClass.get(clazz);
	}

	public static <T extends FloatAccordion> void setInstance(Class<T> clazz, T d) {
		instanceByClass.put(clazz, d);
	}

	public static interface FloatAccordionFactory<T extends FloatAccordion> {
		public T create();
	}

	public static <T extends FloatAccordion> void show(Class<T> clazz, FloatAccordionFactory factory)
			throws Exception {
		// An existing instance is raised rather than duplicated.
		if (instanceByClass.get(clazz) != null) {
			instanceByClass.get(clazz).toFront();
			return;
		}

		// The factory builds the instance before it is put into the map, so applyInitPosition in
		// its constructor counts only the other instances.
		instanceByClass.put(clazz, factory.create());
		GU.getStage().addActor(getInstance(clazz));
	}

	/**
	 * The key is removed, so show creates the class again and applyInitPosition no longer counts
	 * it.
	 */
	public static void hide(Class c) {
		FloatAccordion instance = getInstance(c);
		if (instance != null) {
			getInstance(c).remove();
			instance.destroyContent();
			instanceByClass.remove(c);
		}
	}

	public static void hideAll() {
		for (FloatAccordion a : instanceByClass.values()) {
			a.remove();
			a.destroyContent();
		}
		// Cleared after the loop, so the map isn't changed while it is iterated.
		instanceByClass.clear();
	}

	protected int state = STATE_CLOSE;
	protected SpineActor stateButton;
	protected Group content;
	private long touchStartTime;
	private float lastX;
	private float lastY;
	protected String key;

	public FloatAccordion(String key) {
		super();
		this.key = key;

		Preferences pref = getPreferences();
		try {
			// A saved position is clamped to the client area here and again by the overridden
			// setPosition. Missing keys or a failed read fall back to the default position.
			if (pref.contains("x") && pref.contains("y")) {
				int px = pref.getInteger("x");
				int py = pref.getInteger("y");
				setPosition(Math.min(Math.max(px, 0), GU.clientWidth()), Math.min(Math.max(py, 0), GU.clientHeight()));
			} else {
				applyInitPosition();
			}
		} catch (Exception e) {
			applyInitPosition();
		}

		// create button
		stateButton = GU.createSpineActor(GU.getAtlas(), "anim/btn_" + key + ".json");
		stateButton.getAnimationState().setAnimation(0, stateButton.getSkeleton().getData().getAnimations().get(0),
				true);
		// On touch-down, the callback records the time and position used later to tell a tap from
		// a drag.
		GU.applyDragHandler(stateButton, this, new Runnable() {

					@Override
					public void run() {
						touchStartTime = System.currentTimeMillis();
						lastX = getX();
						lastY = getY();
						toFront();
					}

				}, null);
		GU.addClickCallback(stateButton, new Callback() {

			@Override
			public void call() {
				// A tap is a release at the exact same position, or any release within 200 ms even
				// after movement; it toggles. Any other release counts as a drag and saves the
				// rounded position.
				if (getX() == lastX && getY() == lastY || System.currentTimeMillis() - touchStartTime < 200) {
					state = state == STATE_CLOSE ? STATE_OPEN : STATE_CLOSE;
					updateState();
				} else {
					Preferences pref = getPreferences();
					pref.putInteger("x", (int) getX());
					pref.putInteger("y", (int) getY());
					pref.flush();
				}
			}
		});
		stateButton.setOrigin(Align.center);
		stateButton.setPosition(0, 0, Align.center);
		addActor(stateButton);

		content = createContent();
		updateState();
	}

	protected void applyInitPosition() {
		// Places instances right to left. For example, with 2 already registered, x = clientWidth
		// - 160 - 256.
		setPosition(GU.clientWidth() - 160 - instanceByClass.size() * 128, GU.clientHeight() - 160);
	}

	public abstract Group createContent();

	public void destroyContent() {
	}

	@Override
	public void resize(boolean initialize) {
		// Re-applies the current position so the override clamps it to the new client size.
		setPosition(getX(), getY());
	}

	@Override
	public void setPosition(float x, float y) {
		// Keeps x in [width, clientWidth - width], and likewise y. If width exceeds clientWidth -
		// width, max wins and x becomes width. With width 0 the range is the whole client area.
		super.setPosition(
				Math.max(getWidth(), Math.min(x, GU.clientWidth() - getWidth())),
				Math.max(getHeight(), Math.min(y, GU.clientHeight() - getHeight()))
		);
	}

	public void updateState() {
		// Cancels a pending close, so its removeActor can't detach content that has just been
		// reopened.
		content.clearActions();
		if (state == STATE_OPEN) {
			// Index 0 keeps the content behind the button. Opening scales to 1 and rotates to 0
			// over 0.5 s; closing shrinks to 0 while rotating to 360, then removes the content.
			addActorAt(0, content);
			content.addAction(parallel(scaleTo(1, 1, 0.5F), rotateTo(0, 0.5F)));
		} else if (state == STATE_CLOSE) {
			content.addAction(sequence(parallel(scaleTo(0, 0, 0.5F), rotateTo(360, 0.5F)), Actions.removeActor()));
		}
	}

	public Preferences getPreferences() {
		return Gdx.app.getPreferences(key);
	}

}
