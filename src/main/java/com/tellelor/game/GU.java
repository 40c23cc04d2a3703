/*
 * Gives static access to the running app, whose accessors mostly forward to it, so setApp must run
 * before nearly any other call. GU also keeps state of its own. A progress blocker is reference
 * counted by showProgressBar and hideProgressBar and guarded by a single timeout task. Avatar
 * drawables are cached per id and filled in when their images load. A SkeletonRenderer is shared
 * by every Spine actor. It also has helpers for clicks, dragging, nine-patch loading and switching
 * a batch to shape drawing and back.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.tellelor.dic.DicNode;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.game.ui.SpineActor;
import com.tellelor.util.Crypto;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Static access to the running app and to the helpers every screen shares.
 */
public class GU {

	public static Place currentPlace;
	public static String cdn;
	public static String imageUrl;
	/**
	 * Applied to each avatar texture built in getAvatarDrawable.
	 */
	public static final Texture.TextureFilter MIN_FILTER = Texture.TextureFilter.Linear;
	public static final Texture.TextureFilter MAG_FILTER = Texture.TextureFilter.Linear;

	/**
	 * Null until setApp runs; almost every method below uses it without a check.
	 */
	private static AbstractApp app;
	/**
	 * Created on the first show after a hide and set back to null by hideAllProgressBar, so the
	 * next show asks Artist for a new one.
	 */
	private static Actor progressBlocker;
	/**
	 * The number of showProgressBar calls not yet matched by hideProgressBar.
	 */
	private static int progressCount;
	/**
	 * At most one timeout is pending, because each new one cancels the previous task.
	 */
	private static Timer.Task progressTimeoutTask;
	/**
	 * Entries are only ever added, so each id keeps the same drawable, and once loaded its
	 * texture, for later calls.
	 */
	private static final Map<Integer, TextureRegionDrawable> avatarDrawables = new HashMap<Integer, TextureRegionDrawable>();
	private static final SkeletonRenderer skeletonRenderer = new SkeletonRenderer();

	public static void setApp(AbstractApp a) {
		app = a;
	}

	public static AbstractApp getApp() {
		return app;
	}

	public static String getString(String key) {
		return app.getString(key);
	}

	public static String getString(String key, String p0) {
		return app.getString(key, p0);
	}

	public static String getString(String key, String p0, String p1) {
		return app.getString(key, p0, p1);
	}

	public static Drawable getDrawable(String name) {
		return app.getDrawable(name);
	}

	public static BitmapFont getFont(String name) {
		return app.getFont(name);
	}

	public static TextureAtlas getAtlas() {
		return app.getAtlas();
	}

	public static Stage getStage() {
		return app.getStage();
	}

	public static CPlayer getCPlayer() {
		return app.getCPlayer();
	}

	public static AbstractWebSocketClient getWebSocketClient() {
		return app.getWebSocketClient();
	}

	public static CommandTranslator getCommandTranslator() {
		return app.getCommandTranslator();
	}

	public static ConnectivityHelper getConnectivityHelper() {
		return app.getConnectivityHelper();
	}

	public static TextInputHelper getTextInputHelper() {
		return app.getTextInputHelper();
	}

	public static Crypto getCrypto() {
		return app.getCrypto();
	}

	public static SoundManager getSoundManager() {
		return app.sound;
	}

	public static MusicManager getMusicManager() {
		return app.music;
	}

	public static String getPlatform() {
		return app.getPlatform();
	}

	public static String getProvider() {
		return app.getProvider();
	}

	public static String getImei() {
		return app.imei;
	}

	public static String getServerHttpURL() {
		return app.getServerHttpURL();
	}

	public static boolean isInDevMode() {
		return app.isInDevMode();
	}

	public static int clientWidth() {
		return app.clientWidth();
	}

	public static int clientHeight() {
		return app.clientHeight();
	}

	public static int clientHW() {
		return app.clientHW();
	}

	public static int clientHH() {
		return app.clientHH();
	}

	public static float clientScale() {
		return app.clientScale();
	}

	public static boolean landscapeMode() {
		return app.landscapeMode();
	}

	public static void send(OutboundMessage m, ResponseHandler h, boolean blockDuplicate, boolean showProgress) {
		app.ws.send(m, h, blockDuplicate, showProgress);
	}

	public static void send(OutboundMessage m, ResponseHandler h, boolean blockDuplicate, float timeout) {
		app.ws.send(m, h, blockDuplicate, timeout);
	}

	public static void onWebSocketOpened(AbstractWebSocketClient ws) {
		app.onWebSocketOpened(ws);
	}

	public static void onWebSocketClosed() {
		app.onWebSocketClosed();
	}

	public static void createWebSocketClient(ArgCallback<AbstractWebSocketClient> onCreateCallback,
			ArgCallback<AbstractWebSocketClient> onConnectCallback) throws Exception {
		app.createWebSocketClient(onCreateCallback, onConnectCallback);
	}

	public static void loadUrl(String url, ArgCallback<String> callback) throws Exception {
		app.loadUrl(url, callback);
	}

	public static void submit(Runnable task) {
		app.submit(task);
	}

	public static void notifyNetworkUnreached() {
		// Shows the localized NETWORK_UNREACHED text as an alert of type 0.
		alert(getString("NETWORK_UNREACHED"), 0);
	}

	public static AppDialog alert(String content, int type) {
		return app.alert(content, type);
	}

	public static AppDialog confirm(String content, String yesText, String noText, Callback yesClickCallback) {
		return app.confirm(content, yesText, noText, yesClickCallback);
	}

	public static void prompt(String title, String text, boolean hideInput, ArgCallback<String> callback) {
		app.prompt(title, text, hideInput, callback);
	}

	public static void showDialog(VisDialog dialog) {
		dialog.show(getStage());
	}

	public static void showDialog(ExclusiveDialog dialog) throws Exception {
		dialog.show(getStage());
	}

	public static void showDialog(NakedDialog dialog) throws Exception {
		dialog.show(getStage());
	}

	/**
	 * Hides the top-most visible dialog on the stage. Returns false when there is none.
	 */
	public static boolean closeLastWindow() {
		Array<Actor> children = getStage().getRoot().getChildren();
		// The stage's later children are drawn on top, so scanning from the end finds the top-most
		// one first. Hidden actors and visible actors of other types are passed over. With
		// children [place, dialogA visible, dialogB hidden], dialogB is skipped and dialogA is
		// hidden.
		for (int i = children.size - 1; i >= 0; i--) {
			Actor a = children.get(i);
			if (!a.isVisible()) {
				continue;
			}
			if (a instanceof VisDialog) {
				((VisDialog) a).hide();
				return true;
			}
			if (a instanceof ExclusiveDialog) {
				((ExclusiveDialog) a).hide();
				return true;
			}
			if (a instanceof NakedDialog) {
				((NakedDialog) a).hide();
				return true;
			}
		}
		return false;
	}

	public static void openCustomizedURI(String uri) throws Exception {
		app.openCustomizedURI(uri);
	}

	public static void openWebView(String url) {
		app.openWebView(url);
	}

	public static Actor createDynamicPanel(DicNode panelElement, String[] fields, int pos) throws Exception {
		return app.createDynamicPanel(panelElement, fields, pos);
	}

	public static void handleException(Throwable e) {
		app.handleException(e);
	}

	/**
	 * Runs on the render thread after the delay.
	 */
	public static void schedule(final Runnable runnable, float delaySeconds) {
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				runnable.run();
			}
		}, delaySeconds);
	}

	/**
	 * Exceptions from the callback go to handleException instead of escaping from the timer task.
	 */
	public static void schedule(final Callback callback, float delaySeconds) {
		schedule(new Runnable() {
			@Override
			public void run() {
				try {
					callback.call();
				} catch (Exception e) {
					handleException(e);
				}
			}
		}, delaySeconds);
	}

	/**
	 * Calls nest: the blocker stays until each call is matched by hideProgressBar. A timeout over 0
	 * restarts the wait; when it runs out, every call is dropped and the app is told through
	 * onProgressTimeout.
	 */
	public static void showProgressBar(float timeoutSeconds) {
		// The count rises on every call, even when a blocker is already showing.
		progressCount++;
		if (progressBlocker == null) {
			progressBlocker = Artist.createProgressBlocker();
		}
		// Adding it again moves it if it is already on the stage, and toFront keeps it above
		// dialogs added since the last call.
		getStage().addActor(progressBlocker);
		progressBlocker.toFront();
		// A timeout of 0 or less leaves any pending timeout running.
		if (timeoutSeconds > 0) {
			if (progressTimeoutTask != null) {
				progressTimeoutTask.cancel();
			}
			progressTimeoutTask = Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					// The count is cleared before the app is told, so onProgressTimeout sees no
					// blocker left.
					hideAllProgressBar();
					app.onProgressTimeout();
				}
			}, timeoutSeconds);
		}
	}

	public static void hideProgressBar() {
		// The guard keeps a hide with no matching show from pushing the count below 0. After show,
		// show and hide, the count is 1 and the blocker stays; the second hide brings it to 0 and
		// removes it.
		if (progressCount > 0 && --progressCount == 0) {
			hideAllProgressBar();
		}
	}

	public static void hideAllProgressBar() {
		// Resets everything at once, whatever the count: the count goes to 0, the timeout is
		// cancelled and the blocker is taken off the stage.
		progressCount = 0;
		if (progressTimeoutTask != null) {
			progressTimeoutTask.cancel();
			progressTimeoutTask = null;
		}
		if (progressBlocker != null) {
			progressBlocker.remove();
			progressBlocker = null;
		}
	}

	public static void playSound(String key) {
		app.playSound(key);
	}

	public static void playMusic(String name) {
		app.playMusic(name);
	}

	/**
	 * A ClickListener, so setChecked does not run the callback. Disabled widgets ignore clicks.
	 */
	public static void addClickCallback(final Actor actor, final Callback callback) {
		actor.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// A null callback is accepted and does nothing on click.
				if (callback == null || actor instanceof Disableable && ((Disableable) actor).isDisabled()) {
					return;
				}
				try {
					callback.call();
				} catch (Exception e) {
					handleException(e);
				}
			}
		});
	}

	/**
	 * Dragging handle moves target. onDragStart runs on every press, onDragEnd on every release.
	 */
	public static void applyDragHandler(Actor handle, final Actor target, final Runnable onDragStart, final Runnable onDragEnd) {
		handle.addListener(new InputListener() {
			private float lastX, lastY;

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Positions are kept in stage coordinates, because local ones would shift as the
				// target moves when the handle sits inside it.
				lastX = event.getStageX();
				lastY = event.getStageY();
				if (onDragStart != null) {
					onDragStart.run();
				}
				// Returning true makes this listener receive the drag and release events of the
				// same touch.
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				// The target moves by the change since the last event: if the last stage x was 100
				// and the pointer is now at 112, the target's x grows by 12.
				target.setPosition(target.getX() + event.getStageX() - lastX, target.getY() + event.getStageY() - lastY);
				lastX = event.getStageX();
				lastY = event.getStageY();
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (onDragEnd != null) {
					onDragEnd.run();
				}
			}
		});
	}

	public static SpineActor createSpineActor(TextureAtlas atlas, String jsonPath) {
		// The skeleton JSON is read again on each call; only the renderer is shared.
		SkeletonData data = new SkeletonJson(atlas).readSkeletonData(Gdx.files.internal(jsonPath));
		return new SpineActor(skeletonRenderer, new Skeleton(data), new AnimationState(new AnimationStateData(data)));
	}

	public static Actor showAnimation(String type, Callback afterFinishCallback) {
		return app.showAnimation(type, afterFinishCallback);
	}

	public static Actor showAnimation(String type, Float duration, Callback afterFinishCallback, TextureAtlas atlas) {
		return app.showAnimation(type, duration, afterFinishCallback, atlas);
	}

	public static Actor createAnimation(String type, Float duration, Callback afterFinishCallback, TextureAtlas atlas) {
		return app.createAnimation(type, duration, afterFinishCallback, atlas);
	}

	/**
	 * The avatar is drawn over bg, inset by the given pixels, and border over both.
	 */
	public static Image createAvatarImage(int avatarId, Drawable bg, Drawable border, int inset) {
		Image image = new AvatarImage();
		changeAvatarImage(image, avatarId, bg, border, inset);
		return image;
	}

	public static void changeAvatarImage(Image image, int avatarId, Drawable bg, Drawable border, int inset) {
		// The cast means the image must come from createAvatarImage, or this throws
		// ClassCastException.
		AvatarImage avatarImage = (AvatarImage) image;
		avatarImage.bg = bg;
		avatarImage.border = border;
		avatarImage.inset = inset;
		avatarImage.setDrawable(getAvatarDrawable(avatarId));
	}

	public static Button createAvatarButton(int avatarId, String styleName) {
		VisImageButton button = new VisImageButton(styleName);
		button.getStyle().imageUp = getAvatarDrawable(avatarId);
		Image frame = new Image(getDrawable("player96border"));
		frame.setFillParent(true);
		// The frame ignores touches, so clicks reach the button under it.
		frame.setTouchable(Touchable.disabled);
		button.addActor(frame);
		return button;
	}

	/**
	 * One drawable per avatar, empty until its image has loaded from the image server.
	 */
	public static Drawable getAvatarDrawable(int avatarId) {
		TextureRegionDrawable drawable = avatarDrawables.get(avatarId);
		// The drawable is cached before its load starts, so a second request during the load gets
		// the same object, and it fills in for every user when the image arrives.
		if (drawable == null) {
			final TextureRegionDrawable d = new TextureRegionDrawable() {
				@Override
				public void draw(Batch batch, float x, float y, float width, float height) {
					// Until the region is set, both draw overloads draw nothing.
					if (getRegion() != null) {
						super.draw(batch, x, y, width, height);
					}
				}

				@Override
				public void draw(Batch batch, float x, float y, float originX, float originY, float width, float height,
						float scaleX, float scaleY, float rotation) {
					if (getRegion() != null) {
						super.draw(batch, x, y, originX, originY, width, height, scaleX, scaleY, rotation);
					}
				}
			};
			// The fixed minimum size of 96 by 96 lets layouts size an avatar before its image has
			// loaded.
			d.setMinSize(96, 96);
			avatarDrawables.put(avatarId, d);
			try {
				app.tc.loadExternalImage(PlayerImpl.determineAvatar(null, (short) avatarId), new ArgCallback<Pixmap>() {
					@Override
					public void call(Pixmap pix) {
						// A null pixmap leaves the drawable empty, and because it stays cached,
						// later calls return it empty too.
						if (pix != null) {
							Texture texture = new Texture(pix);
							texture.setFilter(MIN_FILTER, MAG_FILTER);
							// The texture has already been built from the pixmap, so the pixmap
							// can be disposed.
							pix.dispose();
							d.setRegion(new TextureRegion(texture));
						}
					}
				});
			} catch (Exception e) {
				// If the load cannot start, the empty drawable is still cached and returned.
				handleException(e);
			}
			drawable = d;
		}
		return drawable;
	}

	/**
	 * Reads a .9.png: the black pixels of the top row and left column mark the stretched part.
	 */
	public static NinePatch loadImageAsNinePatch(Texture texture) {
		TextureData data = texture.getTextureData();
		if (!data.isPrepared()) {
			data.prepare();
		}
		Pixmap pixmap = data.consumePixmap();
		// The one-pixel guide border on each side is left out, so a 34 by 34 file gives a 32 by 32
		// region.
		int w = pixmap.getWidth() - 2, h = pixmap.getHeight() - 2;
		int[] xs = findGuide(pixmap, w, true), ys = findGuide(pixmap, h, false);
		// disposePixmap reports whether the caller owns the consumed pixmap and must dispose it.
		if (data.disposePixmap()) {
			pixmap.dispose();
		}
		// NinePatch takes left, right, top and bottom insets. With w 32 and guide columns 10 to
		// 21, findGuide gives start 10 and end 22, so both left and right are 10. Pixmap rows
		// count from the top, so ys gives the top inset and then the bottom one.
		return new NinePatch(new TextureRegion(texture, 1, 1, w, h), xs[0], w - xs[1], ys[0], h - ys[1]);
	}

	private static int[] findGuide(Pixmap pixmap, int length, boolean top) {
		int start = -1, end = length;
		for (int i = 0; i < length; i++) {
			int pixel = top ? pixmap.getPixel(i + 1, 0) : pixmap.getPixel(0, i + 1);
			// getPixel returns RGBA8888, whose low byte is alpha, so any guide pixel that is not
			// fully transparent counts as a mark.
			if ((pixel & 0xff) != 0) {
				if (start < 0) {
					start = i;
				}
				end = i + 1;
			}
		}
		// With no marks, the whole length stretches and both insets are 0.
		return start < 0 ? new int[] {0, length} : new int[] {start, end};
	}

	/**
	 * Ends the batch and starts the app's ShapeRenderer with the batch's matrices; endShape goes back.
	 */
	public static ShapeRenderer beginShape(Batch batch, ShapeRenderer.ShapeType type) {
		// The batch must be between begin and end, and the call must be paired with endShape.
		// Ending the batch flushes its sprites before the shapes are drawn.
		batch.end();
		ShapeRenderer sr = app.sr;
		// Copying both matrices makes the shapes line up with what the batch would draw at the
		// same point.
		sr.setProjectionMatrix(batch.getProjectionMatrix());
		sr.setTransformMatrix(batch.getTransformMatrix());
		sr.begin(type);
		return sr;
	}

	public static void endShape(Batch batch) {
		app.sr.end();
		batch.begin();
	}

	private static class AvatarImage extends Image {
		private Drawable bg, border;
		private int inset;

		@Override
		public void draw(Batch batch, float parentAlpha) {
			// validate first, so the size read below is up to date.
			validate();
			Color color = getColor();
			// The image's own alpha is multiplied by the parent's, so fading a parent fades the
			// background, avatar and border together.
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			float x = getX(), y = getY(), w = getWidth(), h = getHeight();
			if (bg != null) {
				bg.draw(batch, x, y, w, h);
			}
			if (getDrawable() != null) {
				// The avatar shrinks by the inset on every side: with w 100 and inset 4 it is 92
				// wide, starting at x + 4, drawn between the background and the border.
				getDrawable().draw(batch, x + inset, y + inset, w - 2 * inset, h - 2 * inset);
			}
			if (border != null) {
				border.draw(batch, x, y, w, h);
			}
		}
	}
}
