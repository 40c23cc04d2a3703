/*
 * Shows the daily-gift dialog, in which every gift is a button whose look and behaviour depend on
 * how its position compares with the current gift index. All values except the last are laid out
 * in a grid of three per row, and the last value sits to the right of that grid. Only the button
 * whose position equals the index can be clicked. A click sends a claim request to the server and
 * closes the dialog when the response arrives.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

/**
 * Needs at least one gift value, because the last element is read directly and an empty array
 * would throw.
 */
public class ShowDailyGiftCallback implements Callback {
    /**
     * Zero-based position of the gift that can be claimed now. It is compared against each
     * button's int position.
     */
    private final byte giftIndex;
    private final long[] giftValues;

    public ShowDailyGiftCallback(byte giftIndex, long[] giftValues) {
        this.giftIndex = giftIndex;
        this.giftValues = giftValues;
    }

    @Override
    public void call() throws Exception {
        GU.showDialog(new AppDialog(GU.getString("DAILY_GIFT"), false) {
            @Override
            protected void createUI(Table table) {
                table.padLeft(16f).padRight(16f).defaults().space(12f);
                Table giftTable = new Table();
                giftTable.defaults().space(12f).uniform();
                // Stops one short of the end, so the last gift is left for the separate cell
                // beside the grid. With seven values, positions 0–5 fill two rows of three.
                for (int i = 0; i < giftValues.length - 1; i++) {
                    if (i > 0 && i % 3 == 0) {
                        giftTable.row();
                    }
                    giftTable.add(createGiftButton(giftValues[i], i, giftIndex)).size(233f, 198f);
                }
                table.add(giftTable);
                // With fill, the final gift stretches to the height of the whole grid next to it.
                table.add(createGiftButton(giftValues[giftValues.length - 1], giftValues.length - 1, giftIndex)).fill();
            }

            private Actor createGiftButton(long giftValue, int index, byte currentIndex) {
                VisImage giftImage = new VisImage("daily_gift@" + index);
                Button.ButtonStyle style = new Button.ButtonStyle();
                style.up = GU.getDrawable("daily_gift_bg");
                // Later gifts get the "coming" background. Earlier, already claimed gifts get a
                // half-transparent grey tint on both their background and their image.
                if (currentIndex < index) {
                    style.disabled = GU.getDrawable("daily_gift_bg_coming");
                } else if (currentIndex > index) {
                    Color color = new Color(.8f, .8f, .8f, .5f);
                    // The cast requires the "daily_gift_bg" drawable to be a nine-patch.
                    style.disabled = ((NinePatchDrawable) style.up).tint(color);
                    giftImage.setColor(color);
                }
                // The title is 1-based, so position 0 replaces "$index$" with "1".
                String title = StringUtil.replaceAll(GU.getString("DAILY_GIFT.GIFT_TITLE"), "$index$", String.valueOf(index + 1));
                VisLabel label = new VisLabel(title, "medium", new Color(0x8af7fcff));
                VisLabel valueLabel = new VisLabel(StringUtil.formatLongMoney(giftValue), "large", new Color(0xf8da00ff));

                final VisImage checkedImage = new VisImage("daily_gift_checked");

                VisButton button = new VisButton(style) {
                    @Override
                    protected void sizeChanged() {
                        super.sizeChanged();
                        // Keeps the check mark centred whenever the button is resized, because it
                        // is added as a free actor and not as a table cell.
                        checkedImage.setPosition(getWidth() / 2f,
                                getHeight() / 2f, Align.center);
                    }
                };
                // The negative padding lets the title and value labels overhang the button's top
                // and bottom edges.
                button.add(label).height(44f).padTop(-26f).row();
                button.add(giftImage).expand().row();
                button.add(valueLabel).height(44f).padBottom(-20f);
                // Disabling both touch and state makes the disabled drawable show and blocks
                // clicks on every gift except the current one.
                if (currentIndex != index) {
                    button.setTouchable(Touchable.disabled);
                    button.setDisabled(true);
                } else {
                    GU.addClickCallback(button, new Callback() {
                        @Override
                        public void call() throws Exception {
                            GU.send(new OutboundMessage("CLAIM_DAILY_GIFT"), new ResponseProcessor() {
                                @Override
                                public void process(InboundMessage message) throws Exception {
                                    // The dialog is hidden only after the server answers, whatever
                                    // the content of the answer.
                                    hide();
                                }
                            }, true, true);
                        }
                    });
                }
                // The check mark goes only on gifts before the current index, which marks them as
                // claimed.
                if (currentIndex > index) {
                    button.addActor(checkedImage);
                }
                return button;
            }
        });
    }
}
