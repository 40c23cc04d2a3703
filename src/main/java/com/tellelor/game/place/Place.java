package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.Zone;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.IChatBox;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * A screen in the tree Lobby > zone > room > table. Its path is the ids from the root joined by
 * dots, e.g. "Lobby.poker.2.15". Only the current place (GU.currentPlace) has a UI.
 *
 * Commands (fields in order; replies start with the status byte):
 * Paths on the wire leave out "Lobby." (e.g. "poker.2.15"), as in the ENTER_PLACE push.
 * ENTER_PLACE_REQ: ascii path, string password, byte mode (0 play, 2 watch); no reply fields. It
 * moves the player to that place, leaving the one they were in.
 * LEAVE_PLACE: ascii path; no reply is awaited. The player goes back to the parent place.
 * QUICK_PLAY: ascii zoneId, ascii roomId ("" = any), byte betAmtId (-1 = any); reply: ascii path
 * of the table the server seated the player at.
 */
public abstract class Place {
	public Group ui;
	public Image bgImage;
	public Button exitButton, menuButton, chatButton;
	public IChatBox chatBox;
	public int chatUnreadCount;
	protected final String id;
	protected Place parent;

	public Place(String id, Place parent) {
		this.id = id;
		this.parent = parent;
	}

	public String getId() {
		return id;
	}

	public Group getUI() {
		return ui;
	}

	int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/** The ids from the given level down to this place, e.g. level 1 of a table gives "poker.2.15". */
	public String getPathAsString(int fromLevel) {
		String path = parent == null ? "" : parent.getPathAsString(fromLevel);
		if (getLevel() < fromLevel) return path;
		return path.isEmpty() ? id : path + "." + id;
	}

	public void open(String transition, Callback callback, boolean async) {
		try {
			doOpen(transition, callback, async);
		} catch (Exception e) {
			GU.handleException(e);
		}
	}

	protected void doOpen(final String transition, final Callback callback, boolean async) throws Exception {
		if (async) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					open(transition, callback, false);
				}
			});
			return;
		}
		// The replaced place (this one too, on reload) loses its UI and handlers first.
		if (GU.currentPlace != null) GU.currentPlace.destroy();
		GU.currentPlace = this;
		load();
		createUI();
		// Added after createUI so a subclass may replace bgImage there; it stays behind all.
		if (bgImage == null) bgImage = Artist.createPlaceBgImage(this);
		ui.addActorAt(0, bgImage);
		GU.getStage().getRoot().addActorAt(0, ui);
		resizeUI(true);
		Artist.createPlaceHandlers(this);
		doCreateHandlers();
		if ("fade".equals(transition)) {
			ui.getColor().a = 0;
			ui.addAction(Actions.fadeIn(0.5f));
		}
		GU.playMusic(getMusicName());
		GU.getApp().logPlaceChange(getPathAsString(0));
		if (callback != null) callback.call();
	}

	private void destroy() {
		destroyHandlers();
		Artist.destroyPlaceHandlers(this);
		if (chatBox != null) {
			chatBox.closeChannel();
			chatBox.hide();
			chatBox = null;
		}
		destroyUI();
	}

	protected void load() throws Exception {
	}

	public void createUI() throws Exception {
		Artist.createPlaceUI(this);
	}

	public void destroyUI() {
		Artist.destroyPlaceBgImage(this);
		if (ui != null) {
			ui.remove();
			ui = null;
		}
	}

	protected void layoutUI(boolean initialize) throws Exception {
	}

	public void resizeUI(boolean initialize) throws Exception {
		Artist.layoutPlace(this);
		layoutUI(initialize);
		Artist.finishLayoutPlace(this);
	}

	public void doCreateHandlers() {
	}

	public void destroyHandlers() {
	}

	public Place createChildPlace(String id) {
		return null;
	}

	/**
	 * Opens the child with the given id. mode: 0 enters to play, 2 to watch; 1 means the server has
	 * already put the player there, so nothing is sent.
	 */
	public Place enterChild(String id, String password, byte mode, Callback callback, boolean async) throws Exception {
		Place child = createChildPlace(id);
		child.enter(password, mode, callback, async);
		return child;
	}

	void enter(String password, byte mode, final Callback callback, final boolean async) throws Exception {
		if (mode == 1) {
			open("fade", callback, async);
			return;
		}
		OutboundMessage request = new OutboundMessage("ENTER_PLACE_REQ");
		request.writeAscii(getPathAsString(1));
		request.writeString(password);
		request.writeByte(mode);
		GU.send(request, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) {
				open("fade", callback, async);
			}
		}, false, true);
	}

	/** Walks down from this place through ids[i..n-1], entering each in turn. */
	void enterPath(final String[] ids, final int i, final int n, final String password, final byte mode) throws Exception {
		final Place child = createChildPlace(ids[i]);
		child.enter(i == n - 1 ? password : "", mode, i == n - 1 ? null : new Callback() {
			@Override
			public void call() throws Exception {
				child.enterPath(ids, i + 1, n, password, mode);
			}
		}, false);
	}

	/** Goes back to the parent place; the root quits the app. silent: the server is not told. */
	public void close(Callback callback, boolean silent) throws Exception {
		if (parent == null) {
			Gdx.app.exit();
			return;
		}
		if (!silent) {
			OutboundMessage request = new OutboundMessage("LEAVE_PLACE");
			request.writeAscii(getPathAsString(1));
			GU.send(request, null, false, false);
		}
		parent.open("fade", callback, false);
	}

	public void reload() {
		open(null, null, false);
	}

	public Lobby findLobby() {
		Place p = this;
		while (p != null && !(p instanceof Lobby)) p = p.parent;
		return (Lobby) p;
	}

	public Zone findZone() {
		Place p = this;
		while (p != null && !(p instanceof Zone)) p = p.parent;
		return (Zone) p;
	}

	public void quickPlay(String roomId, byte betAmtId, String zoneId) throws Exception {
		OutboundMessage request = new OutboundMessage("QUICK_PLAY");
		request.writeAscii(zoneId);
		request.writeAscii(roomId);
		request.writeByte(betAmtId);
		GU.send(request, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				findLobby().navigate("table", response.readAscii(), "", (byte) 1);
			}
		}, true, true);
	}

	public void pushHeadLine(String text, String url) {
	}

	public void showRibbonMessage(String message) {
		if (ui == null) return;
		Label label = new VisLabel(message, "large");
		label.pack();
		float y = GU.clientHeight() - 120;
		// Crosses the screen from right to left at 160 px/s, then goes away.
		label.setPosition(GU.clientWidth(), y);
		label.addAction(Actions.sequence(Actions.moveTo(-label.getWidth(), y, (GU.clientWidth() + label.getWidth()) / 160f), Actions.removeActor()));
		ui.addActor(label);
	}

	public void debugShowRibbonMessage(String message) {
		showRibbonMessage(message == null ? "Ribbon message" : message);
	}

	public void handleBalanceChange(byte type, long chip, long star, long chipHold, long starHold) {
		GU.getCPlayer().setChipBalance(chip);
		GU.getCPlayer().setStarBalance(star);
		GU.getCPlayer().setChipHoldBalance(chipHold);
		GU.getCPlayer().setStarHoldBalance(starHold);
	}

	public void showBroadcastMessage(long playerId, String fullName, String msg, int channel) throws Exception {
		if (chatBox == null) return;
		chatBox.addLine(playerId, fullName, msg, false, true);
		// Lines that arrive while the chat box is hidden are counted on the chat button.
		if (((Actor) chatBox).getStage() == null) {
			chatUnreadCount++;
			updateChatUnreadCount();
		}
	}

	public void showChatBox() throws Exception {
		if (chatBox == null) chatBox = Artist.createPlaceChatBox(this, getChatChannel());
		chatBox.show();
	}

	public void updateChatUnreadCount() {
		Label tip = chatButton.findActor("chatUnreadCount");
		tip.setText(String.valueOf(chatUnreadCount));
		tip.setVisible(chatUnreadCount > 0);
	}

	public byte getChatChannel() {
		return 0;
	}

	public String getMusicName() {
		return "bg_music";
	}

	public void showMenu() {
		Artist.showPlaceMenu(this);
	}

	public void processDebugCommand(String command) throws Exception {
		if (command.startsWith("ribbon ")) debugShowRibbonMessage(command.substring(7));
	}

	public void inactivate() {
	}

	public void reactivate() {
	}
}
