/*
 * Captcha input row made of a required text field, the challenge image and a refresh button. When
 * the table gets a stage, it requests an image sized to the image cell through the shared
 * web-socket client. It then decodes the returned bytes into a texture and keeps the id sent with
 * the image, which callers read through getClientId together with getText. Removing the table from
 * the stage disposes the texture and calls the closeWebSocket hook.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.PixmapParser;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class CaptchaTable extends VisTable {

	private Texture captchaTexture;
	/**
	 * Id from the most recent captcha reply, 0 before any reply arrives.
	 */
	private long clientId;
	private VisImage captchaImage = new VisImage(GU.getDrawable("white"));
	private VisValidatableTextField captchaField = new VisValidatableTextField("");
	private int captchaImageWidth = 200;
	/**
	 * Measured from the laid-out image cell after the first pack rather than set directly; it is
	 * sent to the server as the requested image height.
	 */
	private int captchaImageHeight;

	public CaptchaTable(FormValidator formValidator) {
		captchaField.setMessageText(GU.getString("CAPTCHA"));
		formValidator.notEmpty(captchaField, GU.getString("REQUIRED"));

		defaults().space(8);		
		add(captchaField).minWidth(captchaImageWidth).growX();
		add(captchaImage).width(captchaImageWidth).fillY();
		// pack must run before the height is read, otherwise the image has no laid-out size yet.
		pack();
		captchaImageHeight = (int) captchaImage.getHeight();
		add(UI.createImageButton("ic_refresh", new Callback() {
			public void call() {
				updateCaptcha();
			}
		}));
	}

	public void updateCaptcha() {
		try {
			// Returns while detached so no request goes out for a table that is not shown;
			// setStage calls this again once a stage is set.
			if (getStage() == null) {
				return;
			}
			// Clears the previous answer and shows a blank white image until the new one arrives.
			captchaField.setText("");
			captchaImage.setDrawable(GU.getDrawable("white"));
			openWebSocket(new ArgCallback<AbstractWebSocketClient>() {
				public void call(AbstractWebSocketClient client) throws Exception {
					OutboundMessage om = new OutboundMessage("GET_CAPTCHA_IMAGE");
					// Request carries width then height as ints. The reply is read as a byte array
					// followed by a long, so both orders must match the server.
					om.writeInt(captchaImageWidth);
					om.writeInt(captchaImageHeight);
					client.send(om, new ResponseProcessor() {
						public void process(InboundMessage im) throws Exception {
							byte[] bytes = im.readBytes();
							clientId = im.readLong();
							if (captchaTexture != null) {
								captchaTexture.dispose();
							}
							PixmapParser.parse(bytes, new ArgCallback<Pixmap>() {
								public void call(Pixmap pixmap) {
									// The texture is only built if the table is still on a stage,
									// since it may be removed while the reply is pending. The
									// pixmap is freed in both cases.
									if (getStage() != null) {
										captchaTexture = new Texture(pixmap);
										captchaTexture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
										captchaImage.setDrawable(new TextureRegionDrawable(new TextureRegion(captchaTexture)));
									}
									pixmap.dispose();
								}
							});
							// Hook called after each reply; closeWebSocket is empty here, as is
							// the pairing of openWebSocket with getWebSocket, so subclasses can
							// override the trio.
							closeWebSocket();
						}

					}, true, false);
				}
			});
		} catch (Exception e) {
			GU.handleException(e);
		}
	}

	public void setStage(Stage stage) {
		super.setStage(stage);
		// A null stage means removal, so the texture is freed and the socket hook closed. Every
		// attach to a stage fetches a fresh captcha.
		if (stage == null) {
			if (captchaTexture != null) {
				captchaTexture.dispose();
			}
			closeWebSocket();
		} else {
			updateCaptcha();
		}
	}

	public String getText() {
		return captchaField.getText();
	}

	public VisValidatableTextField getCaptchaField() {
		return captchaField;
	}

	public void openWebSocket(ArgCallback<AbstractWebSocketClient> callback) throws Exception {
		// Passes the shared client to the callback directly and synchronously.
		callback.call(getWebSocket());
	}

	public AbstractWebSocketClient getWebSocket() {
		return GU.getWebSocketClient();
	}

	public long getClientId() {
		return clientId;
	}

	public void closeWebSocket() {

	}
}
