package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

/** A dialog whose tab row sits above its content; a TabbedPanel fills both cells. */
public class TabbedDialog extends AppDialog {
	public Cell tabContainerCell, contentCell;

	public TabbedDialog() {
		super("", true);
		// The tab row is made here, above and outside the content table that every createUI rebuilds.
		Table body = new Table();
		getCell(getContentTable()).setActor(body);
		tabContainerCell = body.add();
		body.row();
		body.add(getContentTable()).grow();
	}

	@Override
	protected void createUI(Table contentTable) {
		contentCell = contentTable.add().grow();
	}

	public void showPanel(TabbedPanel panel) {
		panel.show(this);
	}
}
