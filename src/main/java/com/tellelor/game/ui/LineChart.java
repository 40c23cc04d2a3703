/*
 * Chart group holding Line children. layoutLines places every point from its value and index, and
 * it runs again on setValueRange, addLine and every size change. draw paints grid lines first;
 * each Line then joins its points with segments and draws their shapes and labels on top.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.tellelor.game.GU;
import com.tellelor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines of values over the value range, from appliedMin at the bottom to appliedMax at the top,
 * with a grid line at every value step. The i-th value of a line sits in the middle of the i-th of
 * as many equal columns as the line has values.
 */
public class LineChart extends Group {
	private static final Color GRID_COLOR = new Color(0x505050ff);

	protected float appliedMin;
	protected float appliedMax;
	private float valueStep;
	/**
	 * Read once in addLine, so a change affects only lines added afterwards.
	 */
	private boolean displayLabel = true;
	private final List<Line> lines = new ArrayList<Line>();

	public static class Point {
		public float value;
		public Actor shape;
		public Label label;
	}

	/**
	 * Drawn in its colour, with every point's shape and value label over it.
	 */
	public static class Line extends Group {
		public final Point[] points;

		public Line(float[] values, Color color, Drawable pointDrawable, int pointSize) {
			setColor(color);
			points = new Point[values.length];
			for (int i = 0; i < values.length; i++) {
				Point p = new Point();
				p.value = values[i];
				p.shape = new Image(pointDrawable);
				p.shape.setSize(pointSize, pointSize);
				p.label = new VisLabel(StringUtil.format(values[i], "#.#"), "tiny");
				addActor(p.shape);
				addActor(p.label);
				points[i] = p;
			}
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// Segments join consecutive point centres, 2 px wide. super.draw then puts the shapes
			// and labels over them.
			ShapeRenderer sr = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
			sr.setColor(getColor());
			for (int i = 1; i < points.length; i++) {
				// Point positions are relative to the line, so the line's own x and y are added to
				// reach drawing coordinates.
				Actor a = points[i - 1].shape, b = points[i].shape;
				sr.rectLine(getX() + a.getX(Align.center), getY() + a.getY(Align.center),
						getX() + b.getX(Align.center), getY() + b.getY(Align.center), 2);
			}
			GU.endShape(batch);
			super.draw(batch, parentAlpha);
		}
	}

	public void setValueRange(float min, float max) {
		appliedMin = min;
		appliedMax = max;
		// Points move at once. setValueStep needs no relayout because the grid is computed in
		// draw.
		layoutLines();
	}

	public void setValueStep(float valueStep) {
		this.valueStep = valueStep;
	}

	public void setDisplayLabel(boolean displayLabel) {
		this.displayLabel = displayLabel;
	}

	public void addLine(Line line) {
		lines.add(line);
		// Hidden labels keep their place in layout but are not drawn.
		for (Point p : line.points) {
			p.label.setVisible(displayLabel);
		}
		addActor(line);
		layoutLines();
	}

	public List<Line> getLines() {
		return lines;
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		layoutLines();
	}

	private void layoutLines() {
		float w = getWidth(), h = getHeight();
		for (Line line : lines) {
			// Every line covers the whole chart, so point coordinates share the chart's frame.
			line.setSize(w, h);
			for (int i = 0; i < line.points.length; i++) {
				Point p = line.points[i];
				// Centre of the i-th of n equal columns; e.g. n 4, w 400 gives x 50, 150, 250,
				// 350.
				float x = (i + 0.5f) * w / line.points.length;
				// Linear map of the range onto the height; e.g. min 0, max 10, h 200, value 2.5
				// gives y 50.
				float y = (p.value - appliedMin) / (appliedMax - appliedMin) * h;
				p.shape.setPosition(x, y, Align.center);
				p.label.setPosition(x, y, Align.center);
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// With the default step of 0, no grid is drawn.
		if (valueStep > 0) {
			ShapeRenderer sr = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
			sr.setColor(GRID_COLOR);
			// E.g. min 0, max 10, step 2.5 draws lines at 0, 2.5, 5, 7.5 and 10, bottom to top.
			for (float v = appliedMin; v <= appliedMax; v += valueStep) {
				float y = getY() + (v - appliedMin) / (appliedMax - appliedMin) * getHeight();
				sr.rectLine(getX(), y, getX() + getWidth(), y, 1);
			}
			GU.endShape(batch);
		}
		super.draw(batch, parentAlpha);
	}
}
