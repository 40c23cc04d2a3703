/*
 * Runs the game on desktop: events and exceptions go to the local log, each background task gets
 * its own thread, and URL fetches read on that thread, then hand their bytes back through the
 * render loop. Services the desktop lacks (on-screen keyboard, orientation, gallery, connectivity)
 * return null, and avatar upload and screen sharing do nothing. The crypto helper and the Facebook
 * authenticator are built on first request and kept in fields.
 */
package com.tellelor.game.desktop;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.App;
import com.tellelor.game.ConnectivityHelper;
import com.tellelor.game.FacebookAuthenticator;
import com.tellelor.game.GU;
import com.tellelor.game.GalleryChooser;
import com.tellelor.game.OrientationHelper;
import com.tellelor.game.TextInputHelper;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.util.Crypto;

/**
 * The desktop platform. The system properties tellelor.http and tellelor.ws (host:port) point the app at another
 * server, without SSL; without them the app keeps its own domains.
 */
public class DesktopApp extends App {
	/**
	 * Read once when the class loads; null when the property is unset, which selects the inherited
	 * server settings.
	 */
	private static final String HTTP_HOST = System.getProperty("tellelor.http");
	private static final String WS_HOST = System.getProperty("tellelor.ws");

	private Crypto crypto;
	private FacebookAuthenticator facebookAuthenticator;

	@Override
	public String[] getServerDomainCandidates() {
		return HTTP_HOST == null ? super.getServerDomainCandidates() : new String[] { HTTP_HOST };
	}

	@Override
	public String getServerHost() {
		return WS_HOST == null ? super.getServerHost() : WS_HOST;
	}

	@Override
	public boolean isServerUseSSL() {
		// Any HTTP override turns SSL off even when the parent would use it; with no override the
		// parent decides.
		return HTTP_HOST == null && super.isServerUseSSL();
	}

	@Override
	public String getPlatform() {
		return "desktop";
	}

	@Override
	public void logAppEvent(String event, double revenue, Map<String, String> customParams, Map<String, Long> customMetrics) {
		// Null maps print as the text null, as the shorter overloads pass.
		Gdx.app.log("EVENT", event + " " + revenue + " " + customParams + " " + customMetrics);
	}

	@Override
	public void logAppEvent(String event, double revenue) {
		// Both shorter overloads end here, with zero revenue and no custom params or metrics.
		logAppEvent(event, revenue, null, null);
	}

	@Override
	public void logAppEvent(String event) {
		logAppEvent(event, 0);
	}

	@Override
	public String getCarrierName() {
		return "";
	}

	@Override
	public TextField.OnscreenKeyboard getOnScreenKeyboard(VisTextField field) {
		return null;
	}

	@Override
	public void openWebView(String url) {
		Gdx.net.openURI(url);
	}

	@Override
	public OrientationHelper getOrientationHelper() {
		return null;
	}

	@Override
	public void createWebSocketClient(ArgCallback<AbstractWebSocketClient> onCreateCallback, ArgCallback<AbstractWebSocketClient> onConnectCallback) throws Exception {
		// The client goes to onCreateCallback as soon as it is constructed; onConnectCallback is
		// handed to the client for when its socket opens.
		onCreateCallback.call(new DesktopWebSocketClient(getServerURL(), onConnectCallback));
	}

	@Override
	public GalleryChooser getGalleryChooser() {
		return null;
	}

	@Override
	public ConnectivityHelper getConnectivityHelper() {
		return null;
	}

	@Override
	public TextInputHelper getTextInputHelper() {
		return new TextInputHelper() {
			@Override
			public void prompt(String title, String text, boolean hideInput, ArgCallback<String> callback) {
				// Delegates to the app's own prompt, so every helper returned behaves the same.
				DesktopApp.this.prompt(title, text, hideInput, callback);
			}
		};
	}

	@Override
	public Crypto getCrypto() {
		// Built on first call from the application code; a failed construction is rethrown
		// unchecked and leaves the field null, so a later call tries again.
		if (crypto == null) {
			try {
				crypto = new Crypto(getApplicationCode());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return crypto;
	}

	@Override
	public void submit(Runnable task) {
		// A new unpooled thread per task, with no limit on how many run at once.
		new Thread(task).start();
	}

	@Override
	public void uploadAvatar(boolean allowEdit, Callback callback) {
	}

	@Override
	public void shareScreen() throws Exception {
	}

	@Override
	public void logExceptionToServer(Throwable e) {
		// Written only to the local log.
		Gdx.app.error("APP", "exception", e);
	}

	@Override
	public void loadUrl(final String url, final ArgCallback<String> callback) throws Exception {
		loadUrlToByteArray(url, new ArgCallback<byte[]>() {
			@Override
			public void call(byte[] dat) throws Exception {
				// The bytes are decoded as UTF-8 whatever charset the server declares; a failed
				// fetch passes null through.
				callback.call(dat == null ? null : new String(dat, "UTF-8"));
			}
		});
	}

	@Override
	public void loadUrlToByteArray(final String url, final ArgCallback<byte[]> callback) throws Exception {
		// Fetched in the background; the callback runs on the render thread, with null on any failure.
		submit(new Runnable() {
			@Override
			public void run() {
				byte[] dat = null;
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(10000);
					con.setReadTimeout(10000);
					// Any status other than 200 leaves dat null, so the callback gets null just as
					// it does after an exception.
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = con.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[8192];
						int n;
						// read returns -1 at end of stream, which ends the loop.
						while ((n = in.read(buf)) > 0)
							out.write(buf, 0, n);
						in.close();
						dat = out.toByteArray();
					}
				} catch (Exception e) {
					Gdx.app.error("NW", "load " + url + " failed: " + e);
				}
				// Copied into a final local so the posted runnable can capture it.
				final byte[] result = dat;
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// Runs on the render thread; exceptions from the callback go to the game's
						// common handler instead of escaping the render loop.
						try {
							callback.call(result);
						} catch (Exception e) {
							GU.handleException(e);
						}
					}
				});
			}
		});
	}

	@Override
	public FacebookAuthenticator getFacebookAuthenticator() {
		// Created on the first call and reused afterwards.
		if (facebookAuthenticator == null)
			facebookAuthenticator = new StandInFacebookAuthenticator(this);
		return facebookAuthenticator;
	}
}
