// Game-server stand-in: the HTTP pages — status, quick messages, black-listed words, app data, head lines, locales and images.
package com.tellelor.game.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebPages implements HttpHandler {
	static final String QUICK_MESSAGES = "Hello everyone!\nGood luck!\nWell played!\nHurry up, please!\nSee you later!";
	static final String BLACK_LISTED_WORDS = "damn\nidiot\nstupid";
	static final String HEAD_LINES = "1.content=Welcome to the game!\n1.url=vh://showEvent\n"
			+ "2.content=The richest players of the week\n2.url=vh://showTopPlayer\n"
			+ "3.content=The Vegas slot's jackpot keeps growing\n3.url=vh://showVegasSlot\n";
	static final Pattern AVATAR = Pattern.compile("/com/tellelor/game/images/avatar/builtin(\\d+)\\.png");
	static final Pattern BANNER = Pattern.compile("/com/tellelor/game/images/banner/(\\w+)\\.png");
	static final Pattern LOCALE = Pattern.compile("/locales/(\\w+)\\.txt");

	private final StandInServer srv;

	WebPages(StandInServer srv) {
		this.srv = srv;
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher m;
			byte[] body = null;
			String type = "text/plain; charset=UTF-8";
			if (path.equals("/status.jsp")) {
				body = text("ALIVE");
			} else if (path.equals("/list_quick_messages.jsp")) {
				body = text(QUICK_MESSAGES);
			} else if (path.equals("/list_black_listed_words.jsp")) {
				body = text(BLACK_LISTED_WORDS);
			} else if (path.equals("/get_app_data.jsp")) {
				body = text("HotLine=012 345 678\nFanPage=https://example.com/fanpage\nFanPageDeepLink=https://example.com/fanpage\n"
						+ "LinkIos=https://example.com/ios\nLinkAndroid=https://example.com/android\nLinkDesktop=" + srv.getHttpUrl() + "/desktop\n"
						+ "Policy=Play fair; chips have no cash value.\nAllowAnonymousPlay=true\nPhoneVerificationRequired=false\n");
			} else if (path.equals("/list_head_lines.jsp")) {
				body = text(HEAD_LINES);
			} else if ((m = LOCALE.matcher(path)).matches()) {
				InputStream in = getClass().getClassLoader().getResourceAsStream("locales/" + m.group(1) + ".txt");
				if (in != null) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
					in.close();
					body = out.toByteArray();
				}
			} else if ((m = AVATAR.matcher(path)).matches()) {
				body = png(96, 96, Integer.parseInt(m.group(1)) * 0.13f, true);
				type = "image/png";
			} else if ((m = BANNER.matcher(path)).matches()) {
				body = png(260, 434, m.group(1).hashCode() * 0.01f, false);
				type = "image/png";
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().set("Content-Type", type);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	static byte[] text(String s) throws Exception {
		return s.getBytes("UTF-8");
	}

	/** A plain image in the hue given: an avatar (a light head and shoulders) or a banner (shaded top to bottom). */
	static byte[] png(int w, int h, float hue, boolean avatar) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float dx = x - w / 2f, head = y - h * 0.4f, body = y - h;
				boolean light = avatar && (dx * dx + head * head < w * w / 25f || dx * dx + body * body < w * w / 6f);
				img.setRGB(x, y, Color.HSBtoRGB(hue, light ? 0.15f : 0.6f, avatar ? (light ? 1f : 0.7f) : 1f - 0.6f * y / h));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
