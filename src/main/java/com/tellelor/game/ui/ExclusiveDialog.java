/*
 * A full-screen dialog that hides the other visible root actors of the stage while it is open and
 * shows them again when it closes. show records those actors, lays the dialog out, adds it to the
 * stage, raises the NakedDialog and FloatAccordion instances above it, starts its music and slides
 * in from the right. The recorded actors are hidden only once the slide ends. hide makes them
 * visible again, slides the dialog out and removes it, then plays the music of an underlying
 * ExclusiveDialog or of the current place. Subclasses supply layoutUI and getLogPath.
 */
package com.tellelor.game.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;

import java.util.ArrayList;
import java.util.LinkedList;

public abstract class ExclusiveDialog extends Group implements AppResizeAware {

	public Button exitButton;
	public Image bgImage;
	/**
	 * Actors this dialog hid. It is set back to null after they are restored, so restoring twice
	 * does nothing.
	 */
	private LinkedList<Actor> removedActors;

	protected abstract void layoutUI(boolean initialize) throws Exception;

	protected Button createExitButton() {
		return Artist.createExclusiveDialogExitButton(this);
	}

	@Override
	public void resize(boolean initialize) {
		// The exit button is built on the first resize only; later resizes reuse it.
		if (exitButton == null) {
			exitButton = createExitButton();
			GU.addClickCallback(exitButton, new Callback() {

				@Override
				public void call() {
					ExclusiveDialog instanceInParents = null;
					if (removedActors != null) {
						for (Actor a : removedActors) {
							a.setVisible(true);
							if (a instanceof ExclusiveDialog) {
								instanceInParents = (ExclusiveDialog) a;
							}
						}
						removedActors = null;
					}

					// With no current place and no ExclusiveDialog beneath this one, closing
					// leaves the application instead of hiding.
					if (GU.currentPlace == null && instanceInParents == null) {
						Gdx.app.exit();
					} else {
						hide();
					}

				}
			});
			addActor(exitButton);
		}
		setSize(GU.clientWidth(), GU.clientHeight());

		setPosition(GU.clientHW(), GU.clientHH(), Align.center);

		// The background is added only on an initializing resize, at index 0 so it stays behind
		// every other child.
		if (initialize) {
			if (bgImage == null) {
				bgImage = Artist.createExclusiveDialogBgImage(this);
			}
			addActorAt(0, bgImage);
		}
		// Layout runs in a fixed order: Artist's pass, then the subclass, then Artist's finishing
		// pass. A failing layoutUI is handed to GU.handleException, so the finishing pass still
		// runs.
		Artist.layoutExclusiveDialog(this);
		try {
			layoutUI(initialize);
		} catch (Exception e) {
			GU.handleException(e);
		}
		Artist.finishLayoutExclusiveDialog(this);
	}

	public abstract String getLogPath();

	@Override
	protected void setStage(Stage s) {
		super.setStage(s);
		// A null stage means the dialog was detached, as when removeActor ends the hide slide. Its
		// background image is released at that point.
		if (s == null) {
			Artist.destroyExclusiveDialogBgImage(this);
		}
	}

	public void hide() {
		if (GU.currentPlace != null) {
			GU.getApp().logPlaceChange(GU.currentPlace.getPathAsString(0));
		}
		ExclusiveDialog instanceInParents = null;
		if (removedActors != null) {
			for (Actor a : removedActors) {
				a.setVisible(true);
				if (a instanceof ExclusiveDialog) {
					instanceInParents = (ExclusiveDialog) a;
				}
			}
			removedActors = null;
		}
		// Slides to the right edge over 0.5 s, then detaches itself from its parent.
		addAction(sequence(moveTo(GU.clientWidth(), 0, 0.5F, Interpolation.sineIn), Actions.removeActor()));
		if (instanceInParents != null) {
			// hide from child exclusive dialog and removed that exclusive dialog so find its parent instance
			GU.playMusic(instanceInParents.getMusicName());
		} else if (GU.currentPlace != null) {
			GU.playMusic(GU.currentPlace.getMusicName());
		}
	}

	public String getMusicName() {
		return "ed_bg_music";
	}

	public void show(Stage stage) throws Exception {
		GU.getApp().logPlaceChange(getLogPath());
		// A repeated show first restores the actors hidden by the earlier show before it records a
		// new set.
		if (removedActors != null) {
			for (Actor a : removedActors) {
				a.setVisible(true);
			}
		}
		removedActors = new LinkedList<Actor>();
		// Only visible root children other than this dialog are recorded. Registered NakedDialog
		// and FloatAccordion instances stay visible.
		for (Actor a : stage.getRoot().getChildren()) {
			if (!a.isVisible() || a == this) {
				continue;
			}
			if (NakedDialog.instanceByClass.containsValue(a)) {
				continue;
			}
			if (FloatAccordion.instanceByClass.containsValue(a)) {
				continue;
			}
			removedActors.add(a);
		}

		resize(true);
		stage.addActor(this);

		for (NakedDialog dialog : new ArrayList<NakedDialog>(NakedDialog.instanceByClass.values())) {
			dialog.toFront();
		}

		for (FloatAccordion accordion : FloatAccordion.instanceByClass.values()) {
			accordion.toFront();
		}

		GU.playMusic(getMusicName());

		GU.showProgressBar(0);

		// The dialog jumps off-screen to the right, then slides in over 0.5 s. The recorded actors
		// stay visible behind it during the slide and are hidden, with the progress bar, only when
		// the slide ends.
		addAction(sequence(sequence(moveTo(GU.clientWidth(), 0, 0),
				moveTo(0, 0, 0.5F, Interpolation.sineIn), // show up
				Actions.run(new Runnable() {

					@Override
					public void run() {
						if (removedActors != null) {
							for (Actor a : removedActors) {
								a.setVisible(false);
							}
						}
						GU.hideProgressBar();
					}
				}))));
	}

}
