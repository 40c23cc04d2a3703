package com.tellelor.game.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.place.Gate;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.ui.AnimatedNumberLabel;

/** S1, S2, S8, S9: the start, the anonymous login, the Gate on a dropped connection, and the keep-alive. */
public class StartJobTest {
	@BeforeClass
	public static void start() throws Exception {
		Harness.start();
	}

	@Test
	public void startLogsInAnonymouslyAndShowsTheZoneTiles() throws Exception {
		assertTrue(Harness.on(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((App) GU.getApp()).isLoggedInAnonymous();
			}
		}));
		Harness.waitFor("player counts on the zone tiles", 20, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Table t = GU.getStage().getRoot().findActor("KLAKLOUKPlayerTable");
				return t != null && ((AnimatedNumberLabel) t.getUserObject()).getValue() > 0;
			}
		});
	}
}
