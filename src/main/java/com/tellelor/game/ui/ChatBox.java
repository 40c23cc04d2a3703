/*
 * Chat panel that slides in from the right edge in landscape or the bottom in portrait, over a
 * full-screen backdrop whose click hides it. Changing channel sends CHAT.SUBS; on reply,
 * selectChannel clears the lines and pages in history with CHAT.LOAD. Dragging to the top of the
 * scroll pane pages in older lines, prepending them, and the line count is capped at
 * MAX_LINE_COUNT. Losing keyboard focus on the text field runs call(), which only echoes text
 * locally for negative channel types and sends it otherwise. Channel types of 100 and above are
 * registered with App while selected.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTextField;

public class ChatBox extends Table implements IChatBox, AppResizeAware, Callback {

	/**
	 * Line cap, which also stops paging. Because loadMoreMessage only sends while the count is
	 * below 128, the offset it writes always fits a signed byte.
	 */
	public static int MAX_LINE_COUNT = 128;

	public byte currentChannelType;
	public VisImage bg;
	public VerticalGroup contentTable = new VerticalGroup();
	public ScrollPane scrollPane;
	public VisTextField textField;
	public Callback lineAddedCallback;
	private boolean fullyLoaded = false;
	/**
	 * Child count for which a CHAT.LOAD reply was last handled. -1 means none, so the first reply,
	 * sent with offset 0, is accepted.
	 */
	private int loadedSize = -1;

	public ChatBox(byte channelType) throws Exception {
		scrollPane = new VisScrollPane(contentTable) {
			public void act(float delta) {
				super.act(delta);

				// Load older messages when the user scrolls to the top
				if ((isPanning() || isDragging() || isFlinging()) && getScrollY() <= 0 && !fullyLoaded) {
					try {
						// This runs every frame while dragging at the top, so several requests
						// with the same offset can go out before a reply; the loadedSize check
						// drops the repeats.
						loadMoreMessage((byte) 15);
					} catch (Exception e) {
						GU.handleException(e);
					}
				}
			}
		};
		createUI();
		changeChannel(channelType);
	}

	public void createUI() {
		textField = new VisTextField("");
		textField.addListener(new FocusListener() {
			public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
				if (focused) return;
				try {
					// Leaving the field submits its text.
					ChatBox.this.call();
				} catch (Exception e) {
					GU.handleException(e);
				}
			}
		});
		textField.setMessageText(GU.getString("INPUT_CHAT"));

		pad(16).defaults().space(16);
		add(scrollPane).grow().row();
		add(textField).growX();
		contentTable.pad(0, 4, 0, 4).grow().left();
		createBackground();
	}

	protected void createBackground() {
		NinePatchDrawable rect = (NinePatchDrawable) GU.getDrawable("rect");
		setBackground(rect.tint(new Color(198)));

		// Nearly transparent image; resize stretches it over the whole client area, so taps
		// outside the panel land on it and hide the box.
		bg = new VisImage(rect.tint(new Color(0, 0, 0, 0.001f)));
		GU.addClickCallback(bg, new Callback() {
			public void call() {
				hide();
			}
		});
	}

	public void addLine(long playerId, String playerName, String content, boolean addToTop, boolean scroll) throws Exception {
		String filtered = App.filterBlackListedWords(content);

		// Index 0 is the top line, so lines are dropped from the end away from the new line until
		// the count is below the cap.
		while (contentTable.getChildren().size >= MAX_LINE_COUNT) {
			// With 128 lines, adding to the top removes the last index, the bottom line; adding to
			// the bottom removes index 0.
			contentTable.getChildren().get(addToTop ? contentTable.getChildren().size - 1 : 0).remove();
		}

		String coloredName;
		// The sender's own lines get one colour and others another; "[]" ends the colour so the
		// message text keeps the default.
		if (playerId == GU.getCPlayer().getId()) {
			coloredName = "[#FFDF7Bff]" + playerName + "[]";
		} else {
			coloredName = "[#7BDFFFff]" + playerName + "[]";
		}

		VisLabel label = new VisLabel(coloredName + ": " + filtered, "m-small");
		label.setWrap(true);
		if (addToTop) {
			contentTable.addActorAt(0, label);
		} else {
			contentTable.addActor(label);
		}
		if (scroll) {
			// Layout is forced first so the new label's position is current before scrolling to
			// it.
			contentTable.layout();
			scrollPane.layout();
			scrollPane.scrollTo(label.getX(), label.getY(), label.getWidth(), label.getHeight());
		}
		if (lineAddedCallback != null) {
			lineAddedCallback.call();
		}
	}

	public void changeChannel(final byte channelType) throws Exception {
		// Negative types are local-only: no subscription is sent and no history is loaded.
		if (channelType < 0) {
			currentChannelType = channelType;
			return;
		}
		OutboundMessage out = new OutboundMessage("CHAT.SUBS");
		out.writeByte(channelType);
		GU.send(out, new ResponseProcessor() {
			public void process(InboundMessage response) throws Exception {
				selectChannel(channelType);
			}
		}, true, true);
	}

	public void selectChannel(byte channelType) throws Exception {
		App app = (App) GU.getApp();
		// The old channel is unregistered before the new one is registered, so reselecting the
		// same channel ends up registered once.
		if (currentChannelType >= 100) {
			app.unregisterChatBox(currentChannelType);
		}

		if (channelType >= 100) {
			app.registerChatBox(channelType, this);
		}

		// Reselecting the current channel while it has lines keeps them and sends no load.
		if (currentChannelType == channelType && contentTable.hasChildren()) return;

		fullyLoaded = false;
		loadedSize = -1;
		currentChannelType = channelType;
		// State is reset before loading so the reply for offset 0 is accepted.
		contentTable.clearChildren();
		loadMoreMessage((byte) 15);
	}

	public void closeChannel() {
		try {
			OutboundMessage out = new OutboundMessage("CHAT.UNSUBS");
			out.writeByte(currentChannelType);
			GU.send(out, new DefaultResponseHandler(), true, true);
		} catch (Exception e) {
			GU.handleException(e);
		}
		// The unsubscribe request is sent for any channel type, but only types of 100 and above
		// are unregistered from App.
		if (currentChannelType >= 100) {
			((App) GU.getApp()).unregisterChatBox(currentChannelType);
		}
	}

	public void loadMoreMessage(final byte limit) throws Exception {
		// Captured at send time; it is both the offset sent to the server and the key for the
		// duplicate check in the reply.
		final int prevSize = contentTable.getChildren().size;
		if (prevSize < MAX_LINE_COUNT) {
			OutboundMessage message = new OutboundMessage("CHAT.LOAD");
			message.writeByte(currentChannelType);
			message.writeByte((byte) prevSize);
			message.writeByte(limit);
			GU.send(message, new ResponseProcessor() {
				@Override
				public void process(final InboundMessage response) throws Exception {
					// A second reply for the same count repeats lines already inserted.
					if (prevSize == loadedSize) return;
					loadedSize = prevSize;
					float prevHeight = contentTable.getHeight();

					byte count = response.readByte();
					// A short page means no more history. For example, a limit of 15 with a reply
					// count of 9 sets fullyLoaded.
					if (count < limit) {
						fullyLoaded = true;
					}

					// Each line is inserted at index 0, so the last line read ends at the top.
					for (byte i = 0; i < count; i++) {
						long playerId = response.readLong();
						String playerName = response.readString();
						String messageContent = response.readString();
						addLine(playerId, playerName, messageContent, true, false);
					}
					contentTable.layout();
					scrollPane.layout();
					float height = contentTable.getHeight();
					// The first page scrolls to the bottom. Later pages keep the view near the
					// previous content, for example prevHeight 600, height 900 and pane height 400
					// give scrollY 900-600-200 = 100.
					if (prevSize == 0) {
						scrollPane.setScrollY(height);
					} else {
						scrollPane.setScrollY(height - prevHeight - scrollPane.getHeight() / 2);
					}
					// Applies the scroll at once instead of animating to it.
					scrollPane.updateVisualScroll();
				}
			}, true, true);
		} else {
			fullyLoaded = true;
		}
	}

	public void sendMessage(String content) throws Exception {
		if (content == null || content.isEmpty()) return;

		if (content.startsWith("debug#")) {
			// Text after "debug#" is a local command. App handles it first, and the current place
			// handles it only if App returns false. Nothing is sent and the field is not cleared.
			String command = content.substring(6);

			if (!GU.getApp().processDebugCommand(command)) {
				GU.currentPlace.processDebugCommand(command);
			}
			return;
		}
		// A "cheat#" prefix sends the full text, prefix included, as BROADCAST, otherwise
		// CHAT.SEND; no reply handler is given.
		OutboundMessage out = new OutboundMessage(content.startsWith("cheat#") ? "BROADCAST" : "CHAT.SEND");
		out.writeString(content);
		out.writeByte(currentChannelType);
		GU.send(out, null, true, false);
		onMessageSent();
	}

	protected void onMessageSent() {
		textField.setText("");
	}

	@Override
	public void resize(boolean rebuild) {
		// Size and layout are set before positioning so the bottom-right anchor uses the new size
		// and the panel sits flush with the right edge.
		if (GU.landscapeMode()) {
			setSize(400, GU.clientHeight());
		} else {
			setSize(GU.clientWidth(), 400);
		}
		layout();
		setPosition(GU.clientWidth(), 0, Align.bottomRight);
		bg.setSize(GU.clientWidth(), GU.clientHeight());
		bg.setPosition(0, 0);
	}

	public void show() {
		resize(true);
		clearActions();

		// The backdrop is added before the panel so the panel draws above it and only taps outside
		// the panel reach it.
		GU.getStage().addActor(bg);
		GU.getStage().addActor(this);

		if (GU.landscapeMode()) {
			// The panel starts just off-screen, then slides in over 0.5 seconds.
			addAction(Actions.sequence(Actions.moveTo(GU.clientWidth(), 0), Actions.moveTo(GU.clientWidth() - getWidth(), 0, 0.5f, Interpolation.sineIn)));
		} else {
			addAction(Actions.sequence(Actions.moveTo(0, -getHeight()), Actions.moveTo(0, 0, 0.5f, Interpolation.sineIn)));
		}
	}

	public int getCurrentChannelType() {
		return currentChannelType;
	}

	public void hide() {
		bg.remove();

		if (GU.landscapeMode()) {
			// The panel is removed from the stage only after the slide-out finishes.
			addAction(Actions.sequence(Actions.moveTo(GU.clientWidth() - getWidth(), 0),
					Actions.moveTo(GU.clientWidth(), 0, 0.5f, Interpolation.sineIn), Actions.removeActor()));
		} else {
			addAction(Actions.sequence(Actions.moveTo(0, 0), Actions.moveTo(0, -getHeight(), 0.5f, Interpolation.sineIn), Actions.removeActor()));
		}
	}

	public void call() throws Exception {
		// In local mode, empty text is ignored and non-empty text is shown as the current player's
		// line without contacting the server.
		if (currentChannelType < 0) {
			if (textField.getText().isEmpty()) return;
			CPlayer player = GU.getCPlayer();
			addLine(player.getId(), player.getFullName(), textField.getText(), true, true);
		} else {
			sendMessage(textField.getText());
		}
		onMessageSent();
	}
}
