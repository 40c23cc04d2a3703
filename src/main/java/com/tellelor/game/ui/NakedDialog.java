package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;

import java.util.HashMap;
import java.util.Map;

/**
 * Floating dialog that leaves the rest of the screen usable. At most one shown instance per class,
 * tracked in instanceByClass; the dialog lays itself out around its own origin.
 */
public abstract class NakedDialog extends Group implements AppResizeAware {

	public static final Map<Class, NakedDialog> instanceByClass = new HashMap<Class, NakedDialog>();

	public static <T extends NakedDialog> T getInstance(Class<T> clazz) {
		return (T) instanceByClass.get(clazz);
	}

	public static <T extends NakedDialog> void setInstance(Class<T> clazz, T d) {
		instanceByClass.put(clazz, d);
	}

	public static interface NakedDialogFactory<T extends NakedDialog> {
		public T create();
	}

	/**
	 * An instance already shown is brought to the front rather than created again.
	 */
	public static <T extends NakedDialog> void show(Class<T> clazz, NakedDialogFactory<T> factory) throws Exception {
		T d = getInstance(clazz);
		if (d != null) {
			d.toFront();
			return;
		}
		factory.create().show(GU.getStage());
	}

	protected abstract void layoutUI(boolean initialize) throws Exception;

	public void show(Stage stage) throws Exception {
		instanceByClass.put(getClass(), this);
		stage.addActor(this);
		resize(true);
	}

	public void hide() {
		if (instanceByClass.get(getClass()) == this) {
			instanceByClass.remove(getClass());
		}
		remove();
	}

	/**
	 * Called when the user touches outside the dialog. The dialog stays as it is.
	 */
	public void inactivate() {
	}

	protected void setDefaultPosition() {
		setPosition(GU.clientHW(), GU.clientHH(), Align.center);
	}

	/**
	 * initialize is true when shown and when the orientation changes; it puts the dialog back in
	 * its default position before layoutUI.
	 */
	@Override
	public void resize(boolean initialize) {
		if (initialize) {
			setDefaultPosition();
		}
		Artist.layoutNakedDialog(this);
		// A layout failure is handled here so that finishLayoutNakedDialog still runs.
		try {
			layoutUI(initialize);
		} catch (Exception e) {
			GU.handleException(e);
		}
		Artist.finishLayoutNakedDialog(this);
	}
}
