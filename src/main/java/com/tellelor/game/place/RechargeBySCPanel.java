/*
 * Builds the card recharge form and sends card recharges. The constructor requests the exchange
 * rates and card type definitions, fills the card type box from them, and swaps the right-hand
 * placeholder for an ExchangeRateTable once the reply arrives. On submit, call() binds the
 * selected type's PIN and serial length rules through changeCardType. It then validates PIN,
 * serial and captcha through one shared FormValidator and sends the card data with the captcha
 * answer and its client id. cardTypeDefinitions is the list that the reply parser fills and that
 * getCardItems and changeCardType read.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.CaptchaTable;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.LinkedList;
import java.util.List;

public class RechargeBySCPanel extends VisTable implements Callback {
	private VisValidatableTextField cardPinInput = new VisValidatableTextField("");
	private VisValidatableTextField cardSerialInput = new VisValidatableTextField("");

	/**
	 * One validator is shared by the card fields and the CaptchaTable, so validate() in call()
	 * checks all of them at once.
	 */
	private FormValidator validator = new FormValidator(null);

	private VisSelectBox<SelectBoxItem<String>> cardTypeInput = new VisSelectBox<SelectBoxItem<String>>();

	/**
	 * Filled only by the constructor's reply parser, in reply order; the box items are built from
	 * it in the same order.
	 */
	private List<CardTypeDefinition> cardTypeDefinitions = new LinkedList<CardTypeDefinition>();

	private CaptchaTable captchaTable = new CaptchaTable(validator);

	/**
	 * Set by changeCardType when the selected code matches a definition; null until then.
	 */
	private CardTypeDefinition selectedCardType;
	private ExchangeRateTable exchangeRateTable;

	private Table rightTable = new Table();

	public RechargeBySCPanel() throws Exception {
		OutboundMessage writer = new OutboundMessage("GET_SC_RECHARGE_DATA");
		writer.writeAscii(GU.getProvider());
		writer.writeByte((byte) 0);
		GU.send(writer, new ResponseProcessor() {
			@Override
			public void process(InboundMessage reader) throws Exception {
				List<ExchangeRate> exchangeRates = new LinkedList<ExchangeRate>();
				// The reply is read strictly in order: a byte count of rate rows of three ints
				// each, then a byte count of card types. Each type has its code, name, four length
				// bytes, a serial flag and a byte-counted list of longs.
				int exchangeRateCount = reader.readByte();
				for (int i = 0; i < exchangeRateCount; i++) {
					ExchangeRate exchangeRate = new ExchangeRate();
					exchangeRate.denomination = reader.readInt();
					exchangeRate.amount = reader.readInt();
					exchangeRate.promotion = reader.readInt();
					exchangeRates.add(exchangeRate);
				}

				// read card type definitions
				int cardTypeDefinitionCount = reader.readByte();
				for (int i = 0; i < cardTypeDefinitionCount; i++) {
					CardTypeDefinition ctd = new CardTypeDefinition();
					ctd.cardTypeCode = reader.readAscii();
					ctd.cardTypeName = reader.readString();
					ctd.minPinLength = reader.readByte();
					ctd.maxPinLength = reader.readByte();
					ctd.minSerialLength = reader.readByte();
					ctd.maxSerialLength = reader.readByte();
					// Only a flag byte of exactly 1 marks the serial as required; any other value
					// leaves it optional.
					ctd.serialRequired = reader.readByte() == 1;
					int cardValueCount = reader.readByte();
					long[] cardValues = new long[cardValueCount];
					for (int j = 0; j < cardValueCount; j++) {
						cardValues[j] = reader.readLong();
					}
					ctd.cardValues = cardValues;
					cardTypeDefinitions.add(ctd);
				}

				cardTypeInput.setItems(getCardItems());
				// The first type is selected only when at least one arrived; with none, the box
				// stays empty and call() stops before sending because selectedCardType stays null.
				if (cardTypeDefinitions.size() > 0) {
					cardTypeInput.setSelectedIndex(0);
				}

				exchangeRateTable = new ExchangeRateTable(exchangeRates);

				// clear() drops the empty 420-wide placeholder added below, so the rate table
				// takes its place.
				rightTable.clear();
				rightTable.add(exchangeRateTable.create()).width(420).row();
			}
		}, true, true);

		cardPinInput.setAlignment(Align.left);
		cardSerialInput.setAlignment(Align.left);
		captchaTable.getCaptchaField().setAlignment(Align.left);

		Table table = new VisTable();

		table.defaults().space(16);

		addInputControl(table, "CARD_TYPE", cardTypeInput).row();
		addInputControl(table, "CARD_PIN", cardPinInput).row();
		addInputControl(table, "CARD_SERIAL", cardSerialInput).row();
		addInputControl(table, "CAPTCHA", captchaTable).row();

		Table buttonTable = new VisTable();
		// The submit button calls back into this panel's call().
		buttonTable.add(UI.createTextButton(getString("SUBMIT").toUpperCase(), "btn_yellow", this)).size(168, 66);
		table.add(buttonTable);

		rightTable.defaults().space(16);
		// Placeholder that holds the right column's width until the rate table replaces it.
		rightTable.add(new VisTable()).width(420).row();

		defaults().space(32);

		add(table).top();
		add(rightTable).top();
	}

	public Array<SelectBoxItem<String>> getCardItems() {
		Array<SelectBoxItem<String>> items = new Array<SelectBoxItem<String>>();
		for (CardTypeDefinition ctd : cardTypeDefinitions) {
			// Each item shows the upper-cased name and carries the type code as its value, which
			// changeCardType matches against.
			items.add(new SelectBoxItem<String>(ctd.cardTypeName.toUpperCase(), ctd.cardTypeCode));
		}
		return items;
	}

	private Cell<Actor> addInputControl(Table table, String key, Actor field) {
		String text = getString(key);
		// Only text fields get the localized hint; other actors such as the CaptchaTable are added
		// as they are. The returned cell lets callers chain row().
		if (field instanceof VisTextField) {
			((VisTextField) field).setMessageText(text);
		}
		return table.add(field).growX();
	}

	private String getString(String key) {
		return GU.getString("RECHARGE_BY_SC." + key);
	}

	/**
	 * Binds the PIN rules, and the serial rules when the type requires a serial, to the selected
	 * type's length limits and stores that type in selectedCardType. The field validators are
	 * cleared first so rules from an earlier type are dropped. If no definition matches,
	 * selectedCardType keeps its previous value.
	 */
	private void changeCardType() {
		if (cardTypeInput.getSelected() == null) {
			return;
		}

		String selectedCardTypeCode = cardTypeInput.getSelected().getValue();
		if (selectedCardTypeCode == null || selectedCardTypeCode.isEmpty()) {
			return;
		}

		cardPinInput.getValidators().clear();
		cardSerialInput.getValidators().clear();

		for (CardTypeDefinition ctd : cardTypeDefinitions) {
			if (ctd.cardTypeCode.equals(selectedCardTypeCode)) {
				selectedCardType = ctd;
				validator.notEmpty(cardPinInput, GU.getString("REQUIRED"));
				if (ctd.serialRequired) {
					validator.notEmpty(cardSerialInput, GU.getString("REQUIRED"));
				}

				String minmaxMsg = GU.getString("LENGTH_VIOLATED");
				minmaxMsg = StringUtil.replaceAll(minmaxMsg, "<%p0>", String.valueOf(ctd.minPinLength));
				minmaxMsg = StringUtil.replaceAll(minmaxMsg, "<%p1>", String.valueOf(ctd.maxPinLength));

				validator.length(cardPinInput, ctd.minPinLength, ctd.maxPinLength, minmaxMsg);

				minmaxMsg = GU.getString("LENGTH_VIOLATED");
				minmaxMsg = StringUtil.replaceAll(minmaxMsg, "<%p0>", String.valueOf(ctd.minSerialLength));
				minmaxMsg = StringUtil.replaceAll(minmaxMsg, "<%p1>", String.valueOf(ctd.maxSerialLength));

				if (ctd.serialRequired) {
					validator.length(cardSerialInput, ctd.minSerialLength, ctd.maxSerialLength, minmaxMsg);
				}
				break;
			}
		}
	}

	@Override
	public void call() throws Exception {
		// The selected type is resolved before validation, so its rules are the ones checked, and
		// the request uses that definition's code.
		changeCardType();

		validator.validate();
		if (validator.isFormInvalid()) {
			return;
		}

		// Null here means no definition has matched a selected code, so nothing is sent.
		if (selectedCardType == null) {
			return;
		}

		String cardTypeCode = cardTypeInput.getSelected().getValue();
		if (cardTypeCode == null || cardTypeCode.isEmpty()) {
			return;
		}

		OutboundMessage writer = new OutboundMessage("RECHARGE_BY_SC");
		writer.writeAscii(selectedCardType.cardTypeCode);
		writer.writeAscii(cardPinInput.getText());
		writer.writeAscii(cardSerialInput.getText());
		writer.writeAscii(captchaTable.getText());
		writer.writeLong(captchaTable.getClientId());
		writer.writeLong(-1);
		GU.send(writer, new ResponseHandler() {
			@Override
			public boolean handle(InboundMessage reader, boolean success, String message) throws Exception {
				// The captcha is refreshed on both success and failure, before the success check.
				captchaTable.updateCaptcha();

				if (success) {
					// Inputs are cleared only after success, so a failed attempt keeps what was
					// typed.
					cardPinInput.setText("");
					cardSerialInput.setText("");

					long money = reader.readLong();

					// A non-positive amount picks the waiting text instead of the success text;
					// for example, 0 gives the waiting message with $VALUE$ set to the formatted
					// 0.
					message = money <= 0 ? getString("WAITING_FOR_PROGRESSING") : getString("SUCCESS");
					message = StringUtil.replaceAll(message, "$VALUE$", StringUtil.formatMoney(money));
					GU.alert(message, 0);
				}
				return success;
			}
		}, true, true);
	}

	/**
	 * One card type as read from the reply. The length limits arrive as bytes and are passed to
	 * the validator's length rule, and the serial limits apply only when serialRequired is set.
	 */
	static class CardTypeDefinition {
		public String cardTypeCode;
		public String cardTypeName;
		public long[] cardValues;
		public byte minPinLength;
		public byte maxPinLength;
		public byte minSerialLength;
		public byte maxSerialLength;
		public boolean serialRequired;
	}

	static class ExchangeRate {
		public int denomination;
		public int amount;
		public int promotion;

		/**
		 * Adds the promotion percent to amount and truncates the add-on: amount 10000 with
		 * promotion 20 gives 10000 + (int)(10000 * 0.2f) = 12000.
		 */
		public int getAmountWithPromotion() {
			int addOn = (int) (amount * (promotion / 100f));
			return amount + addOn;
		}
	}

	/**
	 * Renders the rates as a three-column table: denomination, promotion percent, and a combined
	 * cell with the base amount, a bar and the promoted amount.
	 */
	class ExchangeRateTable extends VisTable {
		private final List<ExchangeRate> exchangeRates;

		public ExchangeRateTable(List<ExchangeRate> exchangeRates) {
			this.exchangeRates = exchangeRates;
		}

		public Table create() {
			Table table = new Table();

			addHeaderCell(table, getString("DENOMINATION").toUpperCase());
			addHeaderCell(table, getString("DISCOUNT").toUpperCase());
			addHeaderCell(table, getString("TOTAL_AMOUNT").toUpperCase());

			int count = 0;
			for (ExchangeRate exchangeRate : exchangeRates) {
				table.row();

				// Rows alternate backgrounds starting with the even style: the first row (count 0)
				// is even, the second odd.
				String rowStyle = (count % 2) == 0 ? "table_row_even" : "table_row_odd";
				addDataCell(table, StringUtil.formatMoney(exchangeRate.denomination), rowStyle);
				addDataCell(table, StringUtil.formatMoney(exchangeRate.promotion) + "%", rowStyle);

				VisLabel firstAmountLabel = new VisLabel(" " + StringUtil.formatShortMoney(exchangeRate.amount) + " ", "medium");
				firstAmountLabel.setAlignment(Align.center);
				firstAmountLabel.setColor(Color.WHITE);
				// The first amount label gets its own style with the white drawable behind it and
				// the small font, replacing the style given at construction.
				Label.LabelStyle style = new Label.LabelStyle();
				style.background = GU.getDrawable("white");
				style.font = GU.getFont("small");
				firstAmountLabel.setStyle(style);
				VisLabel separatorLabel = new VisLabel("|", "medium");
				separatorLabel.setAlignment(Align.center);
				// The second amount applies the promotion through getAmountWithPromotion.
				VisLabel secondAmountLabel = new VisLabel(StringUtil.formatShortMoney(exchangeRate.getAmountWithPromotion()), "medium");
				secondAmountLabel.setAlignment(Align.center);
				secondAmountLabel.setColor(new Color(0xFAD700FF));

				VisTable amountTable = new VisTable();
				amountTable.background(rowStyle);

				amountTable.add(firstAmountLabel).expandX().height(2);
				amountTable.add(separatorLabel).growX().fill();
				amountTable.add(secondAmountLabel).growX().fill();
				table.add(amountTable).growX().fill();

				count++;
			}

			return table;
		}

		protected Cell<VisLabel> addHeaderCell(Table table, String text) {
			VisLabel label = new VisLabel(text, "table_row_odd");
			label.setAlignment(Align.center);
			label.setColor(new Color(0x8DF8FEFF));
			return table.add(label).growX().fill();
		}

		protected Cell<VisLabel> addDataCell(Table table, String text, String bg) {
			VisLabel label = new VisLabel(text, bg);
			label.setAlignment(Align.center);
			return table.add(label).growX().fill();
		}
	}
}
