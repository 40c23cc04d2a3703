/*
 * Builds the top bar of the place screen in one of two forms, chosen once in the constructor by
 * whether the app is logged in anonymously. The anonymous form is a login strip with saved
 * credentials, remember-me, Facebook, register and lost-password buttons. The other form is a
 * player strip with id, avatar, name, chip balance, shop and top-player/event shortcuts. Both
 * forms end with a headline actor added outside the table layout. layoutUI must run after
 * construction to size and place the bar and that headline, and pushHeadLine forwards lines to it.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.dic.DicNode;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.LoginCallback;
import com.tellelor.game.callback.RegisterCallback;
import com.tellelor.game.callback.ResetPasswordCallback;
import com.tellelor.game.callback.ShowEventCallback;
import com.tellelor.game.callback.ShowMarketCallback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.callback.ShowTopPlayerCallback;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class PlaceHeader extends VisTable {
	private HeadLineImpl headline;
	
	public PlaceHeader() {
		// The branch is evaluated only here, so a change of login state needs a new header to
		// switch forms.
		if(((App)GU.getApp()).isLoggedInAnonymous()) {
			this.top().pad(8).defaults().space(8);
			
			Label.LabelStyle style = new Label.LabelStyle();
			style.font = GU.getFont("small");
			style.fontColor = new Color(0xf4ddc3ff);
			
			String loginName = "";
			String password = "";
			// Credentials come from the "login" preferences, stored encrypted and decrypted
			// through GU.getCrypto. A missing key leaves the field empty. An exception from either
			// decryption is swallowed and leaves loginName empty, because it is assigned only
			// after both reads; password keeps whatever was decrypted before the failure.
			Preferences prefs = Gdx.app.getPreferences("login");
			try {
				String encNickName = "";
				if(prefs.contains("nickName")) {
					encNickName = prefs.getString("nickName");
					encNickName = GU.getCrypto().decrypt(encNickName);
				}
				if(prefs.contains("password")) {
					password = GU.getCrypto().decrypt(prefs.getString("password"));
				}
				
				loginName = encNickName;
			}
			catch (Exception e) {
			}
			// Created with no button to disable, the validator checks only the login name for
			// emptiness; the password is a plain VisTextField and is not validated.
			final FormValidator validator = new FormValidator(null);
			// Remember-me defaults to checked when no value has been saved.
			boolean rememberMe = (prefs.getBoolean("rememberMe", true));
			final VisValidatableTextField  loginNameField = new VisValidatableTextField(loginName);
			loginNameField.setMessageText(GU.getString("LOGIN_NAME"));
			validator.notEmpty(loginNameField, GU.getString("REQUIRED"));
			
			final VisTextField passwordField = new VisTextField(password);
			passwordField.setMessageText(GU.getString("PASSWORD"));
			passwordField.setPasswordCharacter('*');
			passwordField.setPasswordMode(true);
			
			VisImageButton.VisImageButtonStyle checkStyle = new VisImageButton.VisImageButtonStyle();
			checkStyle.up = GU.getDrawable("vis-check");
			checkStyle.imageChecked = GU.getDrawable("vis-check-tick");
			final VisImageButton rememberMeCheck = new VisImageButton(checkStyle);
			rememberMeCheck.setChecked(rememberMe);
			
			// login by facebook
			VisImageButton facebookButton = UI.createImageButton("login_facebook", new Callback() {
				@Override
				public void call() {
					GU.getApp().loginByFacebook(null);
				}
			});
			// The Facebook button carries a wrapped caption above a gold bonus icon in a nested
			// table; the negative bottom pad shrinks the height the row reserves for this cell.
			VisTable fbTextTable = new VisTable();
			VisLabel fbText = new VisLabel(GU.getString("LOGIN_BY_FACEBOOK"), "small");
			fbText.setAlignment(Align.center);
			fbText.setWrap(true);
			fbTextTable.add(fbText).padBottom(-4).fill().row();
			fbTextTable.add(new VisImage("ic_bonus_gold"));
			facebookButton.add(fbTextTable);
			this.add(facebookButton).padBottom(-24);
			
			// Both text fields split the leftover width equally through growX and uniformX.
			this.add(loginNameField).height(56).growX().uniformX();
			this.add(passwordField).height(56).growX().uniformX();
			this.add(rememberMeCheck);
			this.add(UI.createTextButton(GU.getString("LOGIN"), "btn_yellow", new Callback() {
				@Override
				public void call() throws Exception {
					// validate() must run before isFormInvalid so the check reflects the current
					// text; with an empty login name the click does nothing and no LoginCallback
					// is made.
					validator.validate();
					if(validator.isFormInvalid()) return;
					
					// Field values are read at click time, so edits made after construction are
					// the ones sent.
					new LoginCallback(
						loginNameField.getText(),
						passwordField.getText(),
						rememberMeCheck.isChecked()
					).call();
				}
			})).pad(-4).height(64);
			this.add(UI.createTextButton(GU.getString("REGISTER"), "btn_green", new RegisterCallback())).pad(-4).height(64);
			
			// Lost-password passes whatever is typed in the login name field at click time, which
			// may be empty because this path does not run the validator.
			VisImageButton lostPasswordButton = UI.createImageButton("ic_lock", new Callback() {
				@Override
				public void call() throws Exception {
					new ResetPasswordCallback(loginNameField.getText()).call();
				}
			});
			VisLabel lostPasswordText = new VisLabel(GU.getString("LOST_PASSWORD"), "small");
			lostPasswordText.setAlignment(Align.center);
			lostPasswordText.setWrap(true);
			// row() moves the caption onto a new line under the lock icon inside the button.
			lostPasswordButton.row();
			lostPasswordButton.add(lostPasswordText).width(96).padTop(-6);
			this.add(lostPasswordButton).padBottom(-36);
		}
		else {
			this.background("bg_header");
			
			CPlayer cplayer = GU.getCPlayer();
			{
				// The actor names set here and below (cplayerAvatar, cplayerFullName,
				// cplayerChipBalance) let these widgets be located by name after construction.
				Button avatar = GU.createAvatarButton(cplayer.getAvatarId(), "btn_player96");
				GU.addClickCallback(avatar, new ShowProfileCallback(cplayer.getId(), null));
				avatar.setName("cplayerAvatar");
				
				String fullName = cplayer.getFullName();
				// Names over 12 characters keep their first 10 plus "...", so a 15-character name
				// shows as 13 characters.
				if(fullName.length() > 12) {
					fullName = fullName.substring(0, 10) + "...";
				}
				VisLabel fullnameLabel = new VisLabel(fullName);
				fullnameLabel.setName("cplayerFullName");
				VisTextButton balance = UI.createTextButton(StringUtil.formatLongMoney(cplayer.getChipBalance()), "btn_balance_0", new ShowRechargeCallback(null));
				balance.setName("cplayerChipBalance");
				
				Table containerName = new Table();
				containerName.add(fullnameLabel).growX().height(28).row();
				containerName.add(balance).colspan(2).growX();
				
				Table containerUser = new Table();
				containerUser.add(avatar).size(64, 64);
				containerUser.add(containerName).padLeft(8).padTop(4).width(228);
				
				Table containerTag = new Table();
				containerTag.add(createTaggedButton("TOP_PLAYER", "ic_rank", new ShowTopPlayerCallback()))
					.expandX();
				containerTag.add(new VisImage(GU.getDrawable("light_slash")))
					.padRight(12);
				containerTag.add(createTaggedButton("EVENT", "ic_event", new ShowEventCallback(null, null)))
					.expandX();
				
				// A horizontal pad of 72 on each side insets the row inside the 1060-wide bar that
				// layoutUI sets.
				this.pad(0, 72, 0, 72);
				
				Table idCell = new Table();
				idCell.add(new VisLabel(GU.getString("CPLAYER_PROFILE.ID"), "small", new Color(0x3ef598ff))).height(24).row();
				idCell.add(new VisLabel(String.valueOf(cplayer.getId()), "small", new Color(0x3ef598ff))).height(28);
				this.add(idCell).width(64).padBottom(25);
				
				// Flipped vertically around its center, this slash mirrors the unflipped one
				// between the top-player and event buttons; its cell width is pinned to the
				// drawable's minimum width.
				VisImage slash = new VisImage(GU.getDrawable("light_slash"));
				slash.setOrigin(Align.center);
				slash.setScaleY(-1);
				this.add(slash).width(slash.getDrawable().getMinWidth()).padRight(12).padBottom(25);
				
				this.add(containerUser).padBottom(28);
				DicNode marketConfig = GU.getApp().marketConfig.getChild("Children");
				// The shop button opens recharge directly only when the market config's Children
				// node exists and holds exactly one child, named RECHARGE; otherwise, including
				// when the node is missing, it opens the market.
				boolean hasRechargeConfigOnly = (marketConfig != null && marketConfig.getChildList().size() == 1 && marketConfig.getChild("RECHARGE") != null);
				this.add(UI.createImageButton("btn_shop", hasRechargeConfigOnly ? new ShowRechargeCallback(null) : new ShowMarketCallback(null))).top();
				this.add(containerTag).padBottom(25).growX();
			}
		}
		
		// The headline is added as a plain child rather than a table cell, so the table layout
		// ignores it and layoutUI places it by hand.
		this.headline = new HeadLineImpl("*,Lobby");
		this.addActor(headline);
	}
	
	/**
	 * Sizes the bar to 1060 by 106 and anchors its top-center at the client's horizontal middle
	 * and top edge; the headline spans the full width at 36 high from y -23, so it straddles the
	 * bar's bottom edge.
	 */
	public void layoutUI() {
		this.setSize(1060, 106);
		this.setPosition(GU.clientHW(), GU.clientHeight(), Align.top);
		
		this.headline.setSize(this.getWidth(), 36);
		this.headline.setPosition(0, -23);
	}
	
	/**
	 * Stacks an icon over a small white caption inside one image button; the image cell grows
	 * across the button, whose width is the icon's minimum width and whose height is 80.
	 */
	private static Button createTaggedButton(String key, String imageName, Callback callback) {
		VisImageButton button = UI.createImageButton(imageName, callback);
		
		button.getImageCell().growX();
		VisLabel label = new VisLabel(GU.getString(key), "small", new Color(0xffffffff));
		button.setSize(button.getStyle().imageUp.getMinWidth(), 80);
		button.row();
		button.add(label).height(20).padBottom(4).padTop(4);
		
		return button;
	}
	
	public void pushHeadLine(String text, String url) {
		// The call is ignored silently when no headline exists.
		if(this.headline != null) {
			this.headline.pushLine(text, url);
		}
	}
}
