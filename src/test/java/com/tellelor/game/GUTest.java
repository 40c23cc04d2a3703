/*
 * Checks that GU.addClickCallback fires on a simulated press and release but not when the checked
 * state is set in code or the button is disabled.
 */
package com.tellelor.game;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.tellelor.game.callback.Callback;

import org.junit.Test;

public class GUTest {

	@Test
	public void clickCallbackRunsOnClicksButNotOnSetCheckedOrWhenDisabled() {
		// Table cells need Gdx.files; no window is opened.
		Gdx.files = new Lwjgl3Files();
		final int[] calls = {0};
		Button button = new Button(new Button.ButtonStyle());
		button.setSize(10, 10);
		GU.addClickCallback(button, new Callback() {
			@Override
			public void call() {
				calls[0]++;
			}
		});
		button.setChecked(true);
		assertEquals(0, calls[0]);
		click(button);
		assertEquals(1, calls[0]);
		button.setDisabled(true);
		click(button);
		assertEquals(1, calls[0]);
	}

	/**
	 * Fires touch down then up at (5, 5), inside the 10 by 10 button, so a click listener sees a
	 * press released over it; touch focus is off because the button has no stage.
	 */
	private static void click(Actor actor) {
		for (InputEvent.Type type : new InputEvent.Type[] {InputEvent.Type.touchDown, InputEvent.Type.touchUp}) {
			InputEvent event = new InputEvent();
			event.setType(type);
			event.setStageX(5);
			event.setStageY(5);
			event.setTouchFocus(false);
			actor.fire(event);
		}
	}
}
