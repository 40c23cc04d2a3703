/*
 * Sends each static call to the one IArtist installed by setInstance, so the shared widgets can be
 * drawn by whichever implementation is plugged in, without callers holding a reference to it.
 * These widgets are app dialogs, naked and exclusive dialogs, places and their chat boxes,
 * blockers and table countdowns. Every forwarder uses the stored instance without checking it, so
 * setInstance must run before the first call. A later setInstance replaces the delegate for all
 * calls after it. GU gets its progress blocker through createProgressBlocker here.
 */
package com.tellelor.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.IChatBox;
import com.tellelor.game.ui.NakedDialog;

/**
 * Look and feel of the shared widgets, delegated to the installed IArtist.
 */
public class Artist {

	/**
	 * Each method receives the widget it works on, so one implementation can serve every dialog,
	 * place and table at once.
	 */
	public static interface IArtist {
		/**
		 * closeOnEscape and addCloseButton are handed on unchanged; what they add to the dialog is
		 * up to the implementation.
		 */
		void processAppDialog(AppDialog dialog, boolean closeOnEscape, boolean addCloseButton);

		void finishLayoutNakedDialog(NakedDialog dialog);

		void layoutNakedDialog(NakedDialog dialog);

		void layoutExclusiveDialog(ExclusiveDialog dialog);

		void finishLayoutExclusiveDialog(ExclusiveDialog dialog);

		/**
		 * type and width are passed through as plain ints, and callback is given to the
		 * implementation to attach to the button it adds.
		 */
		void addAppDialogButton(AppDialog dialog, String text, int type, int width, Callback callback);

		/**
		 * The create and destroy pairs for background images and place handlers let the
		 * implementation hold resources per dialog or place and free them later.
		 */
		Image createExclusiveDialogBgImage(ExclusiveDialog dialog);

		void destroyExclusiveDialogBgImage(ExclusiveDialog dialog);

		Button createExclusiveDialogExitButton(ExclusiveDialog dialog);

		Image createPlaceBgImage(Place place);

		void destroyPlaceBgImage(Place place);

		/**
		 * The only method here that declares a checked exception; the static forwarder passes it
		 * on to the caller.
		 */
		IChatBox createPlaceChatBox(Place place, byte channel) throws Exception;

		void createPlaceUI(Place place);

		void layoutPlace(Place place);

		void finishLayoutPlace(Place place);

		void createPlaceHandlers(Place place);

		void destroyPlaceHandlers(Place place);

		void showPlaceMenu(Place place);

		void fillPlayerProfileContextButton(Place place, Table contentTable, long playerId, String playerNick);

		WidgetGroup createBlocker();

		Actor createProgressBlocker();

		void addDialogMessage(Table group, String message, String style);

		void hideMatchCountdown(AbstractGameTable table);

		/**
		 * startTime is a long passed through untouched, together with the message to show.
		 */
		void showMatchCountdown(AbstractGameTable table, long startTime, String message);

		void updateTablePlayerCount(AbstractGameTable table, int tablePlayerCount);

		void prepareReplaying(AbstractGameTable table);
	}

	/**
	 * The single delegate read by every forwarder below; it is null until setInstance has run.
	 */
	private static IArtist instance;

	public static void setInstance(IArtist artist) {
		instance = artist;
	}

	public static void processAppDialog(AppDialog dialog, boolean closeOnEscape, boolean addCloseButton) {
		instance.processAppDialog(dialog, closeOnEscape, addCloseButton);
	}

	public static void finishLayoutNakedDialog(NakedDialog dialog) {
		instance.finishLayoutNakedDialog(dialog);
	}

	public static void layoutNakedDialog(NakedDialog dialog) {
		instance.layoutNakedDialog(dialog);
	}

	public static void layoutExclusiveDialog(ExclusiveDialog dialog) {
		instance.layoutExclusiveDialog(dialog);
	}

	public static void finishLayoutExclusiveDialog(ExclusiveDialog dialog) {
		instance.finishLayoutExclusiveDialog(dialog);
	}

	public static void addAppDialogButton(AppDialog dialog, String text, int type, int width, Callback callback) {
		instance.addAppDialogButton(dialog, text, type, width, callback);
	}

	public static Image createExclusiveDialogBgImage(ExclusiveDialog dialog) {
		return instance.createExclusiveDialogBgImage(dialog);
	}

	public static void destroyExclusiveDialogBgImage(ExclusiveDialog dialog) {
		instance.destroyExclusiveDialogBgImage(dialog);
	}

	public static Button createExclusiveDialogExitButton(ExclusiveDialog dialog) {
		return instance.createExclusiveDialogExitButton(dialog);
	}

	public static Image createPlaceBgImage(Place place) {
		return instance.createPlaceBgImage(place);
	}

	public static void destroyPlaceBgImage(Place place) {
		instance.destroyPlaceBgImage(place);
	}

	/**
	 * Any exception from the implementation reaches the caller unchanged.
	 */
	public static IChatBox createPlaceChatBox(Place place, byte channel) throws Exception {
		return instance.createPlaceChatBox(place, channel);
	}

	public static void createPlaceUI(Place place) {
		instance.createPlaceUI(place);
	}

	public static void layoutPlace(Place place) {
		instance.layoutPlace(place);
	}

	public static void finishLayoutPlace(Place place) {
		instance.finishLayoutPlace(place);
	}

	public static void createPlaceHandlers(Place place) {
		instance.createPlaceHandlers(place);
	}

	public static void destroyPlaceHandlers(Place place) {
		instance.destroyPlaceHandlers(place);
	}

	public static void showPlaceMenu(Place place) {
		instance.showPlaceMenu(place);
	}

	public static void fillPlayerProfileContextButton(Place place, Table contentTable, long playerId, String playerNick) {
		instance.fillPlayerProfileContextButton(place, contentTable, playerId, playerNick);
	}

	/**
	 * GU calls this at most once per shown blocker and caches the result until it hides it.
	 */
	public static Actor createProgressBlocker() {
		return instance.createProgressBlocker();
	}

	public static void addDialogMessage(Table group, String message, String style) {
		instance.addDialogMessage(group, message, style);
	}

	public static void hideMatchCountdown(AbstractGameTable table) {
		instance.hideMatchCountdown(table);
	}

	public static void showMatchCountdown(AbstractGameTable table, long startTime, String message) {
		instance.showMatchCountdown(table, startTime, message);
	}

	public static void updateTablePlayerCount(AbstractGameTable table, int tablePlayerCount) {
		instance.updateTablePlayerCount(table, tablePlayerCount);
	}

	public static void prepareReplaying(AbstractGameTable table) {
		instance.prepareReplaying(table);
	}
}
