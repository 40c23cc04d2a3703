/*
 * Dialog that pages through purchasable avatars 18 at a time and appends each page as buttons to a
 * six-column grid inside a scroll pane. The first page is requested when createUI first runs;
 * scrolling to the bottom requests the page starting at nextIndex until the reply shows nothing
 * more. Clicking an avatar sends BUY_AVATAR, and on the reply the player's avatar id is set and
 * the dialog is hidden.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.Shader;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedList;

public class BuyAvatarDialog extends AppDialog {
	private VisTable avatarTable = new VisTable();
	private LinkedList<Button> avatarButtons = new LinkedList<>();
	private ScrollPane scrollPane = new ScrollPane(avatarTable);

	private short previousIndex;
	/**
	 * Start index for the next page, taken from the last reply.
	 */
	private short nextIndex;
	/**
	 * createUI can run more than once; only the first run starts loading.
	 */
	private boolean loaded = false;
	private boolean fullyLoaded = false;

	private float avatarWidth;
	private int colCount;

	public BuyAvatarDialog() {
		super(GU.getString("CHANGE_AVATAR"), true);

		avatarTable.defaults().space(16);
		avatarTable.top().left();

		scrollPane.addListener(new EventListener() {
			@Override
			public boolean handle(Event event) {
				// Any event on the pane while it is scrolled to the bottom requests nextIndex
				// again until fullyLoaded is set; repeated replies are dropped in process.
				if (scrollPane.getScrollPercentY() == 1.0f) {
					try {
						if (!fullyLoaded) {
							loadData(nextIndex);
						}
					} catch (Exception e) {
						GU.handleException(e);
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void createUI(Table root) {
		root.add(scrollPane).size(1080, 560).row();

		colCount = 6;

		// total space between item = (colCount - 1) * 16
		avatarWidth = (1080 - (colCount - 1) * 16) / colCount;

		if (!loaded) {
			loadData();
			loaded = true;
		}
	}

	private void loadData() {
		try {
			// Resets the grid and the state so loading restarts at index 1.
			fullyLoaded = false;
			avatarTable.clearChildren();
			avatarButtons.clear();

			loadData((short) 1);
		} catch (Exception e) {
			GU.handleException(e);
		}
	}

	public void loadData(short startIndex) throws Exception {
		OutboundMessage out = new OutboundMessage("LIST_AVATAR");
		// Request: "1", the start index, then a page size of 18.
		out.writeAscii("1");
		out.writeShort(startIndex);
		out.writeByte((byte) 18);

		GU.send(out, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) throws Exception {
				// A page asked for again before its first reply was handled is shown only once.
				if (startIndex != (avatarButtons.isEmpty() ? 1 : nextIndex)) {
					return;
				}
				// Reply: a count byte, then per avatar an id, a name and a cost, followed by the
				// previous and next indices.
				byte cnt = in.readByte();
				for (int i = 0; i < cnt; i++) {
					final short avatarId = in.readShort();
					final String avatarName = in.readAscii();
					final short avatarCost = in.readShort();

					Button button = new Button(VisUI.getSkin(), "default") {
						@Override
						public void draw(Batch batch, float parentAlpha) {
							// The shader is chosen by state and reset to null after drawing, so
							// later actors draw unshaded.
							if (isDisabled()) {
								batch.setShader(Shader.grayScale());
							} else if (isPressed()) {
								batch.setShader(Shader.darken());
							} else if (isOver()) {
								batch.setShader(Shader.lighten());
							}
							super.draw(batch, parentAlpha);
							batch.setShader(null);
						}
					};
					button.pad(12, 16, 12, 16);
					button.add(UI.createAvatarImage(avatarId, null, 0))
							.width(128)
							.height(128)
							.pad(16)
							.colspan(2)
							.row();
					GU.addClickCallback(button, new Callback() {
						@Override
						public void call() throws Exception {
							buyAvatar(avatarId, avatarName, avatarCost);
						}
					});
					addAvatarButton(button);
				}
				previousIndex = in.readShort(); // Previous
				nextIndex = in.readShort(); // Next
				// Done when next is negative or less than a full page ahead, e.g. start 1 and next
				// 19 differ by 18, so not done; start 19 and next 30 differ by 11, so done.
				fullyLoaded = nextIndex < 0 || (nextIndex - startIndex < 18);
			}
		}, true, true);
	}

	private void buyAvatar(final short avatarId, final String avatarName, final short avatarCost) throws Exception {
		OutboundMessage out = new OutboundMessage("BUY_AVATAR");
		out.writeShort(avatarId);

		GU.send(out, new ResponseProcessor() {
			@Override
			public void process(InboundMessage in) {
				GU.getCPlayer().setAvatarId(avatarId);
				hide();
			}
		}, true, true);
	}

	public void addAvatarButton(Button button) {
		avatarButtons.add(button);
		avatarTable.add(button).width(avatarWidth);

		// A row break after every colCount-th button, i.e. the 6th, the 12th and so on.
		if (avatarButtons.size() % colCount == 0) {
			avatarTable.row();
		}
	}
}
