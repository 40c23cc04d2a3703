package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders 3-D model instances inside the actor's rectangle on screen. The rectangle is worked out
 * by updateLocalViewPort, which must be called again whenever the actor moves on screen; it then
 * lets the subclass place the camera for the new aspect. The model batch lives while the actor is
 * on a stage.
 */
public abstract class ModelActor extends Actor {
	private static final Matrix4 IDENTITY = new Matrix4();

	protected List<ModelInstance> models = new ArrayList<ModelInstance>();
	protected Camera camera = new PerspectiveCamera(67, 1, 1);
	private final Environment environment = new Environment();
	private final Rectangle viewport = new Rectangle();
	private ModelBatch modelBatch;

	public ModelActor() {
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.6f, 0.6f, 0.6f, 1f));
		environment.add(new DirectionalLight().set(0.6f, 0.6f, 0.6f, -0.3f, -0.5f, -1f));
	}

	protected abstract void updateCamera();

	public void updateLocalViewPort() {
		Stage stage = getStage();
		if (stage == null) {
			return;
		}
		Vector2 p0 = localToStageCoordinates(new Vector2(0, 0));
		Vector2 p1 = localToStageCoordinates(new Vector2(getWidth(), getHeight()));
		stage.getViewport().calculateScissors(IDENTITY, new Rectangle(p0.x, p0.y, p1.x - p0.x, p1.y - p0.y), viewport);
		camera.viewportWidth = viewport.width;
		camera.viewportHeight = viewport.height;
		updateCamera();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (viewport.width <= 0 || viewport.height <= 0) {
			return;
		}
		if (modelBatch == null) {
			modelBatch = new ModelBatch();
		}
		batch.end();
		HdpiUtils.glViewport((int) viewport.x, (int) viewport.y, (int) viewport.width, (int) viewport.height);
		modelBatch.begin(camera);
		modelBatch.render(models, environment);
		modelBatch.end();
		getStage().getViewport().apply();
		batch.begin();
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage == null && modelBatch != null) {
			modelBatch.dispose();
			modelBatch = null;
		}
	}
}
