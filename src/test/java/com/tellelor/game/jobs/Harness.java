package com.tellelor.game.jobs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.GU;
import com.tellelor.game.desktop.DesktopApp;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.server.StandInServer;

/**
 * Runs the real DesktopApp in an LWJGL3 window (under Xvfb in CI) against the stand-in server, started in-process on
 * free loopback ports: one app for all job tests of the JVM. Every step runs on the render thread.
 */
public final class Harness {
	public static StandInServer server;
	public static DesktopApp app;

	private Harness() {
	}

	/** Starts the stand-in and the app once, and waits for the lobby. */
	public static synchronized void start() throws Exception {
		if (app != null)
			return;
		server = StandInServer.start(0, 0);
		System.setProperty("tellelor.http", "127.0.0.1:" + server.getHttpPort());
		System.setProperty("tellelor.ws", "127.0.0.1:" + server.getWsPort());
		final File prefs = new File("target/job-prefs");
		deleteAll(prefs);
		app = new DesktopApp();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Lwjgl3ApplicationConfiguration cfg = new Lwjgl3ApplicationConfiguration();
				cfg.setWindowedMode(1200, 800);
				cfg.setPreferencesConfig(prefs.getAbsolutePath() + "/", Files.FileType.Absolute);
				new Lwjgl3Application(app, cfg);
			}
		}, "render");
		t.setDaemon(true);
		t.start();
		waitFor("the lobby", 60, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return GU.currentPlace instanceof Lobby && GU.getCPlayer().getId() != 0;
			}
		});
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteAll(c);
		f.delete();
	}

	/** Runs the step on the render thread and returns its result. */
	public static <T> T on(final Callable<T> step) throws Exception {
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					result[0] = step.call();
				} catch (Throwable e) {
					result[1] = e;
				}
				done.countDown();
			}
		});
		if (!done.await(30, TimeUnit.SECONDS))
			throw new AssertionError("the render thread did not run the step");
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] != null)
			throw new AssertionError(result[1]);
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	/** Polls the condition on the render thread until it holds. */
	public static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (Gdx.app != null && Boolean.TRUE.equals(on(condition)))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	public static Stage stage() {
		return GU.getStage();
	}

	/** The visible actors on the stage whose name, label text or button text is the given one. */
	public static List<Actor> find(String nameOrText) {
		List<Actor> found = new ArrayList<Actor>();
		collect(stage().getRoot(), nameOrText, found);
		return found;
	}

	private static void collect(Actor a, String key, List<Actor> found) {
		if (!a.isVisible())
			return;
		String text = a instanceof Label ? ((Label) a).getText().toString()
				: a instanceof TextButton ? ((TextButton) a).getText().toString() : null;
		if (key.equals(a.getName()) || key.equals(text))
			found.add(a);
		if (a instanceof Group)
			for (Actor c : ((Group) a).getChildren())
				collect(c, key, found);
	}

	/** Waits until an actor with that name or text shows, then taps its centre as a user does. */
	public static void click(final String nameOrText) throws Exception {
		final long[] patience = {0};
		waitFor(nameOrText, 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Actor> all = find(nameOrText);
				if (all.isEmpty())
					return false;
				// tapped in the frame that finds it uncovered; past a short wait, whatever covers it takes the tap
				Actor a = all.get(all.size() - 1);
				if (patience[0] == 0)
					patience[0] = System.currentTimeMillis() + 3000;
				if (!uncovered(a) && System.currentTimeMillis() < patience[0])
					return false;
				tap(a);
				return true;
			}
		});
	}

	/** Taps the actor's centre through the stage's input, so whatever covers it gets the touch instead. */
	public static void tap(Actor a) {
		Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		stage().stageToScreenCoordinates(p);
		stage().touchDown((int) p.x, (int) p.y, 0, 0);
		stage().touchUp((int) p.x, (int) p.y, 0, 0);
	}

	/** Presses the back key, as a user does, until no window is open and the lobby shows. */
	public static void home() throws Exception {
		for (int i = 0; i < 20; i++) {
			boolean atHome = on(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					for (Actor a : stage().getRoot().getChildren())
						if (a.isVisible() && (a instanceof VisDialog || a instanceof ExclusiveDialog || a instanceof NakedDialog))
							return false;
					if (GU.currentPlace instanceof Lobby)
						return true;
					return false;
				}
			});
			if (atHome)
				return;
			on(new Callable<Void>() {
				@Override
				public Void call() {
					stage().keyDown(Keys.BACK);
					return null;
				}
			});
			Thread.sleep(700);
		}
		throw new AssertionError("could not get back to the lobby");
	}

	/** Saves what the window shows as a PNG (for looking at a screen while writing a test). */
	public static void shot(final String path) throws Exception {
		on(new Callable<Void>() {
			@Override
			public Void call() {
				Pixmap p = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
				PixmapIO.writePNG(Gdx.files.absolute(path), p, -1, true);
				p.dispose();
				return null;
			}
		});
	}

	/** Waits until a label or button shows the text (or an actor has that name). */
	public static void waitForText(final String nameOrText) throws Exception {
		waitFor(nameOrText, 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !find(nameOrText).isEmpty();
			}
		});
	}

	/** Waits for a visible text field showing that hint (message text), then puts the text in the last one found and returns it. */
	public static VisTextField type(final String messageText, final String text) throws Exception {
		final List<Actor> fields = new ArrayList<Actor>();
		waitFor(messageText, 15, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				fields.clear();
				collectFields(stage().getRoot(), messageText, fields);
				return !fields.isEmpty();
			}
		});
		return on(new Callable<VisTextField>() {
			@Override
			public VisTextField call() {
				VisTextField f = (VisTextField) fields.get(fields.size() - 1);
				f.setText(text);
				return f;
			}
		});
	}

	private static void collectFields(Actor a, String messageText, List<Actor> found) {
		if (!a.isVisible())
			return;
		if (a instanceof VisTextField && messageText.equals(((VisTextField) a).getMessageText()))
			found.add(a);
		if (a instanceof Group)
			for (Actor c : ((Group) a).getChildren())
				collectFields(c, messageText, found);
	}

	/** Whether a tap on the actor's centre reaches it, not a dialog fading out or a progress blocker over it (render thread). */
	public static boolean uncovered(Actor a) {
		Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
		Actor hit = stage().hit(p.x, p.y, true);
		return hit != null && hit.isDescendantOf(a);
	}
}
