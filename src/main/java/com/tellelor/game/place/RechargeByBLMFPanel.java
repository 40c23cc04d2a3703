/*
 * Runs a two-step, phone-confirmed recharge for a chosen package. submit first requests the
 * player's profile to prefill a phone prompt, then sends step 1 with the package code and phone. A
 * successful reply gives a session id, which RechargeByBLMFDeposit sends back in step 2 with the
 * OTP the player types. PackageItemSession carries the item, phone and session id between the two
 * steps, and the last two getters give the base panel this channel's fixed codes.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class RechargeByBLMFPanel extends AbstractPackageRechargePanel {

	public RechargeByBLMFPanel() throws Exception {
	}

	@Override
	public String getString(String key) {
		return GU.getString("RECHARGE_BY_BL_MF." + key);
	}

	@Override
	public void submit(PackageItem item) throws Exception {
		OutboundMessage writer = new OutboundMessage("PLAYER_PROFILE");
		writer.writeLong(GU.getCPlayer().getId());
		writer.writeByte((byte) -5);
		writer.writeAscii("");
		writer.writeAscii("");
		GU.send(writer, new ResponseProcessor() {
			@Override
			public void process(InboundMessage reader) throws Exception {
				// The first two longs of the profile reply are read and dropped only to move the
				// reader to the phone string, so this read order must match the reply layout.
				reader.readLong();
				reader.readLong();
				final String defaultPhone = reader.readAscii();

				// show prompt -> show deposit
				GU.prompt(getString("ENTER_PHONE_NUMBER"), defaultPhone, false, new ArgCallback<String>() {
					@Override
					public void call(String phone) throws Exception {
						// nvl turns a null prompt result into an empty string so trim cannot fail;
						// a blank entry ends the flow without sending anything.
						String phoneNumber = StringUtil.nvl(phone, "").trim();
						if (phoneNumber == null || phoneNumber.isEmpty()) {
							return;
						}

						// Step 1 carries mode 1, the package code and the trimmed phone; the
						// deposit dialog reuses this command with mode 2 for step 2.
						OutboundMessage writer = new OutboundMessage("RECHARGE_BY_BL_MF");
						writer.writeByte((byte) 1);
						writer.writeAscii(item.code);
						writer.writeAscii(phoneNumber);
						GU.send(writer, new ResponseHandler() {
							@Override
							public boolean handle(InboundMessage reader, boolean success, String message) throws Exception {
								if (success) {
									// The first string of a successful reply is skipped; the
									// second is the session id that step 2 must echo back.
									reader.readAscii();

									String sessionId = reader.readAscii();

									PackageItemSession itemSession = new PackageItemSession();
									itemSession.item = item;
									itemSession.sessionId = sessionId;
									itemSession.phone = phoneNumber;

									GU.showDialog(new RechargeByBLMFDeposit(itemSession));
								}
								return success;
							}
						}, true, true);
					}
				});
			}
		}, true, true);
	}

	/**
	 * OTP dialog for step 2: it shows the phone, amount, promotion and value of the session's
	 * item, and its EXECUTE button calls back into call().
	 */
	class RechargeByBLMFDeposit extends AppDialog implements Callback {
		private PackageItemSession itemSession;
		private VisValidatableTextField otpField = new VisValidatableTextField();
		private FormValidator validator = new FormValidator(null);

		public RechargeByBLMFDeposit(PackageItemSession itemSession) {
			super(GU.getString("RECHARGE_BY_BL_MF.DIALOG_OTP"), false);

			otpField.setMessageText(getString("INPUT_OTP"));

			validator.notEmpty(otpField, GU.getString("REQUIRED"));

			this.itemSession = itemSession;
		}

		@Override
		protected void createUI(Table mainTable) {
			VisTable infoTable = new VisTable();

			VisLabel titleLabel = new VisLabel();
			titleLabel.setText(getString("PHONE") + ": ");
			infoTable.add(titleLabel).expandX().align(Align.right);

			VisLabel valueLabel = new VisLabel();
			valueLabel.setText(String.valueOf(itemSession.phone));
			valueLabel.setColor(new Color(0xFAD700FF));
			infoTable.add(valueLabel).expandX().align(Align.left);

			infoTable.row();

			titleLabel = new VisLabel();
			titleLabel.setText(getString("AMOUNT") + ": ");
			infoTable.add(titleLabel).expandX().align(Align.right);

			valueLabel = new VisLabel();
			valueLabel.setText(String.valueOf(itemSession.item.money) + " " + getString("AMOUNT_UNIT"));
			valueLabel.setColor(new Color(0xFAD700FF));
			infoTable.add(valueLabel).expandX().align(Align.left);

			infoTable.row();

			titleLabel = new VisLabel();
			titleLabel.setText(getString("PROMOTION") + ": ");
			infoTable.add(titleLabel).expandX().align(Align.right);

			valueLabel = new VisLabel();
			// promotion is a fraction scaled to a whole percent and truncated, so 0.255 shows as
			// 25%.
			valueLabel.setText(String.valueOf((int) (itemSession.item.promotion * 100)) + "%");
			valueLabel.setColor(new Color(0xFAD700FF));
			infoTable.add(valueLabel).expandX().align(Align.left);

			infoTable.row();

			titleLabel = new VisLabel();
			titleLabel.setText(getString("VALUE") + ": ");
			infoTable.add(titleLabel).expandX().align(Align.right);

			valueLabel = new VisLabel();
			valueLabel.setText(StringUtil.formatMoney((long) itemSession.item.getRealAmount()) + " " + getString("VALUE_UNIT"));
			valueLabel.setColor(new Color(0xFAD700FF));
			infoTable.add(valueLabel).expandX().align(Align.left);

			infoTable.row();

			mainTable.add(infoTable).width(480).row();

			mainTable.add(otpField).width(480);

			addButton("EXECUTE", 1, this);
		}

		public String getString(String key) {
			return GU.getString("RECHARGE_BY_BL_MF." + key);
		}

		@Override
		public void call() throws Exception {
			cancel();

			// An invalid form returns before the try block, so the finally hide() does not run and
			// the dialog stays up for correction.
			validator.validate();
			if (validator.isFormInvalid()) {
				return;
			}

			try {
				OutboundMessage writer = new OutboundMessage("RECHARGE_BY_BL_MF");
				// Field order is mode 2, package code, typed OTP, then the session id and phone
				// kept from step 1.
				writer.writeByte((byte) 2);
				writer.writeAscii(itemSession.item.code);
				writer.writeAscii(otpField.getText());
				writer.writeAscii(itemSession.sessionId);
				writer.writeAscii(itemSession.phone);
				GU.send(writer, new ResponseProcessor() {
					@Override
					public void process(InboundMessage reader) throws Exception {
						// The reply's long is the credited amount, formatted into $VALUE$ of the
						// success text.
						long money = reader.readLong();

						GU.alert(StringUtil.replaceAll(getString("SUCCESS"), "$VALUE$", StringUtil.formatMoney(money)), 0);
					}
				}, true, true);
			} catch (Exception e) {
				GU.handleException(e);
			} finally {
				// hide() runs once the request has been handed to GU.send, or after an exception
				// from building or sending it has been reported.
				hide();
			}
		}
	}

	@Override
	public String getChannelCode() {
		return "BLMF";
	}

	@Override
	public String getDataCommandCode() {
		return "GET_BL_MF_RECHARGE_DATA";
	}

	/**
	 * Plain holder filled from step 1's item, trimmed phone and returned session id; the OTP
	 * dialog reads it for its labels and for the step-2 request.
	 */
	class PackageItemSession {
		public String sessionId;
		public PackageItem item;
		public String phone;
	}
}
