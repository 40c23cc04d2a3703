/*
 * Builds and runs the lobby screen for one game zone: a chat panel, a central grid of bet-amount
 * buttons under room tabs, a top-score ranking panel, and quick-play and create-table buttons.
 * doOpen first fills the bet amounts, then picks the game-specific table builder by zone id before
 * the base class opens the place; createUI then builds the widgets and layoutUI places them.
 * Choosing a room tab rebuilds the bet grid for that room's currency and reloads the ranking. A
 * repeating action polls the server every ten seconds for per-bet player counts and writes them
 * into labels it finds by actor name. Table details are fetched on demand and shown in dialogs,
 * with at most five counted at once.
 */
package com.tellelor.game.core;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.Artist;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.game.ui.ClipPane;
import com.tellelor.game.ui.PlaceHeader;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedHashMap;
import java.util.Map;

public class ZoneImpl extends Zone {
	private PlaceHeader header;
	private Table body, betAmtTable, topScoreTable;
	/**
	 * Holds one tab per room; its checked index selects the entry in roomIds and roomCurrencies
	 * used by quick play, table creation and the bet grid.
	 */
	public ButtonGroup<VisTextButton> roomButtonGroup;
	/**
	 * Number of table dialogs currently open or awaiting their data; showTableDialog refuses new
	 * ones once it reaches five.
	 */
	private int tableCount;

	public ZoneImpl(String id, Place parent) {
		super(id, parent);
		skipRoomSelection = false;
	}

	@Override
	protected void doOpen(String transition, final Callback callback, boolean async) throws Exception {
		// Builder selection waits for fillBetAmt to call back, so the base open runs only after
		// bet amounts are loaded and tb is set.
		fillBetAmt(new Callback() {
			@Override
			public void call() throws Exception {
				// A zone id matching no case leaves tb as it was, and the base open still runs.
				switch (getId()) {
				case "1":
					tb = new com.tellelor.game.core.playingcard.tienlen.TableBuilder(ZoneImpl.this);
					break;
				case "poker":
					tb = new com.tellelor.game.core.playingcard.poker.TableBuilder(ZoneImpl.this);
					break;
				case "maubinh":
					tb = new com.tellelor.game.core.playingcard.maubinh.TableBuilder(ZoneImpl.this);
					break;
				case "sesku":
					tb = new com.tellelor.game.core.sesku.TableBuilder(ZoneImpl.this);
					break;
				case "klaklouk":
					tb = new com.tellelor.game.core.klaklouk.TableBuilder(ZoneImpl.this);
					break;
				}
				ZoneImpl.super.doOpen(transition, callback, async);
			}
		});
	}
	
	@Override
	public void showTableDialog(final String roomId, final short tableId, final boolean locked, final String tablePassword, final String title) throws Exception {
		// limit the number of table dialogs open at once
		if (tableCount >= 5) return;
		// Counted up before the request; the dialog's remove() or a failed request counts it back
		// down, so each open dialog holds one of the five slots.
		tableCount++;
		
		// The table key is dotted: for zone poker, room 2, table 7 it is Lobby.poker.2.7.
		OutboundMessage request = new OutboundMessage("GET_TABLE_DATA");
		request.writeAscii("Lobby." + getId() + '.' + roomId + '.' + tableId);
		GU.send(request, new ResponseProcessor() {
			@Override
			public boolean handle(InboundMessage msg, boolean success, String errorText) throws Exception {
				if (!success) tableCount--;
				return super.handle(msg, success, errorText);
			}

			public void process(InboundMessage response) throws Exception {
				VisTable playerTable = new VisTable();
				
				playerTable.defaults().space(8);
				// Fields are read in the exact order the server writes them: manager id, seat
				// count, then one fixed record per seat.
				long managerPlayerId = response.readLong();
				byte seats = response.readByte();
				int col = 0;
				for (byte seat = 0; seat < seats; seat++) {
					long playerId = response.readLong();
					String fullName = response.readString();
					// This ASCII field is read and discarded so that the fields after it stay
					// aligned.
					response.readAscii();
					short avatarId = response.readShort();
					
					long chips = response.readLong();
					long stars = response.readLong();
					long score = response.readLong();
					byte level = response.readByte();

					// The last argument flags the seat that belongs to the table's manager.
					PlayerImpl player = new PlayerImpl(playerId, fullName, true, avatarId, score, level, chips, stars, managerPlayerId == playerId); 
					
					VisButton playerWindow = new VisButton("btn_player");
					GU.addClickCallback(playerWindow, new ShowProfileCallback(playerId, getId()));
					playerWindow.add(player);
					
					// Players fill a grid three wide: the fourth seat wraps to a new row, with col
					// reset to 0.
					if (col >= 3) {
						playerTable.row();
						col = 0;
					}
					
					// Top padding is lowered and bottom padding raised by PlayerImpl.textHeight,
					// shifting the player content upward while the total vertical padding stays
					// 24.
					playerWindow.pad(-PlayerImpl.textHeight + 12, 24, PlayerImpl.textHeight + 12, 24);
					playerTable.add(playerWindow);
					col++;
				}
				playerTable.pack();

				
				// A linked map keeps the attributes in the order they were received.
				Map<String,String> tableAttrs = new LinkedHashMap<String,String>();
				byte attrCount = response.readByte();
				for (byte i = 0; i < attrCount; i++) {
					tableAttrs.put(response.readAscii(), response.readString());
				}
				
				final byte tableType = response.readByte();
				final byte betAmtId = response.readByte();
				
				
				final Table attrTable = new VisTable();
				attrTable.pad(12, 4, 12, 4).defaults().space(12);

				// Empty grow cells at both ends of the row centre the attributes between them.
				attrTable.add().growX();
				// The displayed bet is looked up in betAmounts by the id the server sent.
				addAttr(attrTable, "betAmt", StringUtil.formatMoney(betAmounts.get(betAmtId).intValue()));
				for (Map.Entry<String, String> tableAttr : tableAttrs.entrySet()) {
					String name = tableAttr.getKey();
					// These two attributes are never shown as icons.
					if (name.equals("entranceValue")) continue;
					if (name.equals("formattedName")) continue;

					String value = tableAttr.getValue();
					// The game's table builder turns the raw value into display text; a null or
					// empty result hides the attribute.
					String desc = tb.getAttrDesc(name, value);
					if (desc == null || desc.isEmpty()) continue;
					addAttr(attrTable, name, desc);
				}
				// Table type 2 gets an extra public-table marker.
				if (tableType == 2) {
					addAttr(attrTable, "boxing", GU.getString("PUBLIC_TABLE"));
				}
				attrTable.add().growX();

				GU.showDialog(new AppDialog(title, true) {
					@Override
					protected void result(Object o) {
						// Both enter actions pass the same arguments; only the view flag differs.
						if ("ENTER_PLAY".equals(o) || "ENTER_VIEW".equals(o)) {
							try {
								enterTable("ENTER_VIEW".equals(o), roomId, tableId, locked, tablePassword, betAmtId, tableType, tableAttrs);
							} catch (Exception e) {
								GU.handleException(e);
							}
						}
					}
					
					@Override
					protected void createUI(final Table table) {
						// Play is offered only when the balance in the player's currency (chips
						// for 0, stars otherwise) covers entrance rate times bet: with rate 10 and
						// a 100 bet, 1000 is needed. Viewing is offered regardless.
						double entranceRate = GU.getCPlayer().getEntranceRate();
						double money = GU.getCPlayer().getCurrency() == 0 ? GU.getCPlayer().getChipAvailableBalance() : GU.getCPlayer().getStarAvailableBalance();
						if (money >= entranceRate * betAmounts.get(betAmtId).intValue()) {
							addButton("ENTER_PLAY", 1, new Callback() {
								@Override
								public void call() throws Exception {
									enterTable(false, roomId, tableId, locked, tablePassword, betAmtId, tableType, tableAttrs);
								}
							});
						}
						
						addButton("ENTER_VIEW", 1, new Callback() {
							@Override
							public void call() throws Exception {
								enterTable(true, roomId, tableId, locked, tablePassword, betAmtId, tableType, tableAttrs);
							}
						});						
						addButton("CANCEL", 0, null);
						
						table.add(attrTable).pad(-18).padBottom(12).growX().row();
						// Up to three seats are shown directly; more go in a scroll pane 208 high
						// and as wide as the seat grid.
						if (seats <= 3) {
							table.add(playerTable);
						} else {
							VisScrollPane scrollPane = new VisScrollPane(playerTable);
							table.add(scrollPane).width(playerTable.getWidth()).height(208).align(Align.left);
						}
					}
					
					@Override
					public boolean remove() {
						boolean removed = super.remove();
						tableCount--;
						return removed;
					}
				});
			}
		}, true, true);
	}
	
	private Cell addAttr(Table attrTable, String name, String desc) {
		// A spacer cell precedes each attribute after the first; the check counts actors, so the
		// empty leading grow cell does not trigger one.
		if (attrTable.getChildren().size > 0) attrTable.add();
		// The icon drawable is named after the attribute, e.g. ic_betAmt.
		return UI.addIconLabel(attrTable, "ic_" + name, desc, -1);
	}
	
	@Override
	public Place createChildPlace(String id) {
		// Each child id becomes a RoomImpl attached to this zone.
		return new RoomImpl(id, this);
	}

	@Override
	public void pushHeadLine(String id, String headline) {
		// Headlines that arrive before createUI builds the header are dropped.
		if (header != null) header.pushHeadLine(id, headline);
	}
	
	@Override
	public void quickPlay(final String roomId, final byte betAmtId) throws Exception {
		// Currency comes from the checked room tab: 0 means chips, anything else stars.
		final byte currency = roomCurrencies.get(roomButtonGroup.getCheckedIndex()).byteValue();
		final CPlayer player = GU.getCPlayer();
		long money = currency == 0 ? player.getChipAvailableBalance() : player.getStarAvailableBalance();
		// A negative id, as sent by the quick-play button, skips the balance check and goes
		// straight to the base class.
		if (betAmtId >= 0) {
			// The minimum is the zone's entrance rate times the bet, truncated to a whole number:
			// rate 1.5 on a 25 bet gives 37.
			final long min = (long) (entranceRate * betAmounts.get(betAmtId).intValue());
			if (money < min) {
				GU.showDialog(new AppDialog(GU.getString("ALERT"), true) {
					@Override
					protected void createUI(Table table) {
						addButton("RECHARGE", 1, 180, new ShowRechargeCallback(null));
						
						String s = GU.getString("OUT_OF_MONEY_ALERT");
						// The alert text's $amount$ and $currency$ placeholders are filled with
						// the minimum and the localized currency name.
						s = StringUtil.replaceAll(s, "$amount$", StringUtil.formatMoney(min));
						s = StringUtil.replaceAll(s, "$currency$", GU.getString("MONEY_UNIT." + currency));
						Artist.addDialogMessage(table, s, "default");
					}
				});
				return;
			}
		}
		super.quickPlay(roomId, betAmtId);
	}
	
	@Override
	public void createUI() throws Exception {
		// Called first so that ui exists before the header is inserted at index 0, behind the
		// other children.
		super.createUI();
		
		header = new PlaceHeader();
		ui.addActorAt(0, header);

		
		// The chat box is later embedded in the left panel rather than shown as a separate window.
		chatBox = new ChatBox(getChatChannel());
		((ChatBox) chatBox).setBackground((Drawable) null);
		
		betAmtTable = new VisTable();
		topScoreTable = new Table().padTop(3);

		VisTextButton[] roomButtons = new VisTextButton[roomNames.size()];
		roomButtonGroup = new ButtonGroup<VisTextButton>();
		// Runs on every tab click and once directly below; it rebuilds the whole bet grid each
		// time, so the enabled buttons match the current balance.
		Callback onRoomSelect = new Callback() {
			@Override
			public void call() throws Exception {
				int roomIndex = roomButtonGroup.getCheckedIndex();

				// The chosen room is stored in preferences and restored the next time the UI is
				// built.
				Preferences pref = Gdx.app.getPreferences("zone");
				pref.putInteger("roomIndex", roomIndex);
				pref.flush();

				final String roomId = String.valueOf(roomIds.get(roomIndex));
				byte currency = roomCurrencies.get(roomIndex).byteValue();

				VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
				style.up = GU.getDrawable("btn_zone_bet_amt");
				style.font = GU.getFont("large");
				betAmtTable.clear();
				betAmtTable.pad(24, 12, 12, 12);

				final CPlayer player = GU.getCPlayer();
				double entranceRate = player.getEntranceRate();
				long money = currency == 0 ? player.getChipAvailableBalance() : player.getStarAvailableBalance(); // bet amounts are checked against the room's currency balance
				// Three buttons per row: rows break before indices 3, 6 and so on.
				for (byte i = 0; i < betAmounts.size(); i++) {
					if (i > 0) {
						if (i % 3 == 0) betAmtTable.row();
					}
					VisTextButton betAmtButton = new VisTextButton(StringUtil.formatShortMoney(betAmounts.get(i).intValue()), style);
					betAmtButton.getLabel().setColor(new Color(0xfdff33ff));
					betAmtButton.padLeft(24);
					betAmtButton.padBottom(22);

					final byte betAmtId = i;
					GU.addClickCallback(betAmtButton, new Callback() {
						@Override
						public void call() throws Exception {
							ZoneImpl.this.quickPlay(roomId, betAmtId);
						}
					});
					// A bet the balance can't cover is both drawn disabled and made untouchable,
					// so clicking it can't start quick play.
					if (money < betAmounts.get(i).intValue() * entranceRate) {
						betAmtButton.setDisabled(true);
						betAmtButton.setTouchable(Touchable.disabled);
					}

					betAmtTable.add(betAmtButton).expand();

					// Each button carries a small player-count badge named PlayerTable plus the
					// bet index; updateZonePlayer finds it by that name and reads the label from
					// its user object.
					Table playerTable = new VisTable();
					playerTable.setName("PlayerTable" + i);
					AnimatedNumberLabel countLabel = new AnimatedNumberLabel(0, "medium");
					countLabel.getAnimatedNumber().setFormatLongMoney(true);
					
					Drawable icon = GU.getDrawable("ic_user");
					playerTable.add(new VisImage(icon)).padRight(8).size(icon.getMinWidth(), icon.getMinHeight());
					playerTable.add(countLabel).width(80);
					playerTable.setUserObject(countLabel);
					
					playerTable.pack();
					playerTable.setPosition(40, 4);
					betAmtButton.addActor(playerTable);
				}

				// The ranking depends on currency, so it is reloaded for the selected room.
				loadTopScorePlayers(currency);
			}
		};

		Table roomTabs = new VisTable();
		for (int i = 0; i < roomNames.size(); i++) {
			roomButtons[i] = new VisTextButton(roomNames.get(i).toUpperCase(), "btn_yellow");
			roomButtonGroup.add(roomButtons[i]);
			GU.addClickCallback(roomButtons[i], onRoomSelect);
			roomTabs.add(roomButtons[i]).pad(0, 4, 8, 4);
		}
		if (roomNames.size() > 0) {
			Preferences pref = Gdx.app.getPreferences("zone");
			int roomIndex = pref.getInteger("roomIndex", 0);
			// A stored index beyond the current room list falls back to the first room.
			if (roomIndex >= roomNames.size()) {
				roomIndex = 0;
			}
			roomButtons[roomIndex].setChecked(true);
		}
		// Builds the initial bet grid for the restored tab without waiting for a click.
		onRoomSelect.call();
		
		Drawable leftRightBorder = GU.getDrawable("zone_side_bg");
		Drawable topBottomBorder = GU.getDrawable("popup_bg");
		
		Table chatContainer = createContainer(GU.getDrawable("zone_side_bg"), new VisImage("ic_chat"), null, "CHAT", "utm-neutra-medium", 52, 4, (Actor) chatBox);
		chatContainer.pad(8, 8, 8, 8);
		
		betAmtTable.background("bg_dialog_content");
		// The room tabs sit above the bet buttons.
		Table betAmtContent = new VisTable();
		betAmtContent.add(roomTabs).row();
		betAmtContent.add(betAmtTable).grow();
		Sprite ribbon = VisUI.getSkin().getSprite("club_ribbon");
		Sprite flippedRibbon = new Sprite(ribbon);
		flippedRibbon.flip(true, false);
		// The main panel has a ribbon on each side, the right one mirrored, and a title key built
		// from the current game id.
		Table betAmtContainer = createContainer(topBottomBorder, new VisImage(ribbon), new VisImage(flippedRibbon), "ZONENAME." + getCurrentGameId(), "utm-neutra-large", 64, 16, betAmtContent);
		betAmtContainer.pad(0, 24, 24, 24);
		
		Table topScoreContainer = createContainer(leftRightBorder, new VisImage("ic_rank"), null, "RANK", "utm-neutra-medium", 52, 4, new ScrollPane(topScoreTable.top()));
		topScoreContainer.pad(8, 8, 8, 8);
		
		
		body = new VisTable();
		// The side panels share their width through uniformX, while the centre panel is held
		// between 600 and 680 wide.
		body.add(chatContainer).pad(56, 16, 8, 0).uniformX().grow();
		body.add(betAmtContainer).minWidth(600).maxWidth(680).grow();
		body.add(topScoreContainer).pad(56, 0, 8, 16).uniformX().grow().row();
		
		VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
		style.up = GU.getDrawable("btn_quick_play");
		style.font = GU.getFont("b-large");
		
		VisTextButton quickPlay = UI.createTextButton(GU.getString("QUICK_PLAY"), style, new Callback() {
			@Override
			public void call() throws Exception {
				String roomId = String.valueOf(roomIds.get(roomButtonGroup.getCheckedIndex()));
				quickPlay(roomId, (byte) -1);
			}
		});
		quickPlay.getLabelCell().padBottom(12);
		
		Sprite attentionSprite = VisUI.getSkin().getSprite("quick_play_attention");
		Sprite flippedAttentionSprite = new Sprite(attentionSprite);
		flippedAttentionSprite.flip(true, false);
		
		VisImage attentionLeft = new VisImage(attentionSprite);
		attentionLeft.setOrigin(Align.center);
		// Each arrow slides 24 pixels and back every half second, forever; the two arrows move in
		// opposite directions.
		attentionLeft.addAction(forever(sequence(moveBy(-24, 0, .25f), moveBy(24, 0, .25f))));
		
		VisImage attentionRight = new VisImage(flippedAttentionSprite);
		attentionRight.setOrigin(Align.center);
		attentionRight.addAction(forever(sequence(moveBy(24, 0, .25f), moveBy(-24, 0, .25f))));
		
		// The arrows sit 48 pixels in from each edge, centred vertically on the button.
		attentionLeft.setPosition(48, quickPlay.getHeight() / 2, Align.right);
		attentionRight.setPosition(quickPlay.getWidth() - 48, quickPlay.getHeight() / 2, Align.left);
		
		quickPlay.addActor(attentionLeft);
		quickPlay.addActor(attentionRight);
		
		body.add(quickPlay).colspan(3).pad(16).row();
		body.add(UI.createTextButton(GU.getString("CREATE_TABLE"), "btn_yellow", new Callback() {
			@Override
			public void call() throws Exception {
				tb.showCreationForm(String.valueOf(roomIds.get(roomButtonGroup.getCheckedIndex())), null);
			}
		})).colspan(3);

		// Player counts are refreshed with animation every ten seconds while ui runs its actions;
		// the direct call below sets the first values without animation.
		ui.addAction(forever(sequence(run(new Runnable() {
			@Override
			public void run() {
				updateZonePlayer(true);
			}
		}), delay(10))));
		updateZonePlayer(false);
	}

	private void updateZonePlayer(final boolean animated) {
		// Before createUI builds ui, or while the screen or any ancestor is hidden, no request is
		// sent.
		if (ui == null) return;

		// skip the update while the UI or any of its ancestors is hidden
		Group group = ui;
		while (group != null) {
			if (!group.isVisible()) return;
			else group = group.getParent();
		}
		
		try {
			OutboundMessage request = new OutboundMessage("GET_BET_AMT_PLAYER_COUNT");
			request.writeAscii(getId());
			GU.send(request, new ResponseProcessor() {
				public void process(InboundMessage response) throws Exception {
					// The reply is a count followed by pairs of bet id and player count.
					byte len = response.readByte();
					
					for (byte i = 0; i < len; i++) {
						byte betAmtId = response.readByte();
						int playerCount = response.readInt();
						
						// ui is checked again because the reply arrives later; bet ids with no
						// matching badge are skipped.
						Table playerTable =  ui == null ? null : (Table) ui.findActor("PlayerTable" + betAmtId);
						if (playerTable == null) continue;
						
						AnimatedNumberLabel countLabel = (AnimatedNumberLabel) playerTable.getUserObject();
						countLabel.setValue(playerCount);
						// Without animation the label jumps straight to its new value.
						if (!animated) {
							countLabel.finishAnimation();
						}
					}
				}
			}, false, false);
		} catch (Exception e) {
			GU.handleException(e);
		}
	}
	
	@Override
	protected void layoutUI(final boolean animate) {
		// The header takes a fixed 162-pixel band at the top: on a 720-high client the body is 558
		// high and the header 162.
		float bodyHeight = GU.clientHeight() - 162;
		body.setSize(GU.clientWidth(), bodyHeight);
		body.setPosition(GU.clientHW(), 0, Align.bottom);
		getUI().addActor(body);
		
		
		float headerHeight = GU.clientHeight() - body.getHeight();
		header.setSize(GU.clientWidth(), headerHeight);
		header.layoutUI();
		header.setPosition(GU.clientHW(), GU.clientHeight(), Align.top);
		
		// The standalone chat button is removed because chat lives in the left panel.
		chatButton.remove();
	}
	
	/**
	 * Builds a bordered panel: a title strip of height bgHeight, placed topOffset below the top
	 * edge, above content that fills the rest.
	 */
	private Table createContainer(Drawable background, Image leftIcon, Image rightIcon, String title, String fontName, float bgHeight, float topOffset, Actor content) {
		Table base = new Table().background(background);
		Table bg = new Table();
		
		base.add(bg).growX().height(bgHeight).padTop(topOffset).row();
		
		Cell<?> iconLeftCell = bg.add();
		Cell<?> titleCell = bg.add().expandX();
		Cell<?> iconRightCell = bg.add();
		if (leftIcon != null) {
			Drawable drawable = leftIcon.getDrawable();
			iconLeftCell.setActor(leftIcon).padLeft(12).size(drawable.getMinWidth(), drawable.getMinHeight());

			// With only a left icon, the right cell reserves the same size so the title stays
			// centred.
			iconRightCell.padRight(12).size(drawable.getMinWidth(), drawable.getMinHeight());
		}
		
		if (rightIcon != null) {
			Drawable drawable = rightIcon.getDrawable();
			iconRightCell.setActor(rightIcon).padRight(12).size(drawable.getMinWidth(), drawable.getMinHeight());
		}
		
		if (title != null && !title.isEmpty()) {
			// title is a string key, resolved through GU.getString before display.
			VisLabel titleLabel = new VisLabel(GU.getString(title), fontName);
			titleCell.setActor(titleLabel);
		}
		
		base.add(content).grow();
		return base;
	}
	
	public void loadTopScorePlayers(final byte currency) throws Exception {
		OutboundMessage request = new OutboundMessage("TOP_SCORE_PLAYER");
		request.writeAscii(getId());
		request.writeByte(currency);
		GU.send(request, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				// Old rows are cleared first, so a reload replaces the list rather than appending
				// to it.
				topScoreTable.clearChildren();
				byte playerLen = response.readByte();
				for (byte i = 0; i < playerLen; i++) {
					long id = response.readLong();
					String name = response.readString();
					short avatarId = response.readShort();
					long score = response.readLong();
					// Ranks are 1-based, in the order the server sends the players.
					addTopScorePlayer(topScoreTable, i + 1, id, name, avatarId, score);
				}
				// A final growing cell pushes the rows to the top of the scroll pane.
				topScoreTable.add().growY();
			}

		}, true, true);

	}

	private void addTopScorePlayer(Table playerTable, int rank, long id, String name, int avatarId, long score) {
		VisTable innerTable = new VisTable();
		
		VisLabel nameLabel = new VisLabel(name, "small");
		innerTable.add(new ClipPane(nameLabel)).padBottom(-8).growX().row();
		innerTable.add(new VisLabel(StringUtil.formatMoney(score), "small", new Color(0xfdcd01ff))).growX();

		Widget rankWidget;
		// Ranks 1 to 3 use medal images; others are labels padded to two digits, so 7 becomes 07.
		// and 12 becomes 12.
		if (rank < 4) {
			rankWidget = new Image(GU.getDrawable("rank_" + rank));
		} else {
			VisLabel rankLabel = new VisLabel((rank < 10 ? "0" : "") + rank + ".", "small");
			rankLabel.setAlignment(Align.center);
			rankWidget = rankLabel;
		}
		playerTable.add(rankWidget).size(45).padLeft(16);
		
		playerTable.add(UI.createAvatarImage(avatarId, GU.getDrawable("player96border"), 2)).size(64).pad(6, 7, 6, 10);
		playerTable.add(innerTable).width(108).row();
		// Each entry takes two rows: the three-cell player row and a divider line spanning all
		// three columns.
		playerTable.add(new Image(GU.getDrawable("horz_line"))).colspan(3).row();
	}
}
