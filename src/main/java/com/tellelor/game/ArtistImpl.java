/*
 * Builds the concrete look and layout of dialogs, places, game tables, the settings menu, input
 * blockers and replay controls behind Artist.IArtist. A place gets a background image and a Group
 * holding exit, chat and menu buttons; a game table also gets status, name and bet labels, and
 * layoutPlace positions all of them from the client size and orientation. Background textures are
 * loaded per image in the create methods and disposed in the matching destroy methods, so each
 * create needs its destroy. Per-table widgets such as the match countdown, play button and
 * player-list button are shared between calls through the table's data map under string keys. For
 * game tables, side-bet handlers are registered on the web socket client and later removed under
 * the same command names.
 */
package com.tellelor.game;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangeLocaleCallback;
import com.tellelor.game.callback.ExitCallback;
import com.tellelor.game.callback.InviteCallback;
import com.tellelor.game.callback.KickCallback;
import com.tellelor.game.callback.MenuCallback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.MatchStartCountdown;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.IChatBox;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.TableChatBox;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

/**
 * Holds no fields of its own; every piece of state it reads or writes lives on the dialog, place
 * or table passed in.
 */
public class ArtistImpl implements Artist.IArtist {

	@Override
	public void processAppDialog(final AppDialog dialog, final boolean closeOnEscape, final boolean addCloseButton) {
		// Passes false in the second position, where showPlaceMenu passes true for its own dialog.
		UI.applyDialog(dialog, false, closeOnEscape, addCloseButton);
	}
	
	/**
	 * Naked dialogs need no extra work here, so both of their hooks are empty.
	 */
	@Override
	public void finishLayoutNakedDialog(final NakedDialog dialog) {}
	@Override
	public void layoutNakedDialog(final NakedDialog dialog) {}
	@Override
	public void layoutExclusiveDialog(final ExclusiveDialog dialog) {
		// In portrait the background is turned a quarter turn, about its centre because the create
		// method set the origin to Align.center.
		dialog.bgImage.setRotation(GU.landscapeMode() ? 0f : -90f);
		// Centring happens after the rotation, using half the client width and height, so the
		// image stays centred in either orientation.
		dialog.bgImage.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		
		// Align.left anchors the button's left edge 16 from the screen edge, with its vertical
		// centre 50 below the top.
		dialog.exitButton.setPosition(16f, GU.clientHeight() - 50, Align.left);
	}
	@Override
	public void finishLayoutExclusiveDialog(final ExclusiveDialog dialog) {}

	@Override
	public void addAppDialogButton(final AppDialog dialog, final String text, final int type, final int width, final Callback callback) {
		String style = null;
		// Type 1 gives a positive button and 2 a blue one; any other value, such as 0 or 3, falls
		// to the negative style.
		switch(type) {
		case 1: style = "btn_positive"; break;
		case 2: style = "btn_blue"; break;
		default: style = "btn_negative";
		}
		// The text is a string key: it is translated for the label but stored untranslated on the
		// dialog, so the key, not the shown label, ties the button to its callback.
		VisTextButton button = new VisTextButton(GU.getString(text), style);
		dialog.getButtonsTable().add(button).width(width).height(UI.CONTROL_HEIGHT);
		dialog.setObject(button, text);
		// With a null callback the button is still added and keyed, just without an action.
		if(callback != null) dialog.addCallback(text, callback);
		// Reapplied on every call with the same value, so adding several buttons leaves one
		// padding.
		dialog.getButtonsTable().padTop(UI.POPUP_PADDING);
	}

	@Override
	public Image createExclusiveDialogBgImage(ExclusiveDialog dialog) {
		// Each call loads its own texture, which the image owns until
		// destroyExclusiveDialogBgImage disposes it.
		Texture bgTexture = App.loadInternalTexture("bg", "jpg");
		Image bgImage = new Image(bgTexture);
		bgImage.setOrigin(Align.center);
		
		return bgImage;
	}

	@Override
	public void destroyExclusiveDialogBgImage(ExclusiveDialog dialog) {
		// Nulling the field at the end makes a second destroy return here instead of disposing the
		// texture twice.
		if(dialog.bgImage == null)
			return;
		Drawable drawable = dialog.bgImage.getDrawable();
		// The cast holds for images built from a Texture, which libGDX wraps in a
		// TextureRegionDrawable, as the create method does.
		Texture texture = ((TextureRegionDrawable)drawable).getRegion().getTexture();
		texture.dispose();
		dialog.bgImage = null;
	}

	@Override
	public Button createExclusiveDialogExitButton(ExclusiveDialog dialog) {
		VisImageButton button = new VisImageButton("btn_circle_blue");
		VisImageButton.VisImageButtonStyle style = button.getStyle();
		style.imageUp = GU.getDrawable("ic_back");
		
		return button;
	}

	@Override
	public Image createPlaceBgImage(Place place) {
		// Loaded per place, like the dialog background; destroyPlaceBgImage releases it.
		Texture bgTexture = App.loadInternalTexture("bg", "jpg");
		Image bgImage = new Image(bgTexture);
		bgImage.setOrigin(Align.center);
		
		return bgImage;
	}

	@Override
	public void destroyPlaceBgImage(Place place) {
		// Same guard as for dialogs: a place without a background, or one already destroyed, is
		// skipped.
		if(place.bgImage == null)
			return;
		Drawable drawable = place.bgImage.getDrawable();
		Texture texture = ((TextureRegionDrawable)drawable).getRegion().getTexture();
		texture.dispose();
		place.bgImage = null;
	}
	
	@Override
	public IChatBox createPlaceChatBox(final Place place, final byte channel) throws Exception {
		// Game tables get the table variant of the chat box; every other place gets the plain one,
		// both on the given channel.
		if(place instanceof AbstractGameTable) {
			return new TableChatBox(channel);
		} else {
			return new ChatBox(channel);
		}
	}

	@Override
	public void createPlaceUI(final Place place) {
		place.exitButton = UI.createImageButton("ic_back", "btn_circle_blue", new ExitCallback());
		place.menuButton = UI.createImageButton("ic_menu", "btn_circle_blue", new MenuCallback());
		place.chatButton = UI.createImageButton("ic_chat", "btn_circle_blue", new Callback() {
			@Override
			public void call() throws Exception {
				// Opening the chat counts as reading it, so the unread count is reset and the
				// badge refreshed right after.
				place.showChatBox();
				place.chatUnreadCount = 0;
				place.updateChatUnreadCount();
			}
		});
		// The unread badge starts hidden with empty text.
		UI.addButtonTip(place.chatButton, "chatUnreadCount", "").setVisible(false);
		
		place.ui = new Group();
		if(place instanceof AbstractGameTable) {
			// The status label has a fixed 360 by 32 size and ignores touches, so clicks go
			// through to actors beneath it.
			VisLabel tableStatusLabel = new VisLabel("", "medium");
			tableStatusLabel.setSize(360, 32);
			tableStatusLabel.setTouchable(Touchable.disabled);
			
			VisLabel tableNameLabel = new VisLabel("", "small");
			VisLabel tableBetAmountLabel = new VisLabel("", "small");
			// Same colour that the side-bet result uses for a negative amount.
			tableBetAmountLabel.setColor(new Color(0xffcc00ff));
			
			AbstractGameTable table = (AbstractGameTable)place;
			table.tableStatusLabel = tableStatusLabel;
			table.tableNameLabel = tableNameLabel;
			table.tableBetAmountLabel = tableBetAmountLabel;
			
			// Labels go in before the buttons, so the buttons draw above them; both branches add
			// the three buttons in the same order.
			place.ui.addActor(tableStatusLabel);
			place.ui.addActor(tableNameLabel);
			place.ui.addActor(tableBetAmountLabel);
			
			place.ui.addActor(place.exitButton);
			place.ui.addActor(place.chatButton);
			place.ui.addActor(place.menuButton);
		} else {
			place.ui.addActor(place.exitButton);
			place.ui.addActor(place.chatButton);
			place.ui.addActor(place.menuButton);
		}
	}
	
	@Override
	public void layoutPlace(final Place place) {
		place.bgImage.setRotation(GU.landscapeMode() ? 0f : -90f);
		place.bgImage.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		// All three buttons sit 44 below the top; exit 48 from the left, menu 48 from the right
		// and chat 84 left of menu, e.g. width 1280 puts menu at 1232 and chat at 1148.
		place.exitButton.setPosition(48f, GU.clientHeight() - 44, Align.center);
		place.menuButton.setPosition(GU.clientWidth() - 48, GU.clientHeight() - 44, Align.center);
		place.chatButton.setPosition(GU.clientWidth() - 48 - 84, GU.clientHeight() - 44, Align.center);
		if(place instanceof AbstractGameTable) {
			AbstractGameTable table = (AbstractGameTable)place;
			// The countdown exists only while shown; here it sits 32 above centre, whereas
			// showMatchCountdown first places it at the exact centre.
			Actor matchCountdown = (Actor)table.data.get("matchCountdown");
			if(matchCountdown != null)
			matchCountdown.setPosition(GU.clientHW(), GU.clientHH() + 32, Align.center);
			// These labels are placed relative to the exit button, so they must follow its
			// positioning above: the name's bottom sits 14 above the button's middle and the bet
			// amount's top 14 below, stacking them beside it.
			table.tableNameLabel.setPosition(table.exitButton.getX() + table.exitButton.getWidth() + 12f, table.exitButton.getY() + table.exitButton.getHeight() / 2f + 14f, Align.bottomLeft);
			table.tableBetAmountLabel.setPosition(table.exitButton.getX() + table.exitButton.getWidth() + 12f, table.exitButton.getY() + table.exitButton.getHeight() / 2f - 14f, Align.topLeft);
			// The status label hangs below the button, inset 8 to the right and 8 down.
			table.tableStatusLabel.setPosition(table.exitButton.getX() + 8f, table.exitButton.getY() - 8f, Align.topLeft);
		}
	}

	@Override
	public void finishLayoutPlace(final Place place) {}

	@Override
	public void createPlaceHandlers(final Place place) {
		if(place instanceof AbstractGameTable) {
			// Without a client no handlers are registered, and destroyPlaceHandlers returns the
			// same way.
			final AbstractWebSocketClient client = GU.getWebSocketClient();
			if(client == null)
				return;
			
			client.registerHandler("SIDE_BET.STARTED", new RequestHandler() {
				public void handle(String command, InboundMessage inbound) {
				}
			});
			client.registerHandler("SIDE_BET.COMMITTED", new RequestHandler() {
				public void handle(String command, InboundMessage inbound) {
				}
			});
			client.registerHandler("SIDE_BET.RESULT", new RequestHandler() {
				public void handle(String command, InboundMessage inbound) throws Exception {
					// The long amount is read before the winner's nick, matching the order they
					// arrive in the message.
					final long value = inbound.readLong();
					final String winnerNick = inbound.readString();
					
					// The result dialog is built later, through GU.schedule with a delay of 1f,
					// instead of inside the handler.
					GU.schedule(new Runnable() {
						public void run() {
							GU.showDialog(new AppDialog(GU.getString("SIDE_BET.RESULT"), true) {

								@Override
								protected void createUI(final Table group) {
									String message;
									// A zero amount is a draw, a positive one a win and a negative
									// one a loss; each text gets its $winnerNick$ placeholder
									// replaced.
									if(value == 0)
										message = StringUtil.replaceAll(GU.getString("SIDE_BET.DRAW"), "$winnerNick$", winnerNick);
									else
										message = StringUtil.replaceAll(value > 0 ? GU.getString("SIDE_BET.WIN") : GU.getString("SIDE_BET.LOST"), "$winnerNick$", winnerNick);
									
									group.add(new VisLabel(message)).row();

									// Positive amounts get an explicit plus, e.g. 1500 gives "+"
									// and the formatted 1500 plus the unit; negative ones use the
									// formatted value as is, and a draw shows no amount line.
									if(value > 0) {
										group.add(new VisLabel("+" + StringUtil.formatMoney(value) + " " + GU.getString("MONEY_UNIT"), "utm-neutra-large", new Color(0x00ffccff)));
									} else if(value < 0) {
										group.add(new VisLabel(StringUtil.formatMoney(value) + " " + GU.getString("MONEY_UNIT"), "utm-neutra-large", new Color(0xffcc00ff)));
									}
								}
								
							});
						}
					}, 1f);
				}
			});
		}
	}

	@Override
	public void destroyPlaceHandlers(final Place place) {
		if(place instanceof AbstractGameTable) {
			final AbstractWebSocketClient client = GU.getWebSocketClient();
			if(client == null)
				return;
			
			// Names must match those registered in createPlaceHandlers, or the handlers stay
			// attached to the client.
			client.unregisterHandler("SIDE_BET.STARTED");
			client.unregisterHandler("SIDE_BET.COMMITTED");
			client.unregisterHandler("SIDE_BET.RESULT");
		}
	}

	@Override
	public void showPlaceMenu(Place place) {
		AppDialog dialog = new AppDialog(GU.getString("SETTING")) {
			
			@Override
			protected void createUI(Table group) {
				// Spacing is set as a default before any rows are added, so every menu cell picks
				// it up.
				group.defaults().space(UI.POPUP_PADDING);
				
				fillMenuItem(group);
			}
			
		};
		// Applied with true in each position, unlike processAppDialog.
		UI.applyDialog(dialog, true, true, true);
		GU.showDialog(dialog);
	}

	@Override
	public void fillPlayerProfileContextButton(Place place, final Table contentTable, final long playerId, final String playerNick) {
		// At a game table, another player who is not seated can be invited and a seated one can be
		// kicked, but only by the table owner; elsewhere any other player can be invited only when
		// the place has a zone, and no button ever appears for oneself.
		if(place instanceof AbstractGameTable) {
			AbstractGameTable table = (AbstractGameTable)place;
			if(GU.getCPlayer().getId() != playerId) {
				if(!table.getTablePlayers().containsKey(playerId)) {
					contentTable.add(UI.createTextButton(GU.getString("INVITE"), "btn_blue", new InviteCallback(playerId))).height(UI.CONTROL_HEIGHT);
				} else {
					if(table.currentPlayerIsTableOwner()) {
						contentTable.add(UI.createTextButton(GU.getString("KICK"), "btn_blue", new KickCallback(playerId))).height(UI.CONTROL_HEIGHT);
					}
				}
			}
		} else if(place.findZone() != null)
		if(GU.getCPlayer().getId() != playerId) {
			contentTable.add(UI.createTextButton(GU.getString("INVITE"), "btn_blue", new InviteCallback(playerId))).height(UI.CONTROL_HEIGHT);
		}
	}
	
	private VisTextButton addSwitch(Table group, final String key, final Callback callback) {
		// The key names the row title, and key plus ".0" and ".1" name the switch's two labels,
		// e.g. SETTING_SOUND.0 and SETTING_SOUND.1.
		VisTextButton switchButton = UI.createSwitch(GU.getString(key + ".0"), GU.getString(key + ".1"), callback);
		switchButton.getLabelCell().width(108f);
		// Each switch fills one row of two cells: the title on the left, the switch on the right.
		group.add(new VisLabel(GU.getString(key), "large")).left();
		group.add(switchButton).pad(8f).right().row();
		
		return switchButton;
	}
	
	private void fillMenuItem(final Table menuTable) {
		final SoundManager sound = GU.getSoundManager();
		VisTextButton soundSwitch = addSwitch(menuTable, "SETTING_SOUND", new Callback() {
			public void call() {
				// The click only flips the manager's flag; the switch's starting state is set by
				// the caller below.
				sound.setEnabled(!sound.isEnabled());
			}
		});
		// The switch starts checked exactly when the manager is enabled, and its label is aligned
		// left when checked and right otherwise; this alignment is set only when the menu is
		// built.
		soundSwitch.setChecked(sound.isEnabled());
		soundSwitch.getLabel().setAlignment(soundSwitch.isChecked() ? Align.left : Align.right);

		final MusicManager music = GU.getMusicManager();
		VisTextButton musicSwitch = addSwitch(menuTable, "SETTING_MUSIC", new Callback() {
			public void call() {
				music.setEnabled(!music.isEnabled());
			}
		});
		musicSwitch.setChecked(music.isEnabled());
		musicSwitch.getLabel().setAlignment(musicSwitch.isChecked() ? Align.left : Align.right);

		// A libGDX ButtonGroup keeps the language buttons exclusive, so checking one unchecks the
		// one checked before.
		final ButtonGroup buttonGroup = new ButtonGroup();
		// One style instance, with radio-style images, is shared by every language button.
		final VisImageTextButton.VisImageTextButtonStyle buttonStyle = new VisImageTextButton.VisImageTextButtonStyle();
		buttonStyle.imageUp = GU.getDrawable("setting_radio");
		buttonStyle.imageChecked = GU.getDrawable("setting_radio_ck");
		buttonStyle.font = GU.getFont("large");
		menuTable.add(new VisLabel(GU.getString("LANGUAGE"), "large")).colspan(2).left().row();
		final Table langTable = new Table();
		langTable.defaults().space(16f);
		{
			int i = 0;
			// Buttons fill two columns: i counts them and a new row starts after every second one,
			// so three locales give rows of two and one.
			for(final String locale : GU.getApp().getSupportedLocales()) {
				final VisImageTextButton langButton = new VisImageTextButton(GU.getString("LANGUAGE." + locale), buttonStyle);
				langButton.getLabelCell().padLeft(8f).expandX().left();
				GU.addClickCallback(langButton, new Callback() {
					public void call() throws Exception {
						new ChangeLocaleCallback(locale).call();
						// The menu is rebuilt after the locale change so its labels are fetched
						// again in the new language; the old one is closed first.
						GU.closeLastWindow();
						showPlaceMenu(GU.currentPlace);
					}});
				// Only the currently active locale starts checked.
				if(locale.equals(GU.getApp().getLocale())) {
					langButton.setChecked(true);
				}
				buttonGroup.add(langButton);
				// grow and uniform give every language cell the same size.
				langTable.add(langButton).grow().uniform();
				
				i++;
				if(i % 2 == 0) {
					langTable.row();
				}
			}
		}
		// The language grid spans both menu columns and is indented 32 under its title.
		menuTable.add(langTable).padLeft(32f).colspan(2).row();
	}

	@Override
	public WidgetGroup createBlocker() {
		HorizontalGroup blocker = new HorizontalGroup();
		// The blocker covers the whole client area and accepts touches, so in libGDX hit testing
		// it takes them before actors beneath it.
		blocker.setSize(GU.clientWidth(), GU.clientHeight());
		blocker.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		blocker.align(Align.center);
		blocker.setTouchable(Touchable.enabled);
		return blocker;
	}

	@Override
	public Actor createProgressBlocker() {
		WidgetGroup blocker = createBlocker();
		Image image = new VisImage("loading");
		image.setOrigin(Align.center);
		// The instant rotateTo(0f) resets the angle each loop, then a full turn to -360 over 2
		// seconds repeats forever.
		image.addAction(repeat(RepeatAction.FOREVER, sequence(rotateTo(0f), rotateTo(-360f, 2f))));
		blocker.addActor(image);
		return blocker;
	}

	@Override
	public void addDialogMessage(final Table group, final String message, final String style) {
		VisLabel label = new VisLabel();
		label.setWrap(true);
		label.setText(message);
		// Packing first lets the glyph layout width reflect the text before it is clamped.
		label.pack();
		// Width is clamped to 320 to 600 in landscape and 240 to 520 in portrait, e.g. a 800-wide
		// landscape message gets 600 and a 100-wide portrait one gets 240.
		int width = Math.min((int)label.getGlyphLayout().width, GU.landscapeMode() ? 600 : 520);
		width = Math.max(width, GU.landscapeMode() ? 320 : 240);
		group.add(label).width(width);
	}

	@Override
	public void hideMatchCountdown(final AbstractGameTable table) {
		// Without a UI group no countdown can be shown, so there is nothing to remove.
		if(table.ui == null)
			return;
		
		// Removing from the data map and from the stage together keeps layoutPlace from moving a
		// stale actor.
		Actor matchCountdown = (Actor)table.data.remove("matchCountdown");
		if(matchCountdown != null)
		matchCountdown.remove();
	}

	@Override
	public void showMatchCountdown(final AbstractGameTable table, final long startTime, final String message) {
		Group ui = table.ui;
		if(ui == null)
			return;
		
		// Any earlier countdown is removed first, so at most one is kept per table.
		hideMatchCountdown(table);
		
		MatchStartCountdown matchCountdown = new MatchStartCountdown(startTime, message);
		table.data.put("matchCountdown", matchCountdown);
		matchCountdown.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		ui.addActor(matchCountdown);
	}

	@Override
	public void updateTablePlayerCount(final AbstractGameTable table, int tablePlayerCount) {
		Button listTablePlayerButton = (Button)table.data.get("listTablePlayerButton");
		if(listTablePlayerButton == null)
			return;
		
		VisLabel tablePlayerCountLabel = listTablePlayerButton.findActor("tablePlayerCount");
		// The number is always updated, but a count of zero hides it.
		tablePlayerCountLabel.setText(String.valueOf(tablePlayerCount));
		tablePlayerCountLabel.setVisible(tablePlayerCount > 0);
		
		// The button blinks three times, fading to 0.25 and back over 0.3 each way, about 1.8 in
		// total.
		listTablePlayerButton.addAction(repeat(3, sequence(alpha(0.25f, 0.3f), alpha(1f, 0.3f))));
	}
	
	private Button addReplayButton(final AbstractGameTable table, final String icon, final Callback callback) {
		Button button = UI.createCircleGlassButton(icon, callback);
		Group ui = table.ui;
		// The button is returned even when the table has no UI group, only without being placed on
		// screen.
		if(ui != null) ui.addActor(button);
		
		return button;
	}
	
	private void updatePlayButton(final AbstractGameTable table) {
		Actor buttonPlay = (Actor)table.data.get("buttonPlay");
		if(buttonPlay == null)
			return;

		VisImageButton playButton = (VisImageButton)buttonPlay;
		VisImageButton.VisImageButtonStyle style = playButton.getStyle();
		// The icon reflects the replay state: stop while continuous replay runs, play otherwise.
		style.imageUp = GU.getDrawable(table.isContinuousReplaying() ? "ic_stop" : "ic_play");
	}
	
	@Override
	public void prepareReplaying(final AbstractGameTable table) {
		if(table.ui == null)
			return;
		
		// Each replay button is stored in the data map; the play button's key is the one
		// updatePlayButton reads back.
		table.data.put("buttonFBW", addReplayButton(table, "ic_fbw", new Callback() {

			@Override
			public void call() throws Exception {
				// Every step button first stops continuous replay, then steps (true for the fast
				// variants), then refreshes the play icon.
				table.stopContinuousReplaying();
				table.replayBackward(true);
				updatePlayButton(table);
			}}));
		table.data.put("buttonBW", addReplayButton(table, "ic_bw", new Callback() {

			@Override
			public void call() throws Exception {
				table.stopContinuousReplaying();
				table.replayBackward(false);
				updatePlayButton(table);
			}}));

		table.data.put("buttonPlay", addReplayButton(table, "ic_play", new Callback() {

			@Override
			public void call() throws Exception {
				// The play button toggles continuous replay; when replay runs to its end, the
				// callback shows the ending and resets the icon.
				if(table.isContinuousReplaying()) {
					table.stopContinuousReplaying();
				} else {
					table.startContinuousReplaying(new Callback() {

						@Override
						public void call() {
							table.replayShowEnding();
							updatePlayButton(table);
						}});
				}
				// Refreshed after either branch, so the icon switches to stop right away when
				// replay starts.
				updatePlayButton(table);
			}}));

		table.data.put("buttonFW", addReplayButton(table, "ic_fw", new Callback() {

			@Override
			public void call() throws Exception {
				table.stopContinuousReplaying();
				table.replayForward(false);
				updatePlayButton(table);
			}}));
		table.data.put("buttonFFW", addReplayButton(table, "ic_ffw", new Callback() {

			@Override
			public void call() throws Exception {
				table.stopContinuousReplaying();
				table.replayForward(true);
				updatePlayButton(table);
			}}));

		table.data.put("buttonMatchInfo", addReplayButton(table, "ic_info", new Callback() {

			@Override
			public void call() throws Exception {
				// Opening the match info also stops continuous replay, like the step buttons.
				table.stopContinuousReplaying();
				table.replayShowMatchInfo();
				updatePlayButton(table);
			}}));
	}
}
