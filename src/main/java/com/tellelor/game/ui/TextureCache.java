package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * External images by url. The bytes of each image that decoded are kept, so asking again for the
 * same url decodes them without a download. Each call hands out a new Pixmap that the receiver
 * disposes; null when the download or the decoding failed.
 */
public class TextureCache {
	private final Map<String, byte[]> bytesByUrl = new HashMap<String, byte[]>();

	public void loadExternalImage(final String url, final ArgCallback<Pixmap> callback) throws Exception {
		byte[] bytes = bytesByUrl.get(url);
		if (bytes != null) {
			callback.call(decode(bytes));
			return;
		}
		GU.getApp().loadUrlToByteArray(url, new ArgCallback<byte[]>() {
			@Override
			public void call(byte[] bytes) throws Exception {
				Pixmap pixmap = bytes == null ? null : decode(bytes);
				if (pixmap != null) {
					bytesByUrl.put(url, bytes);
				}
				callback.call(pixmap);
			}
		});
	}

	private static Pixmap decode(byte[] bytes) {
		try {
			return new Pixmap(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	public void dispose() {
		bytesByUrl.clear();
	}
}
