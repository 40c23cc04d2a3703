/*
 * Base dialog whose content is built by the subclass's createUI. The build runs the first time the
 * dialog is given a stage and again on every rebuilding resize. Buttons are added through Artist,
 * with a default width of 176. result looks up a callback by the object a button reports, runs it,
 * and sends any exception to GU.handleException.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.kotcrab.vis.ui.widget.VisDialog;

import java.util.HashMap;
import java.util.Map;

public abstract class AppDialog extends VisDialog implements AppResizeAware {

	/**
	 * Makes only the first setStage call build the UI, so later stage changes keep the existing
	 * content.
	 */
	private boolean uiCreated = false;
	/**
	 * Keyed by button text from addCallback. result only finds an entry when the reported object
	 * equals that text.
	 */
	private final Map<Object, Callback> callbackMap = new HashMap<Object, Callback>();

	public AppDialog(String title) {
		super(title);
	}

	public AppDialog(String title, Window.WindowStyle windowStyle) {
		super(title, windowStyle);
	}

	public AppDialog(String title, String windowStyleName) {
		super(title, windowStyleName);
	}

	public AppDialog(String title, boolean modal) {
		super(title);

		Artist.processAppDialog(this, modal, true);
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);

		if (!uiCreated) {
			resize(true);
			uiCreated = true;
		}
	}

	@Override
	public void resize(boolean rebuild) {
		// A non-rebuilding resize only recenters and keeps the current children and size.
		if (!rebuild) {
			centerWindow();
			return;
		}

		Table contentTable = getContentTable();
		// Both tables are cleared so a rebuild does not append duplicates, which means createUI
		// must add its buttons again each time.
		contentTable.clearChildren();
		getButtonsTable().clearChildren();

		createUI(contentTable);

		// pack runs before centering so centering uses the size of the rebuilt content.
		pack();
		centerWindow();
	}

	protected abstract void createUI(Table contentTable);

	public void addButton(String text, int type, Callback callback) {
		addButton(text, type, 176, callback);
	}

	public void addButton(String text, int type, int width, Callback callback) {
		Artist.addAppDialogButton(this, text, type, width, callback);
	}

	public void addCallback(String buttonText, Callback callback) {
		callbackMap.put(buttonText, callback);
	}

	@Override
	protected void result(Object object) {
		// Objects with no registered callback do nothing.
		Callback callback = callbackMap.get(object);
		if (callback != null) {
			try {
				callback.call();
			} catch (Exception e) {
				GU.handleException(e);
			}
		}
	}
}
