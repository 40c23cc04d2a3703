/*
 * Opens a full-screen chest store for a 5x3 slot panel, where stored chests are spent for item
 * rewards. The dialog builds a payout grid from each chest item's rate times the current bet, plus
 * buttons to open one or ten chests, a running win total and a remaining-chest counter seeded from
 * the panel's own counter. Opening sends an OPEN_CHEST request with currency, bet and count. The
 * response's item types and win amount update both counters and drive a reward overlay added
 * straight to the stage. Layout is delegated to the panel, and the background texture is disposed
 * when the dialog leaves the stage.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.core.slot.SlotPanel;
import com.tellelor.game.core.slot.SlotPanel5x3;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.io.IOException;

public class ShowSlot5x3ChestStoreCallback implements Callback
{
	private SlotPanel5x3 slotPanel;

	public ShowSlot5x3ChestStoreCallback(SlotPanel5x3 slotPanel)
	{
		this.slotPanel = slotPanel;
	}

	@Override
	public void call() throws Exception
	{
		GU.showDialog(new Slot5x3ChestStoreDialog());
	}

	/**
	 * This is an inner class, so every part of the dialog reads the enclosing callback's
	 * slotPanel. call() builds a new instance each time.
	 */
	class Slot5x3ChestStoreDialog extends ExclusiveDialog
	{
		private Group rewardGroup;
		private Table inventoryTable = new Table();
		private Table payoutTable = new Table();
		private Label payoutLabel = new VisLabel(GU.getString("SLOT.CHEST_STORE.AVAILABLE_ITEM"), "utm-neutra-medium");
		private Table buttonTable = new Table();
		/**
		 * Loaded in the constructor and owned by this dialog. It is disposed and nulled in
		 * setStage once the stage becomes null.
		 */
		private Texture bgTexture;
		private AnimatedNumberLabel winAmountLabel;
		private AnimatedNumberLabel remainChestLabel;
		private Image chestImage;

		public Slot5x3ChestStoreDialog()
		{
			bgTexture = App.loadInternalTexture("bg_" + slotPanel.getCode() + "_chest_store", "jpg");
			bgImage = new Image(bgTexture);
			Drawable currencyDrawable = GU.getDrawable("ic_currency_" + slotPanel.getCurrency());
			// init payout table
			SlotPanel.ChestItem[] items = slotPanel.getChestItems();
			payoutTable.defaults().space(16).uniform();
			for (int i = 0; i < items.length; i++)
			{
				// Three items per row: items 0 to 2 form the first row and 3 to 5 the second.
				if (i > 0 && i % 3 == 0) payoutTable.row();
				// The cast truncates toward zero. For example, a rate of 1.5 at bet 1000 shows
				// 1500, and a rate of 0.25 at bet 10 shows 2.
				long winAmount = (long) (items[i].rate * slotPanel.getBetAmount());
				Table table = new Table();
				// The index is padded to two digits, so item 3 uses the "<code>_item@03" drawable.
				Drawable itemDrawable = GU.getDrawable(slotPanel.getCode() + "_item@" + StringUtil.format(i, "00") );
				table.add(new VisImage(itemDrawable)).expand().row();
				table.add(new VisLabel(StringUtil.format(winAmount, "#,###") , "n-b-large-yellow"));
				payoutTable.add(table).grow();
			}
			// init button table
			buttonTable.defaults().space(16);
			VisTextButton.VisTextButtonStyle buttonStyle = new VisTextButton.VisTextButtonStyle();
			buttonStyle.up = GU.getDrawable(slotPanel.getCode() + "_btn_chest");
			buttonStyle.font = GU.getFont("large");
			// Each callback captures its own final num, so one button opens one chest and the
			// other opens ten.
			for (final int num : new int[] { 1, 10 })
				buttonTable.add(UI.createTextButton(GU.getString("SLOT.CHEST_STORE.OPEN." + num).toUpperCase(), buttonStyle, new Callback()
				{
					@Override
					public void call() throws Exception
					{
						openChest(num);
					}
				}));
			// init animated labels
			winAmountLabel = createAnimatedLabel(0, 24);
			// Starts from the panel's counter value. Both counters are decreased together when a
			// response arrives.
			remainChestLabel = createAnimatedLabel(slotPanel.remainChestLabel.getValue(), 48);
			// init inventory table
			inventoryTable.add(winAmountLabel).width(240).height(winAmountLabel.getStyle().background.getMinHeight());
			// The negative padding pulls the icon left over the preceding cell. A 64px-wide icon
			// gives 64 - 480 + 16 = -400.
			inventoryTable.add(new VisImage(currencyDrawable)).padLeft(currencyDrawable.getMinWidth() - 480 + 16);
			inventoryTable.add().width(36);
			inventoryTable.add(remainChestLabel).width(240).height(remainChestLabel.getStyle().background.getMinHeight());
			// The chest picture is chosen by the panel's bet amount index.
			Drawable drawable = GU.getDrawable("chest@" + slotPanel.getBetAmountIndex());
			chestImage = new VisImage(drawable);
			chestImage.setOrigin(Align.center);
			inventoryTable.add(chestImage).padLeft(-480 + drawable.getMinWidth() / 2).padTop(-24);
			// add actors
			addActor(inventoryTable);
			addActor(payoutLabel);
			addActor(payoutTable);
			addActor(buttonTable);
		}

		@Override
		public String getLogPath()
		{
			return slotPanel.getCode() + ".chestStore";
		}

		private AnimatedNumberLabel createAnimatedLabel(long amount, float leftWidth)
		{
			// Setting the drawable's left width pads the label text that far from the left edge:
			// 24 for the win total and 48 for the chest count.
			Drawable background = UI.tint(slotPanel.getCode() + "_bg_balance", Color.WHITE);
			Label.LabelStyle labelStyle = new Label.LabelStyle(GU.getFont("large"), new Color(0xffcc00ff));
			labelStyle.background = background;
			background.setLeftWidth(leftWidth);
			AnimatedNumberLabel label = new AnimatedNumberLabel(amount, labelStyle);
			label.getAnimatedNumber().setFormatLongMoney(true);
			label.setAlignment(Align.center);
			return label;
		}

		private void openChest(final int num) throws Exception
		{
			// With too few chests, the chest image pulses three times (0.5s per pulse) and no
			// request is sent.
			if (remainChestLabel.getValue() < num)
			{
				chestImage.addAction(Actions.repeat(3,
						Actions.sequence(Actions.scaleTo(1.2f, 1.2f, .25f), Actions.scaleTo(1, 1, .25f))));
				return;
			}
			// The fields go out as currency byte, bet int and chest count byte. The response is
			// read back as an item-type byte array followed by a long win amount.
			OutboundMessage request = new OutboundMessage(slotPanel.getUpperCaseCode() + ".OPEN_CHEST");
			request.writeByte((byte) slotPanel.getCurrency());
			request.writeInt(slotPanel.getBetAmount());
			request.writeByte((byte) num);
			GU.send(request, new ResponseProcessor()
			{
				@Override
				public void process(InboundMessage response) throws IOException
				{
					byte[] chestItemTypes = response.readBytes();
					long winAmount = response.readLong();
					// The remaining counts are reduced locally by num rather than read from the
					// response.
					remainChestLabel.setValue(remainChestLabel.getValue() - num);
					winAmountLabel.setValue(winAmountLabel.getValue() + winAmount);
					slotPanel.remainChestLabel.setValue(slotPanel.remainChestLabel.getValue() - num);
					animateWinItem(chestItemTypes);
				}
			}, true, true);
		}

		/**
		 * Replaces any previous overlay with a dimmed backdrop and a grid of reward cells, at most
		 * five per row and 228px square, centred on the group's origin. For 10 items, numRows is
		 * 2, numColumns is 5, x starts at -456, y at 114, and the close button sits at y -228. For
		 * 1 item, x and y are 0 and the button is at -114.
		 */
		private void animateWinItem(byte[] chestItemTypes)
		{
			if (rewardGroup != null) rewardGroup.remove();
			rewardGroup = new Group();
			VisImage backdrop = new VisImage("white");
			backdrop.setColor(new Color(0, 0, 0, 0.8f));
			backdrop.setSize(GU.getApp().getMaxW(), GU.getApp().getMaxH());
			// Centring the backdrop on the group's origin covers the screen once the group is
			// placed at the client centre.
			backdrop.setPosition(0, 0, Align.center);
			rewardGroup.addActor(backdrop);
			int numRows = (int) Math.ceil(chestItemTypes.length / 5f);
			int numColumns = Math.min(chestItemTypes.length, 5);
			float x = -228 * (numColumns - 1) / 2f;
			float y;
			int i = 0;
			VisTextButton.VisTextButtonStyle buttonStyle = new VisTextButton.VisTextButtonStyle();
			buttonStyle.up = GU.getDrawable(slotPanel.getCode() + "_btn_chest");
			buttonStyle.font = GU.getFont("large");
			final Button closeButton = UI.createTextButton(GU.getString("OK"), buttonStyle, new Callback()
			{
				@Override
				public void call()
				{
					if (rewardGroup != null) rewardGroup.remove();
				}
			});
			closeButton.setPosition(0, -228 * numRows / 2f, Align.center);
			SlotPanel.ChestItem[] items = slotPanel.getChestItems();
			y = 228 * numRows / 2f - 228 / 2f;
			for (int j = 0, len = chestItemTypes.length; j < len; j++)
			{
				byte itemType = chestItemTypes[j];
				// Every fifth item resets x and moves down one 228px row.
				if (i > 0 && i % 5 == 0)
				{
					y -= 228;
					x = -228 * (numColumns - 1) / 2f;
				}
				Table itemGroup = new Table();
				itemGroup.setTransform(true);
				// Uses the same rate times current bet formula as the payout grid.
				float winAmount = items[itemType].rate * slotPanel.getBetAmount();
				String itemImage = slotPanel.getCode() + "_item@" + StringUtil.format(itemType, "00");
				itemGroup.add(new VisImage(itemImage)).expand().bottom().row();
				String amount = "+" + StringUtil.format((long) winAmount, "#,###");
				itemGroup.add(new VisLabel(amount, "n-" + slotPanel.getCode() + "-medium", Color.WHITE)).height(72);
				itemGroup.setSize(228, 228);
				// Each item starts scaled to zero at (0,108). After a one-second delay it grows
				// and slides to its cell. moveTo sets the bottom-left corner, so half a cell is
				// subtracted and the 108 offset is added back.
				itemGroup.setPosition(0, 108, Align.center);
				itemGroup.setOrigin(Align.center);
				itemGroup.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.delay(1f),
						Actions.parallel(Actions.scaleTo(1, 1, .5f), Actions.moveTo(x - 228 / 2f, y - 228 / 2f + 108, .5f)),
						Actions.run(new Runnable()
						{
							@Override
							public void run()
							{
								// Every item re-adds the same close button. In scene2d this moves
								// it to the end of the group's children, so it appears only after
								// the items land.
								rewardGroup.addActor(closeButton);
							}
						})));
				rewardGroup.addActor(itemGroup);
				x += 228;
				i++;
			}
			// layoutUI repeats this positioning, so the overlay stays centred after a layout
			// change.
			rewardGroup.setPosition(GU.clientHW(), GU.clientHH());
			GU.getStage().addActor(rewardGroup);
			GU.showAnimation(slotPanel.getCode() + "_open_chest", null);
		}

		@Override
		protected void setStage(Stage stage)
		{
			super.setStage(stage);
			// A null stage means the dialog was removed, so its background texture is freed here.
			if (stage == null)
			{
				bgTexture.dispose();
				bgTexture = null;
			}
		}

		@Override
		protected Button createExitButton()
		{
			// The exit button uses the panel's own back-button image, sized to that drawable's
			// minimum size.
			Drawable drawable = GU.getDrawable(slotPanel.getCode() + "_btn_back");
			VisImageButton btn = new VisImageButton(drawable);
			btn.setSize(drawable.getMinWidth(), drawable.getMinHeight());
			return btn;
		}

		@Override
		protected void layoutUI(boolean landscape)
		{
			// All placement of the store's tables, label and exit button is decided by the panel.
			slotPanel.layoutChestStoreUI(inventoryTable, payoutLabel, payoutTable, buttonTable, exitButton);
			if (rewardGroup != null) rewardGroup.setPosition(GU.clientHW(), GU.clientHH());
		}
	}
}
