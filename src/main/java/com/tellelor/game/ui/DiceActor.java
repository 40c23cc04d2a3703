/*
 * Draws a ring of 3D dice from one model file and animates each die to show a given face. Each
 * ModelInstance carries its own DiceAnimation in userData. dice() sets a new target face on every
 * die, and act() advances every animation once per frame. A smooth roll blends the Euler angles
 * from the old to the new orientation over 2000 ms while the die hops along z. A non-smooth call
 * snaps straight to the target.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

public class DiceActor extends ModelActor implements Disposable {

	/**
	 * Animation state for one die: the rotation moves from currentRotation to targetRotation
	 * between start and start + duration, and once finished is set, update stops touching the
	 * transform.
	 */
	static class DiceAnimation {
		public Vector3 position = new Vector3(0, 0, 0);
		public Vector3 targetRotation = new Vector3(0, 0, 0);
		public byte targetNumber = 0;
		public long duration;
		public long start;
		public boolean finished;

		public Vector3 currentRotation = new Vector3(0, 0, 0);
		public byte currentNumber = 4;

		public void applyTarget(ModelInstance mi) {
			mi.transform.setFromEulerAngles(targetRotation.x, targetRotation.y,
					targetRotation.z);
			mi.transform.trn(position);
		}

		public void update(ModelInstance mi) {
			if (finished) {
				return;
			}
			// d is the elapsed fraction of the roll, for example 500 ms into 2000 gives 0.25.
			// Before the first dice call, duration is still 0, so the float division gives
			// Infinity and the first frame clamps d to 1 and finishes.
			float d = (float) (System.currentTimeMillis() - start)
					/ (float) duration;
			if (d > 1) {
				d = 1;
				finished = true;
			}
			// Linear blend on each axis, for example current x 0 and target 810 at d = 0.25 give x
			// = 202.5.
			mi.transform.setFromEulerAngles(
					(targetRotation.x) * d + (currentRotation.x) * (1 - d),
					(targetRotation.y) * d + (currentRotation.y) * (1 - d),
					(targetRotation.z) * d + (currentRotation.z) * (1 - d));

			// The hop height z = 5 - d*d*5 uses d remapped to 0..1 on each half, so z rises from 0
			// at the start to 5 at the midpoint and falls back to 0 at d = 1.
			if (d > 0.5) {
				// down down
				d = (d - 0.5f) * 2f;
				mi.transform.trn(position.x, position.y, 5 - d * d * 5);
			} else {
				// up fast
				d = (0.5f - d) * 2f;
				mi.transform.trn(position.x, position.y, 5 - d * d * 5);
			}
		}

		public void setTargetNumber(byte targetNumber, ModelInstance mi,
				boolean smooth) {
			if (smooth) {
				start = System.currentTimeMillis();
				duration = 2000;
				finished = false;
			} else {
				start = 0;
				finished = true;
			}

			// The old target becomes the start pose, reduced mod 360 so extra turns don't pile up.
			// Java's % keeps the sign, so -630 becomes -270.
			this.currentNumber = this.targetNumber;
			currentRotation.set(targetRotation);

			currentRotation.x %= 360;
			currentRotation.y %= 360;
			currentRotation.z %= 360;

			this.targetNumber = targetNumber;

			float x;
			float y;
			float z;
			// extra rotation of the model's first node around y
			float dy = 0;

			// Random spin of 0 to 180 degrees, so the same face doesn't always land the same way.
			float r = (float) Math.random() * 180;

			// Maps the face value to base angles. Any value other than 1, 2, 4, 5 or 6, 3
			// included, takes the default, which also turns the first node 90 degrees.
			switch (targetNumber) {
			case 1:
				x = 180;
				y = 0;
				z = r;
				break;
			case 2:
				x = 90;
				y = r;
				z = 180;
				break;
			case 4:
				x = -90;
				y = r;
				z = 90;
				break;
			case 5:
				x = 90;
				y = r;
				z = 0;
				break;
			case 6:
				x = 180;
				y = 180;
				z = r;
				break;
			default:
				x = 0;
				y = 90;
				z = r;
				dy = 90;
				break;
			}

			// Adds two full turns (±720) to one random axis. The roll visibly spins, but the final
			// pose is the same as without it.
			switch ((int) (Math.random() * 3)) {
			case 0:
				x += (int) (Math.random() * 2) != 0 ? -720f : 720;
				break;
			case 1:
				y += (int) (Math.random() * 2) != 0 ? -720f : 720;
				break;
			default:
				z += (int) (Math.random() * 2) != 0 ? -720f : 720;
				break;
			}

			Node node0 = mi.nodes.get(0);
			// Set on every call, so it also resets a dy left over from an earlier default case. y
			// -= dy then offsets it, turning the default y of 90 into 0 (or ±720).
			node0.rotation.setEulerAngles(0, dy, 0);
			node0.calculateTransforms(true);
			y -= dy;

			targetRotation.set(x, y, z);

			// A non-smooth call has to write the target itself, because update returns early once
			// finished is set.
			if (!smooth) {
				applyTarget(mi);
			}
		}
	}

	private Model model;
	private AssetManager am;
	private byte[] diceValues;

	public DiceActor(int diceCount) {
		am = new AssetManager();
		am.load("data/dice.g3db", Model.class);
		am.finishLoading();
		model = am.get("data/dice.g3db", Model.class);
		// Dice sit on a circle of radius 1.6 starting at 90 degrees. For example, 2 dice give step
		// 180 and positions (0, 1.6) and (0, -1.6).
		float step = 360f / diceCount;
		float deg = 90;
		for (int i = 0; i < diceCount; i++) {
			ModelInstance mi = new ModelInstance(model);
			DiceAnimation da = new DiceAnimation();
			da.position.set(MathUtils.cosDeg(deg) * 1.6f,
					MathUtils.sinDeg(deg) * 1.6f,
					0);
			mi.userData = da;
			deg += step;
			models.add(mi);
		}
	}

	@Override
	protected void updateCamera() {
		// The camera is on the z axis looking at the origin, so the ring in the xy-plane faces it
		// and the hop moves dice toward it.
		camera.position.set(0, 0, 10);
		camera.lookAt(0f, 0f, 0f);
		camera.near = 1f;
		camera.far = 300f;
		camera.update();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			this.updateLocalViewPort();
		}
	}

	@Override
	public void dispose() {
		if (model != null) {
			// Disposing the AssetManager unloads the model. Setting model to null makes a second
			// dispose do nothing.
			am.dispose();
			model = null;
		}
	}

	/**
	 * values needs at least as many entries as there are dice and as the previous call had. A
	 * smooth call replays even when the values are unchanged. values is kept as given, not copied.
	 */
	public void dice(boolean smooth, byte... values) {
		boolean changed = this.diceValues == null;
		if (!changed) {
			for (int i = 0; i < this.diceValues.length; i++) {
				if (this.diceValues[i] != values[i]) {
					changed = true;
					break;
				}
			}
		}
		if (!smooth && !changed) {
			return;
		}
		this.diceValues = values;
		for (int i = 0; i < models.size(); i++) {
			ModelInstance mi = models.get(i);
			DiceAnimation da = (DiceAnimation) mi.userData;
			da.setTargetNumber(values[i], mi, smooth);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Every die is advanced on every frame, including dice whose animation has already
		// finished.
		for (ModelInstance mi : models) {
			DiceAnimation da = (DiceAnimation) mi.userData;
			da.update(mi);
		}
	}

}
