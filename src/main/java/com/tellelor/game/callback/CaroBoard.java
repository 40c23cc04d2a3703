package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;

import java.util.HashMap;
import java.util.Map;

/**
 * A grid of colCount x rowCount equal cells, column 0 at the left and row 0 at the top. Each piece
 * is centred in its cell; pieces added to the same cell are drawn over one another in the order
 * added.
 */
public class CaroBoard extends WidgetGroup {
	private static final Color GRID_COLOR = new Color(0x505050ff);

	public final int colCount;
	public final int rowCount;
	private final Map<Actor, GridPoint2> cellByPiece = new HashMap<Actor, GridPoint2>();

	public CaroBoard(int colCount, int rowCount) {
		this.colCount = colCount;
		this.rowCount = rowCount;
	}

	public void addPiece(int col, int row, Actor piece) {
		cellByPiece.put(piece, new GridPoint2(col, row));
		addActor(piece);
	}

	@Override
	public void layout() {
		float cw = getWidth() / colCount, ch = getHeight() / rowCount;
		for (Map.Entry<Actor, GridPoint2> e : cellByPiece.entrySet()) {
			e.getKey().setPosition((e.getValue().x + 0.5f) * cw, getHeight() - (e.getValue().y + 0.5f) * ch, Align.center);
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();
		float cw = getWidth() / colCount, ch = getHeight() / rowCount;
		ShapeRenderer sr = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
		sr.setColor(GRID_COLOR);
		for (int i = 0; i <= colCount; i++) {
			sr.rectLine(getX() + i * cw, getY(), getX() + i * cw, getY() + getHeight(), 1);
		}
		for (int i = 0; i <= rowCount; i++) {
			sr.rectLine(getX(), getY() + i * ch, getX() + getWidth(), getY() + i * ch, 1);
		}
		GU.endShape(batch);
		super.draw(batch, parentAlpha);
	}
}
