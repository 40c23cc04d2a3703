/*
 * Dialog that redeems a typed gift code. EXECUTE runs call(), which requires a non-empty field,
 * sends the code and, on reply, shows the credited amount. CANCEL is added with no callback.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class RechargeByGiftCodeDialog extends AppDialog implements Callback {
	private VisValidatableTextField giftCodeField = new VisValidatableTextField();
	private FormValidator validator = new FormValidator(null);

	public RechargeByGiftCodeDialog() {
		super(GU.getString("RECHARGE_BY_GIFT_CODE"), false);

		giftCodeField.setMessageText(GU.getString("RECHARGE_BY_GIFT_CODE.INPUT_GIFT_CODE"));

		validator.notEmpty(giftCodeField, GU.getString("REQUIRED"));
	}

	@Override
	protected void createUI(Table mainTable) {
		mainTable.add(giftCodeField).width(480);

		addButton("EXECUTE", 1, this);
		addButton("CANCEL", 0, null);
	}

	@Override
	public void call() throws Exception {
		cancel();

		validator.validate();
		// A blank field ends call() here without sending anything.
		if (validator.isFormInvalid()) {
			return;
		}

		try {
			OutboundMessage writer = new OutboundMessage("RECHARGE_BY_GIFT_CODE");
			writer.writeAscii(giftCodeField.getText());
			GU.send(writer, new ResponseProcessor() {
				@Override
				public void process(InboundMessage reader) throws Exception {
					// The reply's single long is the credited amount, formatted into $VALUE$.
					long money = reader.readLong();

					String message = GU.getString("RECHARGE_BY_GIFT_CODE.SUCCESS");
					// giftCodeField is read again when the reply arrives, so the message shows the
					// field's text at that moment, not necessarily the text that was sent.
					message = StringUtil.replaceAll(message, "$GIFT_CODE$", giftCodeField.getText());
					message = StringUtil.replaceAll(message, "$VALUE$", StringUtil.formatMoney(money));
					GU.alert(message, 0);
				}
			}, true, true);
		} catch (Exception e) {
			GU.handleException(e);
		}
	}
}
