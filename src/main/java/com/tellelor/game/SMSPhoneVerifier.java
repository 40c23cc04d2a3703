/*
 * Runs a two-step SMS phone verification inside a dialog. verify stores the number, whether it was
 * supplied, and the callback, then shows the dialog. The dialog's createUI reserves one 480x360
 * cell and fills it with the phone step. Sending the REQUEST message yields a time and salt, kept
 * in the outer fields, and swaps the cell to the OTP step. The VERIFY message sends the typed code
 * with that time and salt. The returned token goes to the callback prefixed "SMS|" before the
 * dialog hides.
 */
package com.tellelor.game;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class SMSPhoneVerifier implements PhoneVerifier {
	
    private ArgCallback<String> callback;
    private String phoneNumber;
    private boolean phoneNumberFixed;
    private int otpSalt;
    private long otpTime;
    
	@Override
	public void verify(String message, String phoneNumber, ArgCallback<String> callback) {
        this.phoneNumber = phoneNumber;
        // A non-empty number hides the phone field and skips its validation.
        this.phoneNumberFixed = phoneNumber != null && !phoneNumber.isEmpty();
		this.callback = callback;
		GU.showDialog(new PhoneVerifierDialog());
	}
	
	private class PhoneVerifierDialog extends AppDialog {

		private Cell mainCell;
		
		public PhoneVerifierDialog() {
			super(GU.getString("SMS_PHONE_VERIFY"), false);
		}

		@Override
		protected void createUI(Table menu) {
			// Each step replaces this cell's actor, so the dialog keeps one fixed-size slot.
			mainCell = menu.add().size(480, 360);
			promptPhoneNumber();
		}
		
		private void promptOTP() {
			FormValidator validator = new FormValidator(null);
			VisValidatableTextField otpField = new VisValidatableTextField("", "otp");
			otpField.setMessageText(GU.getString("SMS_PHONE_VERIFY.ENTER_OTP"));
			validator.notEmpty(otpField, GU.getString("REQUIRED"));
			// The code must be non-empty and an integer before it is sent.
			validator.integerNumber(otpField, GU.getString("NUMBER_ONLY"));
			VisTextButton verifyButton = UI.createTextButton(GU.getString("SMS_PHONE_VERIFY.VERIFY"), "btn_yellow", new Callback() {
				@Override
				public void call() throws Exception {
					validator.validate();
					if (validator.isFormInvalid())
						return;
					
					// Written as code, time, salt; the time and salt are the values read from the
					// REQUEST response.
					OutboundMessage request = new OutboundMessage("SMS_PHONE_VERIFY.VERIFY");
					request.writeAscii(otpField.getText());
					request.writeLong(otpTime);
					request.writeInt(otpSalt);
					
					GU.send(request, new ResponseProcessor() {
						@Override
						public void process(InboundMessage response) throws Exception {
							String otpToken = response.readAscii();
							// The callback gets "SMS|" plus the token, then the dialog closes.
							callback.call("SMS|" + otpToken);
							hide();
						}
					}, false, true);
				}
			});
			Table verifyUI = new Table().pad(16);
			verifyUI.defaults().space(16);
			{
				String guideOtp = GU.getString("SMS_PHONE_VERIFY.GUIDE_OTP");
				VisLabel guideOtpLabel = new VisLabel(guideOtp, "m-medium");
				guideOtpLabel.setWrap(true);
				guideOtpLabel.setAlignment(Align.center);
				verifyUI.add(guideOtpLabel).growX().row();
				
				verifyUI.add(otpField).growX().row();
				
				verifyUI.add(verifyButton).pad(-5).growX().row();
			}
			
			mainCell.setActor(verifyUI);
		}
		
		private void promptPhoneNumber() {
			FormValidator validator = new FormValidator(null);
			VisValidatableTextField phoneField = new VisValidatableTextField();
			phoneField.setMessageText(GU.getString("SMS_PHONE_VERIFY.ENTER_PHONE"));
			validator.notEmpty(phoneField, GU.getString("REQUIRED"));
			VisTextButton sendSmsButton = UI.createTextButton(GU.getString("SMS_PHONE_VERIFY.SEND_SMS"), "btn_yellow", new Callback() {
				@Override
				public void call() throws Exception {
					// With a fixed number the field is never shown, so the stored number is sent
					// unvalidated.
					if (!phoneNumberFixed) {
						validator.validate();
						if (validator.isFormInvalid())
							return;
						phoneNumber = phoneField.getText();						
					}
					OutboundMessage request = new OutboundMessage("SMS_PHONE_VERIFY.REQUEST");
					request.writeAscii(phoneNumber);
					GU.send(request, new ResponseProcessor() {
						@Override
						public void process(InboundMessage response) throws Exception {
							// Read as a long then an int, in the order the reply carries them;
							// they are echoed back when verifying.
							otpTime = response.readLong();
							otpSalt = response.readInt();
							// Replaces the phone step in the shared cell.
							promptOTP();
						}
					}, false, 30f);
				}
			});
			Table verifyUI = new Table().pad(16);
			verifyUI.defaults().space(16);
			{
				// The placeholder in the localized guide is swapped for the masked number.
				String guide, fixedPhoneGuide = "$fixedPhoneNumber$";
				if (phoneNumberFixed) {
					guide = GU.getString("SMS_PHONE_VERIFY.GUIDE_PHONE_FIXED");
					// mask all but the last four digits
					String starredPhoneNumber;
					// Only the last four digits stay visible: "5551234567" (10 chars) gives six
					// stars plus "4567"; numbers of four or fewer characters are shown unmasked.
					if (phoneNumber.length() > 4) {
						starredPhoneNumber = "";
						for (int i = 0, s = phoneNumber.length() - 4; i < s; i ++)
							starredPhoneNumber += "*";
						starredPhoneNumber += phoneNumber.substring(phoneNumber.length() - 4);
					}
					else
						starredPhoneNumber = phoneNumber;
					guide = StringUtil.replaceAll(guide, fixedPhoneGuide, starredPhoneNumber);
				}
				else
					guide = GU.getString("SMS_PHONE_VERIFY.GUIDE_PHONE_REQUIRED");
				
				// The fixed-number guide uses the "m-large" style, the entry guide "m-medium".
				VisLabel guidePhoneLabel = new VisLabel(guide, "m-" + (phoneNumberFixed ? "large" : "medium"));
				guidePhoneLabel.setWrap(true);
				guidePhoneLabel.setAlignment(Align.center);
				verifyUI.add(guidePhoneLabel).growX().row();
				
				// The input field appears only when the user must type the number.
				if (!phoneNumberFixed)
					verifyUI.add(phoneField).growX().row();
				
				String guideSendSms = GU.getString("SMS_PHONE_VERIFY.GUIDE_SEND_SMS");
				VisLabel guideSendSmsLabel = new VisLabel(guideSendSms, "m-medium");
				guideSendSmsLabel.setWrap(true);
				guideSendSmsLabel.setAlignment(Align.center);
				verifyUI.add(guideSendSmsLabel).growX().row();
				
				verifyUI.add(sendSmsButton).pad(-5).growX().row();
			}
			
			mainCell.setActor(verifyUI);
		}
	}

}
