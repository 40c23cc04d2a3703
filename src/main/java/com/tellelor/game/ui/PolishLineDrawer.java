/*
 * Draws a polyline by stretching and rotating one shared Image over each segment in turn. prepare
 * caches each segment's start, length and angle from the point path and the two end pads. draw
 * replays that cache every frame, and the pad setters rerun prepare so the cache follows them.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class PolishLineDrawer extends Actor {
	
	static class Line {
		public float x, y;
		public float width;
		public float angle;
		public Line(float x, float y, float width, float angle) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.angle = angle;
		}
	}
	
	private Array<Vector2> path;
	private float thickness;
	private Image image;
	private Line[] data;
	private float padLeft, padRight;
	
	public PolishLineDrawer(float[] path, Drawable drawable) {
		this(path, drawable.getMinHeight(), drawable);
	}
	
	public PolishLineDrawer(Array<Vector2> path, Drawable drawable) {
		this(path, drawable.getMinHeight(), drawable);
	}
	
	public PolishLineDrawer(float[] path, float thickness, Drawable drawable) {
		Array<Vector2> points = new Array<>();
		// The flat array is read as x,y pairs; an odd length throws on the last, missing y.
		for(int i = 0; i < path.length; i+= 2) {
			points.add(new Vector2(path[i], path[i+1]));
		}
		init(points, thickness, drawable);
	}
	
	public PolishLineDrawer(Array<Vector2> path, float thickness, Drawable drawable) {
		init(path, thickness, drawable);
	}
	
	public void init(Array<Vector2> path, float thickness, Drawable drawable) {
		// The Array is kept as given, so moving its points only shows after prepare is called
		// again.
		this.path = path;
		this.thickness = thickness;
		this.image = new Image(drawable);
		this.image.setHeight(thickness);
		// An origin at the left middle makes rotation pivot on the segment's start point.
		this.image.setOrigin(Align.left);
		prepare();
	}
	
	public void prepare() {
		// Holds one entry per consecutive pair of points; a single point gives an empty array, and
		// nothing is drawn.
		data = new Line[path.size - 1];
		for(int i = 0; i < data.length; i++) {
			Vector2 v0 = path.get(i);
			Vector2 v1 = path.get(i+1);
			// Example: from (0,0) to (10,0) with padLeft 2 and padRight 3 gives width 15, angle 0
			// and start x -2, so the stroke overhangs 2 before the segment and 3 after it.
			float width = v0.dst(v1) + padRight + padLeft;
			float angle = MathUtils.atan2(v1.y - v0.y, v1.x - v0.x) * 180 / MathUtils.PI;
			float x = v0.x - padLeft*MathUtils.cosDeg(angle), y = v0.y - padLeft*MathUtils.sinDeg(angle);
			
			data[i] = new Line(x, y, width, angle);
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// This actor's color alpha scales the stroke opacity.
		parentAlpha *= getColor().a;
		for(int i = 0; i < data.length; i++) {
			image.setSize(data[i].width, thickness);
			// The image has no parent, so segment coordinates are used as given, without this
			// actor's own position.
			image.setPosition(data[i].x, data[i].y, Align.left);
			image.setRotation(data[i].angle);
			image.draw(batch, parentAlpha);
		}
	}
	
	public float getPadRight() {
		return padRight;
	}
	public void setPadRight(float padRight) {
		this.padRight = padRight;
		prepare();
	}
	public float getPadLeft() {
		return padLeft;
	}
	public void setPadLeft(float padLeft) {
		this.padLeft = padLeft;
		prepare();
	}
	
}
