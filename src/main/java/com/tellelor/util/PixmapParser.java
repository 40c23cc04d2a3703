package com.tellelor.util;

import com.badlogic.gdx.graphics.Pixmap;
import com.tellelor.game.callback.ArgCallback;

public class PixmapParser {
	/** Decodes the image bytes (PNG, JPEG or BMP) and hands the pixmap on; the receiver disposes it. */
	public static void parse(byte[] data, ArgCallback<Pixmap> callback) throws Exception {
		callback.call(new Pixmap(data, 0, data.length));
	}
}
