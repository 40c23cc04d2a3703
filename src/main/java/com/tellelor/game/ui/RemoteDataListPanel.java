/*
 * Shows a server-paged table in the scroll pane: loadData fetches the first page, and act fetches
 * the next when the user scrolls to the bottom and the last page was full. The response handler in
 * load rereads the column list, rebuilds the header only for the first page, and appends rows
 * through addDataRow, which formats values by column type and adds cells via addDataCell and
 * formatCell. act sends no request while loading is set.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.Date;

/**
 * A list fetched a page at a time; scrolling to the end fetches the next page.
 *
 * Request: the caller's fields, then int offset (rows already shown) and byte limit (PAGE_SIZE).
 * Reply: byte n, n x (ascii code, string title, byte type (see Column), short width (0 = grow));
 * byte showIndex (1 = a rank column leads each row); byte rows, rows x n values, each read by its
 * column's type (0 string, 1 ascii, 2 byte, 3 short, 4 int, 5-8 long). A page shorter than limit
 * is the last.
 */
public class RemoteDataListPanel extends RemoteDataPanel {
	public static final byte PAGE_SIZE = 20;
	protected Table contentTable;
	private final String commandCode;
	private boolean showIndex, hasMore, loading;
	private int rowCount;

	public RemoteDataListPanel(Table contentTable, String commandCode) {
		super(contentTable);
		this.contentTable = contentTable;
		this.commandCode = commandCode;
		contentTable.top();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Requiring a gesture keeps a list shorter than the pane, whose scroll already sits at its
		// maximum, from fetching page after page by itself.
		if (hasMore && !loading && (isDragging() || isFlinging() || isPanning()) && getScrollY() >= getMaxY()) {
			try {
				// rowCount is the number of rows shown so far, so after two full pages the next
				// request starts at 40.
				load(rowCount);
			} catch (Exception e) {
				GU.handleException(e);
			}
		}
	}

	@Override
	public Table getContentTable() {
		return contentTable;
	}

	@Override
	public void loadData() throws Exception {
		load(0);
	}

	@Override
	public void reset() {
		contentTable.clearChildren();
		columns = new Column[0];
		rowCount = 0;
		hasMore = false;
	}

	private void load(final int offset) throws Exception {
		// Set before fillRequestParameter, which writes rowCount as the offset; for load(0) this
		// also restarts ranks and shading from the first row.
		rowCount = offset;
		OutboundMessage request = new OutboundMessage(commandCode);
		fillRequestParameter(request);
		loading = true;
		GU.send(request, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				loading = false;
				// Every page carries the column list again, and it is reread before that page's
				// rows, since their values are decoded by these types.
				columns = new Column[response.readByte()];
				for (int i = 0; i < columns.length; i++) {
					Column col = columns[i] = new Column();
					col.code = response.readAscii();
					col.title = response.readString();
					col.type = response.readByte();
					col.width = response.readShort();
				}
				showIndex = response.readByte() == 1;
				if (offset == 0) {
					contentTable.clearChildren();
					addHeaderRow();
				}
				byte n = response.readByte();
				for (int r = 0; r < n; r++) {
					Object[] row = new Object[columns.length];
					for (int i = 0; i < row.length; i++) {
						switch (columns[i].type) {
						case 0: row[i] = response.readString(); break;
						case 1: row[i] = response.readAscii(); break;
						// Integer types are widened to Long so addDataRow can cast any numeric
						// value to Long; types 5 to 8 and any other type read a long.
						case 2: row[i] = (long) response.readByte(); break;
						case 3: row[i] = (long) response.readShort(); break;
						case 4: row[i] = (long) response.readInt(); break;
						default: row[i] = response.readLong();
						}
					}
					addDataRow(row, rowCount++);
				}
				// 20 rows leaves more to ask for and 7 rows ends the list; a total that is a
				// multiple of 20 costs one last request returning 0 rows.
				hasMore = n >= PAGE_SIZE;
			}
		}, true, offset == 0);
	}

	protected void fillRequestParameter(OutboundMessage request) throws Exception {
		request.writeInt(rowCount);
		request.writeByte(PAGE_SIZE);
	}

	public void addHeaderRow() {
		Label.LabelStyle style = createHeaderLabelStyle();
		if (showIndex) contentTable.add(new VisLabel("#", style)).center();
		for (int i = 0; i < columns.length; i++) {
			VisLabel label = new VisLabel(columns[i].title, style);
			label.setAlignment(getAlign(columns[i]));
			formatCell(contentTable.add(label), i, columns[i]);
		}
		contentTable.row();
	}

	public void addDataRow(Object[] row, int rowIndex) {
		if (showIndex) addIndexCell(row, rowIndex);
		for (int i = 0; i < columns.length; i++) {
			Column col = columns[i];
			Object v = row[i];
			String text;
			switch (col.type) {
			case 6: text = StringUtil.formatDate(new Date((Long) v), getDateFormat()); break;
			case 7: text = StringUtil.formatMoney((Long) v); break;
			// Only positive amounts get a plus sign; a negative amount takes its minus from
			// formatMoney and zero has no sign, so 1500 shows as +1,500.
			case 8: text = ((Long) v > 0 ? "+" : "") + StringUtil.formatMoney((Long) v); break;
			default: text = String.valueOf(v);
			}
			addDataCell(row, rowIndex, i, col, text, getAlign(col));
		}
		contentTable.row();
	}

	protected void addIndexCell(Object[] row, int rowIndex) {
		// The rank is rowIndex + 1, so the first row shows 1; the null column and index -1 mark
		// the rank cell for the style methods.
		VisLabel label = new VisLabel(String.valueOf(rowIndex + 1), getCellLabelStyle(row, rowIndex, null, -1));
		label.setAlignment(Align.center);
		contentTable.add(label).fill();
	}

	protected Cell addDataCell(Object[] row, int rowIndex, int colIndex, Column col, String text, int align) {
		VisLabel label = new VisLabel(text, getCellLabelStyle(row, rowIndex, col, colIndex));
		label.setAlignment(align);
		Cell cell = contentTable.add(label);
		formatCell(cell, colIndex, col);
		return cell;
	}

	protected void formatCell(Cell cell, int colIndex, Column col) {
		if (col.width > 0) cell.width(col.width);
		else cell.growX();
		cell.fill();
	}

	private int getAlign(Column col) {
		// Types 0 and 1 are text and align left, dates centre, and the numeric and money types
		// align right.
		return col.type < 2 ? Align.left : col.type == 6 ? Align.center : Align.right;
	}

	public Label.LabelStyle getCellLabelStyle(Object[] row, int rowIndex, Column col, int colIndex) {
		return createCellLabelStyle(row, rowIndex, col, colIndex);
	}

	public Label.LabelStyle createHeaderLabelStyle() {
		return new Label.LabelStyle(GU.getFont("medium"), new Color(0xffcc00ff));
	}

	/** Odd rows are shaded. */
	public Label.LabelStyle createCellLabelStyle(Object[] row, int rowIndex, Column col, int colIndex) {
		Label.LabelStyle style = new Label.LabelStyle(GU.getFont("small"), Color.WHITE);
		// rowIndex is zero-based, so the second, fourth and later even-numbered rows on screen get
		// the background.
		if (rowIndex % 2 == 1) style.background = UI.tint("white", 0xffffff1a);
		return style;
	}

	public String getDateFormat() {
		return "dd/MM/yy HH:mm";
	}
}
