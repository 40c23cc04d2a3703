/*
 * Adapts the Java-WebSocket client to the game's socket base class: the library calls back on its
 * own thread, and each event is re-posted to the render thread before reaching the base class
 * handlers. Binary frames become messages and text frames are dropped. A close may carry a
 * one-shot callback that replaces the usual close handling.
 */
package com.tellelor.game.desktop;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.network.AbstractWebSocketClient;

public class DesktopWebSocketClient extends AbstractWebSocketClient {
	private WebSocketClient socket;
	private Runnable closeCallback;

	public DesktopWebSocketClient(String addr, ArgCallback<AbstractWebSocketClient> cb) throws Exception {
		super(addr, cb);
	}

	@Override
	public void createWebSocket(String addr, final ArgCallback<AbstractWebSocketClient> cb) throws Exception {
		// Every event runs on the render thread, in the order the socket gave it.
		socket = new WebSocketClient(new URI(addr), Collections.singletonMap("User-Agent", GU.getApp().getUserAgent())) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				post(new Runnable() {
					@Override
					public void run() {
						onWebSocketOpen(cb);
					}
				});
			}

			@Override
			public void onMessage(final ByteBuffer bytes) {
				// Copied out before posting so the runnable holds its own array, whatever later
				// happens to the buffer.
				final byte[] dat = new byte[bytes.remaining()];
				bytes.get(dat);
				post(new Runnable() {
					@Override
					public void run() {
						processMessage(dat);
					}
				});
			}

			@Override
			public void onMessage(String message) {
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				post(new Runnable() {
					@Override
					public void run() {
						// Taken and cleared so the callback runs at most once; a close that no
						// caller asked for goes to onWebSocketClose instead.
						Runnable r = closeCallback;
						closeCallback = null;
						if (r != null)
							r.run();
						else
							onWebSocketClose();
					}
				});
			}

			@Override
			public void onError(Exception ex) {
				Gdx.app.error("NW", "WebSocket error", ex);
				post(new Runnable() {
					@Override
					public void run() {
						onWebSocketError();
					}
				});
			}
		};
		socket.connect();
	}

	private void post(Runnable r) {
		Gdx.app.postRunnable(r);
	}

	@Override
	public void closeWebSocket(Runnable cb) {
		// Already closed, so the callback runs at once rather than waiting for onClose.
		if (socket.isClosed()) {
			cb.run();
			return;
		}
		closeCallback = cb;
		socket.close();
	}

	@Override
	public boolean isOpen() {
		// Null until createWebSocket has built the socket.
		return socket != null && socket.isOpen();
	}

	@Override
	public boolean sendData(byte[] dat) {
		// Returns false instead of sending when the socket is not open, so the caller learns that
		// nothing went out.
		if (!isOpen())
			return false;
		socket.send(dat);
		return true;
	}
}
