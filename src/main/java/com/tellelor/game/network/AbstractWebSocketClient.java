/*
 * Base of a WebSocket client: subclasses supply the transport (createWebSocket, closeWebSocket,
 * isOpen, sendData) and report transport events through onWebSocketOpen, onWebSocketClose,
 * onWebSocketError and processMessage(byte[]). send serializes a message and, when a handler is
 * given, registers it under the command code until the matching reply arrives. Incoming frames are
 * parsed, queued and drained while not paused; each one goes to a waiting response handler, to the
 * PING reply, or to a registered request handler. Handlers run on the render thread through
 * Gdx.app.postRunnable. A self-rescheduling keep-alive closes the client when nothing has been
 * received for too long.
 */
package com.tellelor.game.network;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.CommandTranslator;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractWebSocketClient {
	/**
	 * Handlers for messages the server sends on its own, keyed by command code.
	 */
	protected final Map<String, RequestHandler> reqHandlers = Collections.synchronizedMap(new HashMap<>());
	/**
	 * At most one outstanding reply per command code; an entry is removed when its reply is
	 * dispatched.
	 */
	protected final Map<String, SendArgument> resHandlers = Collections.synchronizedMap(new HashMap<>());
	/**
	 * Holds parsed messages until they can be dispatched; all access is synchronized on the list
	 * itself.
	 */
	protected final LinkedList<InboundMessage> pendingMessages = new LinkedList<>();

	protected String lastCommand;
	protected long lastSentTime;
	protected long lastRequestTime;
	/**
	 * Stays 0 until the socket opens or a message arrives; onWebSocketClose ignores closes before
	 * that.
	 */
	protected long lastReceivedTime = 0;

	/**
	 * Starts true, so frames that arrive before onWebSocketOpen are only queued, and an early
	 * error also raises the CONNECT_FAIL alert.
	 */
	protected boolean paused = true;

	private final float keepAliveInterval = 7.5f; // seconds
	private final long keepAliveTimeout = 15000; // ms
	/**
	 * Command codes that are still dispatched to request handlers after inactivate().
	 */
	private static final List<String> inactiveAllowedCommandCodes = Arrays.asList(
			"ALERT", "ACHM_ACHIEVED", "PM.UNREAD", "BROADCAST", "REFINE_PROFILE",
			"CHAT.MSG", "RECHARGE_BY_SC", "LOCK_CHIP_BAL", "UNLOCK_CHIP_BAL", "BALANCE_CHANGED", "SCORE_CHANGED");
	protected CommandTranslator translator;

	private boolean active = true;

	public AbstractWebSocketClient(String addr, final ArgCallback<AbstractWebSocketClient> cb) throws Exception {
		translator = GU.getCommandTranslator();
		// With no network, no socket is created and the constructor returns normally.
		if (GU.getConnectivityHelper() != null && !GU.getConnectivityHelper().isNetworkConnected()) {
			GU.notifyNetworkUnreached();
			return;
		}

		createWebSocket(addr, cb);
	}

	public abstract void createWebSocket(String addr, ArgCallback<AbstractWebSocketClient> cb) throws Exception;

	public void close() {
		closeWebSocket(new Runnable() {
			@Override
			public void run() {
				Gdx.app.log("NW", "WebSocketClient finished");
				// GU.onWebSocketClosed runs only for the client GU currently holds, and only when
				// not paused.
				if (!paused && AbstractWebSocketClient.this == GU.getWebSocketClient())
					GU.onWebSocketClosed();
			}
		});
	}

	public abstract void closeWebSocket(Runnable cb);

	public abstract boolean isOpen();

	protected void onWebSocketError() {
		// An alert is posted only while paused, which includes failures before the socket opened;
		// close runs in every case.
		if (paused) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					GU.alert(GU.getString("CONNECT_FAIL"), 0);
				}
			});
		}
		close();
	}

	protected void onWebSocketClose() {
		if (lastReceivedTime == 0) return;
		close();
	}

	protected void onWebSocketOpen(final ArgCallback<AbstractWebSocketClient> cb) {
		// Cleared before the isOpen check, so even when the socket is not open the client is left
		// unpaused.
		paused = false;
		if (!isOpen())
			return;

		GU.hideAllProgressBar();
		Gdx.app.log("NW", "WebSocketClient started");
		// Set before the keep-alive starts, so its first check measures from the moment of
		// opening.
		lastReceivedTime = System.currentTimeMillis();
		startKeepAlive();

		GU.onWebSocketOpened(this);

		// run the open callback in the render thread
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				try {
					cb.call(AbstractWebSocketClient.this);
				} catch (Exception e) {
					GU.handleException(e);
				}
			}
		});
	}

	public void keepAlive() {
		// Prevent WebSocket idle
		if (System.currentTimeMillis() - lastRequestTime > 60000) {
			send(new OutboundMessage("GET_CLIENT_MODE"), new DefaultResponseHandler(), false, false);
		}
	}

	public void send(OutboundMessage m, ResponseHandler h, boolean blockDuplicate, boolean showProgress) {
		// A progress request maps to a timeout of 10; no progress maps to 0.
		send(m, h, blockDuplicate, showProgress ? 10 : 0);
	}

	public void send(OutboundMessage m, ResponseHandler h, boolean blockDuplicate, float timeout) {
		long now = System.currentTimeMillis();

		// With blockDuplicate, the same code sent at t=1000 is dropped at t=1150 but goes out at
		// t=1250.
		if (blockDuplicate && lastCommand != null && lastCommand.equals(m.getCommandCode()) && now - lastSentTime < 200) {
			return;
		}

		// A second request with a handler for a code still awaiting its reply is dropped silently;
		// handler-less sends are not affected.
		if (h != null && resHandlers.containsKey(m.getCommandCode())) {
			return;
		}

		byte[] dat;

		try {
			dat = m.toByteArray(translator);
		} catch (Exception e) {
			GU.handleException(e);
			return;
		}

		try {
			// On a false return nothing is recorded: no handler, timestamps or lastCommand.
			if (!sendData(dat)) {
				return;
			}

			Gdx.app.log("NW", "SENT " + m);
			lastSentTime = now;

			if (h != null) {
				resHandlers.put(m.getCommandCode(), new SendArgument(h, timeout));
				lastRequestTime = now;
				// The stored timeout lets the reply path call GU.hideProgressBar for the same
				// request.
				if (timeout > 0)
					GU.showProgressBar(timeout);
			}

			lastCommand = m.getCommandCode();
		} catch (Exception e) {
			GU.handleException(e);
			close();
		}
	}

	protected void processMessage(byte[] dat) {
		String comCode;
		int offset;
		// A negative first byte gives the length of an inline ASCII code, e.g. -5 means bytes 1–5,
		// with the payload at offset 6. Otherwise the first two bytes form a big-endian id (0x01,
		// 0x2C gives 300) that the translator maps, falling back to "300".
		if (dat[0] < 0) {
			comCode = new String(dat, 1, -dat[0]);
			offset = 1 - dat[0];
		} else {
			offset = 2;
			// Masking stops the second byte from being sign-extended.
			int cc = (dat[0] << 8) | (dat[1] & 0xFF);
			comCode = translator.getCommandCode(cc);
			if (comCode == null) comCode = String.valueOf(cc);
		}

		InboundMessage msg = null;
		try {
			msg = new InboundMessage(comCode, dat, offset);
		} catch (Exception e) {
			GU.handleException(e);
			close();
			return;
		}

		Gdx.app.log("NW", "RECV " + msg);

		lastReceivedTime = System.currentTimeMillis();

		// Every message is queued first and the queue is drained in order, so arrival order is
		// kept. resume does not drain, so messages queued while paused are handled when the next
		// frame arrives.
		synchronized (pendingMessages) {
			pendingMessages.addLast(msg);
		}

		// try process all available msg if not paused
		if (!paused) {
			synchronized (pendingMessages) {
				while (!pendingMessages.isEmpty()) {
					processMessage(pendingMessages.removeFirst());
				}
			}
		}
	}

	/**
	 * Dispatch order: a pending reply for the code, then PING, then request handlers when active
	 * or when the code is on the inactive allow-list.
	 */
	private void processMessage(final InboundMessage msg) {
		final String comCode = msg.getCommandCode();
		SendArgument sa;

		try {
			synchronized (resHandlers) {
				// Removed under the lock, so each reply is consumed once.
				sa = resHandlers.remove(comCode);
			}

			if (sa != null) {
				// process in render thread
				Gdx.app.postRunnable(new Runnable() {
					@Override public void run() {
						try {
							if (!isOpen())
								return;

							// A reply starts with a status byte; a non-zero status is followed by
							// text, which is alerted when the handler returns false.
							byte code = msg.readByte();
							if (code != 0) {
								String text = msg.readString();
								if (!sa.handler.handle(msg, false, text) && text != null && !text.isEmpty())
									GU.alert(text, code);
							} else {
								sa.handler.handle(msg, true, null);
							}

							if (sa.timeout > 0) {
								GU.hideProgressBar();
							}
						} catch (Exception e) {
							GU.handleException(e);
							close();
						}
					}
				});
			} else if (comCode.equals("PING")) {
				// reply to server PING
				send(new OutboundMessage("PONG"), null, false, false);
			} else if (active || inactiveAllowedCommandCodes.contains(comCode)) {
				final RequestHandler reqHandler;
				synchronized (reqHandlers) {
					reqHandler = reqHandlers.get(comCode);
				}

				if (reqHandler == null) {
					Gdx.app.log("NW", "No handler for message " + comCode);
					return;
				}

				// process in render thread
				Gdx.app.postRunnable(new Runnable() {
					@Override public void run() {
						try {
							// Checked again on the render thread, because the socket may have
							// closed since the message was queued.
							if (GU.getApp() == null || !isOpen())
								return;
							reqHandler.handle(comCode, msg);
						} catch (Exception e) {
							GU.handleException(e);
							close();
						}
					}
				});
			}
		} catch (Exception e) {
			GU.handleException(e);
			close();
		}
	}

	private void startKeepAlive() {
		GU.schedule(new Runnable() {
			@Override public void run() {
				if (!isOpen())
					return;

				long now = System.currentTimeMillis();
				long timeOutDur = now - lastReceivedTime;
				// Compared in milliseconds: more than 15000 since the last receive closes the
				// client, and since no new timer is scheduled, the chain ends.
				if (timeOutDur > keepAliveTimeout) {
					close();
				} else {
					// Send PING to server
					if (timeOutDur >= keepAliveInterval)
						send(new OutboundMessage("PING"), null, false, false);
					startKeepAlive(); // restart timer
				}
			}
		}, keepAliveInterval);
	}

	/**
	 * Only stops dispatching; incoming frames keep being queued.
	 */
	public void pause() {
		paused = true;
	}

	public boolean isPaused() {
		return paused;
	}

	public void resume() {
		paused = false;
	}

	public abstract boolean sendData(byte[] dat);

	public void registerHandler(String comCode, RequestHandler h) {
		reqHandlers.put(comCode, h);
	}

	public void unregisterHandler(String comCode) {
		reqHandlers.remove(comCode);
	}

	public void inactivate() {
		// Request handlers then receive only the allow-listed codes; replies and PING are still
		// handled.
		active = false;
	}

	public void reactivate() {
		active = true;
	}

	/**
	 * Response handler for one request, together with the timeout given when it was sent.
	 */
	protected static class SendArgument {
		public ResponseHandler handler;
		public float timeout;

		public SendArgument(ResponseHandler handler, float timeout) {
			this.handler = handler;
			this.timeout = timeout;
		}
	}
}
