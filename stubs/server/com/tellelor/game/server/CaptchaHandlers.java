// Game-server stand-in: captchas (GET_CAPTCHA_IMAGE, a PNG with the code drawn by java.awt), checked once on submit.
package com.tellelor.game.server;

import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class CaptchaHandlers implements Handler {
	private final StandInServer srv;
	/** The codes by captcha id; any connection may submit one (registration fetches it on a socket of its own). */
	public final Map<Long, String> codes = new HashMap<Long, String>();
	private long nextId = 1;

	CaptchaHandlers(StandInServer srv) {
		System.setProperty("java.awt.headless", "true");
		this.srv = srv;
		srv.on(this, "GET_CAPTCHA_IMAGE");
	}

	@Override
	public OutboundMessage handle(Session s, InboundMessage in) throws Exception {
		int w = in.readInt(), h = Math.max(in.readInt(), 24);
		String code = "";
		for (int i = 0; i < 5; i++) code += (char) ('0' + srv.random.nextInt(10));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(srv.random.nextInt(0xFFFFFF)));
			g.drawLine(srv.random.nextInt(w), srv.random.nextInt(h), srv.random.nextInt(w), srv.random.nextInt(h));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h * 2 / 3));
		for (int i = 0; i < code.length(); i++) {
			g.setColor(new Color(srv.random.nextInt(128), srv.random.nextInt(128), srv.random.nextInt(128)));
			g.drawString(code.substring(i, i + 1), w * (2 * i + 1) / 11, h * 3 / 4 + srv.random.nextInt(h / 8 + 1) - h / 16);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		codes.put(nextId, code);
		OutboundMessage r = StandInServer.reply(in);
		r.write(png.toByteArray());
		r.writeLong(nextId++);
		return r;
	}

	/** Checks the answer to a captcha; each captcha is good for one submit. */
	public void check(long id, String text) throws Refusal {
		String code = codes.remove(id);
		if (code == null || !code.equalsIgnoreCase(text.trim())) throw new Refusal(1, "Wrong captcha");
	}
}
