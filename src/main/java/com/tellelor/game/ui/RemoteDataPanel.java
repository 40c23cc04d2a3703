package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.kotcrab.vis.ui.widget.VisScrollPane;

/** Rows fetched from the server in a scrolling table, laid out by the columns the server describes. */
public abstract class RemoteDataPanel extends VisScrollPane {

	/** type: 0 string, 1 ascii, 2 byte, 3 short, 4 int, 5 long, 6 date (ms), 7 money, 8 money won or lost (signed). */
	public static class Column {
		public String code, title;
		public byte type;
		public short width;
	}

	protected Column[] columns = new Column[0];

	public RemoteDataPanel(Table contentTable) {
		super(contentTable);
	}

	public Column[] getColumns() {
		return columns;
	}

	public abstract Table getContentTable();

	public abstract void loadData() throws Exception;

	public abstract void reset();
}
