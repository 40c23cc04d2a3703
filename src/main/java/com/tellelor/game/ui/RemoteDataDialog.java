/*
 * Wraps a RemoteDataPanel in a dialog whose panel size comes from the two content getters.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;

public class RemoteDataDialog extends AppDialog {
	
	private final RemoteDataPanel panel;
	
	public RemoteDataDialog(String title, RemoteDataPanel panel) {
		super(title, true);
		this.panel = panel;
	}
	
	@Override
	protected void createUI(Table container) {
		container.add(panel).size(getContentWidth(), getContentHeight());
		
		// Loading starts as soon as the layout is built; a failure goes to GU.handleException and
		// the dialog still shows the panel.
		try {
			panel.loadData();
		}
		catch (Exception e) {
			GU.handleException(e);
		}
	}
	
	public int getContentHeight() {
		return 560;
	}
	
	public int getContentWidth() {
		return 1000;
	}
	
}
