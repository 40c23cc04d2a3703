/*
 * Recharge panel that asks the server for purchasable packages and shows each one as a button in a
 * horizontally scrolling row. The constructor hands a callback to GU.schedule; that callback sends
 * the list request and adds the scroll pane, and the reply is parsed into PackageItem objects that
 * createUI turns into buttons. Clicking a button calls submit with its item. Subclasses supply the
 * command and channel codes, the localized strings and the purchase itself.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedList;
import java.util.List;

public abstract class AbstractPackageRechargePanel extends VisTable {
	/**
	 * Refilled by createUI; the scroll pane wraps it.
	 */
	public HorizontalGroup packageGroup = new HorizontalGroup().left().fill();
	public ScrollPane scrollPane = new ScrollPane(packageGroup);

	public void loadPackageItems(final ArgCallback<List<PackageItem>> callback) throws Exception {
		// Request: provider as ASCII, a zero byte, then the channel code.
		OutboundMessage out = new OutboundMessage(getDataCommandCode());
		out.writeAscii(GU.getProvider());
		out.writeByte((byte) 0);
		out.writeAscii(getChannelCode());
		GU.send(out, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				List<PackageItem> list = new LinkedList<>();
				// Reply: a count byte, then per item its code and three ints in hundredths, e.g.
				// 150000 becomes 1500.0.
				int cnt = in.readByte();
				for (int i = 0; i < cnt; i++) {
					PackageItem item = new PackageItem();
					item.code = in.readAscii();
					item.money = in.readInt() / 100f;
					item.baseAmount = in.readInt() / 100f;
					item.promotion = in.readInt() / 100f;
					list.add(item);
				}
				// Runs inside the response processor, so the UI is built once the reply is parsed.
				callback.call(list);
			}
		}, true, true);
	}

	public AbstractPackageRechargePanel() throws Exception {
		GU.schedule(new Callback() {
			@Override public void call() throws Exception {
				loadPackageItems(new ArgCallback<List<PackageItem>>() {
					@Override public void call(List<PackageItem> list) {
						createUI(list);
					}
				});

				// Added right after the request is sent; the row inside it stays empty until the
				// reply builds the buttons.
				add(scrollPane).grow();
			}
		}, 0);
	}

	protected void createUI(List<PackageItem> list) {
		// Cleared first, so a second call replaces the buttons instead of adding more.
		packageGroup.clearChildren();
		int i = 0;
		for (final PackageItem item : list) {
			// 1-based index, which selects the images "pack1", "pack2" and so on.
			i++;
			Button button = createPackageItemButton(item, i);
			GU.addClickCallback(button, new Callback() {
				@Override
				public void call() throws Exception {
					submit(item);
				}
			});
			packageGroup.addActor(button);
		}
	}

	public abstract String getChannelCode();
	public abstract String getDataCommandCode();

	public abstract void submit(PackageItem item) throws Exception;

	public static class PackageItem {
		public String code;
		public float money;
		public float baseAmount;
		public float promotion;

		public float getRealAmount() {
			// promotion is a fraction of the base, e.g. base 1000 and promotion 0.2 give 1200.
			return baseAmount + promotion * baseAmount;
		}
	}

	public Button createPackageItemButton(final PackageItem item, int index) {
		VisButton button = new VisButton();
		addItemInfo(item, index, button);
		addPromotionInfo(item, button);

		return button;
	}

	protected void addItemInfo(final PackageItem item, int index, VisButton button) {
		Drawable drawable = GU.getDrawable("pack_bg");

		VisImage _img = new VisImage("pack" + index);
		// Centered horizontally on the background's minimum size and shifted 10 below its vertical
		// center.
		_img.setPosition(drawable.getMinWidth() / 2, drawable.getMinHeight() / 2 - 10, Align.center);

		VisLabel _packageLabel = new VisLabel(formatItemTitle(item), "large");
		_packageLabel.setColor(new Color(0xfad700ff));

		// The amount is truncated to a whole number; the label's style is then replaced by one
		// with a white background and the small font.
		VisLabel _baseAmountLabel = new VisLabel(" " + StringUtil.formatLongMoney((long) item.baseAmount) + " ", "small");
		_baseAmountLabel.setColor(new Color(0x154312ff));
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.background = GU.getDrawable("white");
		labelStyle.font = GU.getFont("small");
		_baseAmountLabel.setStyle(labelStyle);
		_baseAmountLabel.setHeight(2);

		// Shows the amount after promotion, also truncated.
		VisLabel _finalAmountLabel = new VisLabel(StringUtil.formatLongMoney((long) item.getRealAmount()), "large");

		Table itemButton = new VisTable().background(drawable);
		itemButton.addActor(_img);
		itemButton.addActor(_packageLabel);
		itemButton.addActor(_baseAmountLabel);
		itemButton.addActor(_finalAmountLabel);

		// The children were added with addActor rather than as table cells, so these absolute
		// positions inside the pack_bg area decide their placement.
		_packageLabel.setPosition(drawable.getMinWidth() / 2, drawable.getMinHeight() - 32, Align.center);
		_baseAmountLabel.setPosition(30, drawable.getMinHeight() - 90, Align.left);
		_finalAmountLabel.setPosition(drawable.getMinWidth() / 2, 62, Align.center);

		Table submitButton = new VisTable().background("btn_yellow");
		// Only a visual; the click callback from createUI is attached to the whole button.
		submitButton.add(new VisLabel(getString("SUBMIT").toUpperCase(), "b-medium"));

		button.add(itemButton).row();
		button.add(submitButton).row();
	}

	protected void addPromotionInfo(PackageItem item, VisButton button) {
		// A plus sign only for a positive value, e.g. 0.2 shows "+20%"; zero shows no sign.
		VisLabel _promotionLabel = new VisLabel((item.promotion > 0 ? "+" : "") + StringUtil.format(item.promotion, "#,###.##%"), "medium");
		_promotionLabel.setPosition(0, 0, Align.center);

		Group topRightCorner = new Group();
		topRightCorner.addActor(_promotionLabel);
		// Rotated label group placed at a fixed point over the button's upper right.
		topRightCorner.setRotation(-34);
		topRightCorner.setPosition(196, 320, Align.center);
		button.addActor(topRightCorner);
	}

	protected String formatItemTitle(PackageItem item) {
		// Inserts the formatted money into the template in place of "$money$".
		return getString("PACKAGE_NAME_TPL").replace("$money$", StringUtil.format(item.money, "#,###.##"));
	}

	public abstract String getString(String code);
}
