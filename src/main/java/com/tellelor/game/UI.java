/*
 * Static helpers that build and style scene2d and VisUI widgets: dialog chrome, avatar, text,
 * image and switch buttons, check boxes, select boxes, icon-and-label table rows, tinted drawables
 * and drawables read from texture atlases. The many overloads funnel into a few core methods:
 * names are resolved to Drawables from a skin, and an icon colour of -1 means "leave untinted".
 * Most button factories pass the new widget and its Callback to GU.addClickCallback. The only
 * shared state is the static loadingScreen field. It is meant to be used in the order
 * showLoadingScreen, any number of updateLoadingProgress calls, then hideLoadingScreen.
 */
package com.tellelor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.dic.DicNode;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.place.LoadingScreen;
import com.tellelor.game.ui.HFlipNinePatch;
import com.tellelor.game.ui.SelectBoxItem;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTextButton;

@SuppressWarnings("all")
public class UI {

    public static final int POPUP_PADDING = 16;
    /**
     * Twice POPUP_PADDING; keep the two in step if either changes.
     */
    public static final int POPUP_PADDING_X2 = 32;
    public static final int POPUP_H_PADDING = 8;
    public static final int DIALOG_CONTENT_WIDTH = 1000;
    public static final int DIALOG_CONTENT_HEIGHT = 560;
    public static final int CONTROL_WIDTH = 175;
    public static final int CONTROL_HEIGHT = 66;

    /**
     * Tracks the loading screen currently on stage, or null when none is shown; hideLoadingScreen
     * clears it.
     */
    public static LoadingScreen loadingScreen;

    /**
     * Gives a dialog the common popup look: a padded title, a content background and spacing
     * between cells. The flags turn on closing by outside touch, closing by Escape, and a close
     * button.
     */
    public static void applyDialog(final VisDialog dialog, boolean dismissOnOutsideTouch, boolean closeOnEscape, boolean addCloseButton) {
        if (dismissOnOutsideTouch) {
            dialog.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Touch coordinates are local to the dialog, so any point below zero or beyond
                    // width or height lies outside its rectangle. For example, x = -5 on a
                    // 400-wide dialog hides it. Returning true consumes that touch; false lets
                    // touches inside reach other listeners.
                    if (x < 0 || x > dialog.getWidth() || y < 0 || y > dialog.getHeight()) {
                        dialog.hide();
                        return true;
                    }
                    return false;
                }
            });
        }
        if (closeOnEscape) {
            dialog.closeOnEscape();
        }
        // Without this, Window clamps the dialog inside the stage bounds whenever it is
        // positioned.
        dialog.setKeepWithinStage(false);
        dialog.getTitleTable().padTop(POPUP_PADDING);
        Label titleLabel = dialog.getTitleLabel();
        titleLabel.setAlignment(Align.center);
        if (titleLabel.getText().length > 0) {
            titleLabel.setAlignment(Align.center);
        }
        if (addCloseButton) {
            dialog.addCloseButton();
        }
        Table contentTable = dialog.getContentTable();
        contentTable.background("bg_dialog_content");
        // The content table gets 16 px of padding, and 16 px of spacing between its cells by
        // default; the buttons row below uses the same spacing.
        contentTable.pad(POPUP_PADDING).defaults().space(POPUP_PADDING);
        Table buttonsTable = dialog.getButtonsTable();
        buttonsTable.defaults().space(POPUP_PADDING);
    }

    public static Image createAvatarImage(int avatarId, Drawable border, int inset) {
        return createAvatarImage(avatarId, "player_bg", border, inset);
    }

    public static Image createAvatarImage(int avatarId, String bgName, Drawable border, int inset) {
        return GU.createAvatarImage(avatarId, GU.getDrawable(bgName), border, inset);
    }

    /**
     * Wraps the avatar image in a plain button. Clicking it shows the profile of playerId through
     * ShowProfileCallback. The image is drawn with a 3 px inset inside the player96border frame.
     */
    public static VisButton createAvatarButton(final long playerId, int avatarId) {
        VisButton visButton = new VisButton();
        GU.addClickCallback(visButton, new ShowProfileCallback(playerId, null));
        Image image = createAvatarImage(avatarId, GU.getDrawable("player96border"), 3);
        if (playerId == GU.getCPlayer().getId()) {
            image.setName("cplayerAvatar");
        }
        visButton.add(image);
        return visButton;
    }

    public static void showLoadingScreen() {
        loadingScreen = new LoadingScreen();
        // Align.center makes the given point the screen's centre rather than its bottom-left
        // corner.
        loadingScreen.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        GU.getStage().addActor(loadingScreen);
    }

    public static void updateLoadingProgress(float progress) {
        if (loadingScreen != null) {
            loadingScreen.updateLoadingProgress(progress);
        }
    }

    public static void hideLoadingScreen(final Runnable callback) {
        // The field is cleared before the fade starts. During the fade, updateLoadingProgress does
        // nothing, and a screen created by a later showLoadingScreen is not the one removed here.
        final LoadingScreen screen = loadingScreen;
        loadingScreen = null;
        if (screen != null) {
            // Fades to transparent over half a second, then removes and disposes the screen, and
            // only after that runs the callback.
            screen.addAction(Actions.sequence(Actions.alpha(0, .5f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            screen.remove();
                            screen.dispose();
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    })));
        } else {
            // With no screen showing, the callback runs at once and synchronously. A second hide
            // call therefore does not wait.
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Adds a small 36x36 badge label, found later by name, near the button's top-right corner. For
     * a 100x60 button its centre is (92, 52), so it spans x 74..110 and y 34..70 and overhangs the
     * top and right edges by 10 px.
     */
    public static VisLabel addButtonTip(Button button, String name, String text) {
        VisLabel tipLabel = new VisLabel(text, "button_tip");
        tipLabel.setAlignment(Align.center);
        tipLabel.setName(name);
        tipLabel.setSize(36, 36);
        tipLabel.setPosition(button.getWidth() - 8, button.getHeight() - 8, Align.center);
        button.addActor(tipLabel);
        return tipLabel;
    }

    public static VisCheckBox createCheckBox(String text, Callback clickCallback) {
        VisCheckBox checkBox = new VisCheckBox(text);
        checkBox.getLabelCell().padLeft(POPUP_H_PADDING);
        GU.addClickCallback(checkBox, clickCallback);
        // Pack after padding the label cell, so the check box's size includes the extra 8 px gap.
        checkBox.pack();
        return checkBox;
    }

    public static VisTextButton createTextButton(String text, String style, Callback clickCallback) {
        VisTextButton button = new VisTextButton(text, style);
        GU.addClickCallback(button, clickCallback);
        return button;
    }

    public static VisTextButton createTextButton(String text, VisTextButton.VisTextButtonStyle style, Callback clickCallback) {
        VisTextButton button = new VisTextButton(text, style);
        GU.addClickCallback(button, clickCallback);
        return button;
    }

    public static VisImageTextButton createImageTextButton(String iconName, String text, Callback callback) {
        VisImageTextButton button = new VisImageTextButton(text, GU.getDrawable(iconName));
        button.getLabelCell().padLeft(POPUP_H_PADDING);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageTextButton createImageTextButton(String iconName, String caption, String styleName, Callback callback) {
        VisImageTextButton button = new VisImageTextButton(caption, styleName, GU.getDrawable(iconName));
        button.getLabelCell().padLeft(POPUP_H_PADDING);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static Button createCircleGlassButton(String iconName, Callback clickCallback) {
        return createCircleGlassButton(GU.getDrawable(iconName), clickCallback);
    }

    public static Button createCircleGlassButton(Drawable icon, Callback clickCallback) {
        // The given icon replaces the style's up image, so the circle style supplies the
        // background and states.
        VisImageButton button = new VisImageButton("btn_circle_blue");
        button.getStyle().imageUp = icon;
        GU.addClickCallback(button, clickCallback);
        return button;
    }

    public static VisImageButton createImageButton(Skin skin, String iconStyle, int iconColor, Callback callback) {
        return createImageButton(skin.getDrawable(iconStyle), iconColor, callback);
    }

    public static VisImageButton createImageButton(String iconStyle, int iconColor, Callback callback) {
        return createImageButton(VisUI.getSkin(), iconStyle, iconColor, callback);
    }

    /**
     * Passes -1 as the "no tint" value. As an RGBA8888 int, -1 is opaque white, and tinting with
     * white would leave the icon unchanged anyway.
     */
    public static VisImageButton createImageButton(String iconStyle, Callback callback) {
        return createImageButton(VisUI.getSkin(), iconStyle, -1, callback);
    }

    /**
     * The button is sized to the icon's minimum size, so it has no extra room around the image.
     */
    public static VisImageButton createImageButton(Drawable icon, Callback callback) {
        VisImageButton button = new VisImageButton(icon);
        button.setSize(icon.getMinWidth(), icon.getMinHeight());
        GU.addClickCallback(button, callback);
        return button;
    }

    public static Drawable tint(String iconStyle, int iconColor) {
        return tint(GU.getDrawable(iconStyle), iconColor);
    }

    public static Drawable tint(String iconStyle, Color color) {
        return tint(GU.getDrawable(iconStyle), color);
    }

    /**
     * iconColor is read as RGBA8888. Only nine-patch and texture-region drawables can be tinted;
     * they yield a new tinted drawable. Any other drawable comes back as given, untinted.
     */
    public static Drawable tint(Drawable in, int iconColor) {
        if (in instanceof NinePatchDrawable) {
            return ((NinePatchDrawable) in).tint(new Color(iconColor));
        } else if (in instanceof TextureRegionDrawable) {
            return ((TextureRegionDrawable) in).tint(new Color(iconColor));
        }
        return in;
    }

    public static Drawable tint(Drawable in, Color color) {
        if (in instanceof NinePatchDrawable) {
            return ((NinePatchDrawable) in).tint(color);
        } else if (in instanceof TextureRegionDrawable) {
            return ((TextureRegionDrawable) in).tint(color);
        }
        return in;
    }

    /**
     * Draws the optionally tinted icon over the given background. The button takes the
     * background's minimum size rather than the icon's.
     */
    public static VisImageButton createImageButton(Drawable in, int iconColor, Drawable background, Callback callback) {
        Drawable icon = in;
        if (iconColor != -1) {
            icon = tint(in, iconColor);
        }
        VisImageButton button = new VisImageButton(icon);
        button.getStyle().up = background;
        button.setSize(background.getMinWidth(), background.getMinHeight());
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageButton createImageButton(Drawable in, int iconColor, Callback callback) {
        Drawable icon = in;
        if (iconColor != -1) {
            icon = tint(in, iconColor);
        }
        VisImageButton button = new VisImageButton(icon);
        button.setSize(icon.getMinWidth(), icon.getMinHeight());
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageButton createImageButton(Skin skin, String iconStyle, int iconColor, String backgroundStyle, Callback callback) {
        return createImageButton(skin.getDrawable(iconStyle), iconColor, skin.getDrawable(backgroundStyle), callback);
    }

    public static VisImageButton createImageButton(String iconStyle, int iconColor, String backgroundStyle, Callback callback) {
        return createImageButton(VisUI.getSkin(), iconStyle, iconColor, backgroundStyle, callback);
    }

    public static VisImageButton createImageButton(String iconStyle, String upImage, Callback callback) {
        return createImageButton(VisUI.getSkin(), iconStyle, -1, upImage, callback);
    }

    /**
     * Preselects the first item whose getValue() equals value. For items valued 10, 20 and 30 with
     * value 20, index 1 is selected. With a null value or no match, the select box keeps the
     * selection made by setItems. Because equals is used, a Long 20 does not match an Integer 20.
     */
    public static <T> SelectBox<SelectBoxItem<T>> createSelectBox(Array<SelectBoxItem<T>> items, Object value) {
        VisSelectBox<SelectBoxItem<T>> selectBox = new VisSelectBox<>();
        selectBox.setItems(items);
        if (value != null) {
            for (int i = 0; i < items.size; i++) {
                SelectBoxItem item = items.get(i);
                if (value.equals(item.getValue())) {
                    selectBox.setSelectedIndex(i);
                    break;
                }
            }
        }
        return selectBox;
    }

    public static VisTextButton createSwitch(String caption, final String switchedCaption, Callback callback) {
        // The cast requires the "setting_switch" drawable to be a plain texture region. Any other
        // drawable type throws ClassCastException.
        TextureRegionDrawable background = ((TextureRegionDrawable) GU.getDrawable("setting_switch"));
        TextureRegion textureRegion = background.getRegion();
        // NinePatch arguments are left, right, top and bottom split widths. Only horizontal
        // stretching happens, so the region's full height is kept.
        NinePatch ninePatchOn = new NinePatch(textureRegion, 116, 28, 0, 0);
        NinePatch ninePatchOff = new HFlipNinePatch(textureRegion, 116, 28, 0, 0);
        NinePatchDrawable on = new NinePatchDrawable(ninePatchOn);
        NinePatchDrawable off = new NinePatchDrawable(ninePatchOff);
        // These widths act as content padding. Unchecked, the text is pushed toward the right;
        // checked swaps the sides, matching the alignment set in the listener below.
        on.setLeftWidth(120);
        on.setRightWidth(20);
        off.setLeftWidth(20);
        off.setRightWidth(120);
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.up = on;
        style.checked = off;
        style.font = GU.getFont("large");
        style.fontColor = new Color(0xCD2421FF);
        style.checkedFontColor = new Color(0x93FE3CFF);
        final VisTextButton button = UI.createTextButton(caption, style, callback);
        // On every toggle, swaps the caption and the label alignment with the checked state. Until
        // the first toggle, the label keeps the button's default alignment.
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                button.setText(button.isChecked() ? switchedCaption : caption);
                button.getLabel().setAlignment(button.isChecked() ? Align.left : Align.right);
            }
        });
        return button;
    }

    public static Cell addIconLabel(Table table, String iconName, String text, int textColor) {
        return addIconLabel(table, iconName, text, "medium", textColor);
    }

    /**
     * If the icon lookup throws, the error is swallowed and the row gets only the label. The
     * returned cell is always the label's, so callers style the text cell either way.
     */
    public static Cell addIconLabel(Table table, String iconName, String text, String labelStyle, int textColor) {
        try {
            Drawable icon = GU.getDrawable(iconName);
            table.add(new Image(icon)).size(icon.getMinWidth(), icon.getMinHeight());
        } catch (Exception ignored) {

        }
        return table.add(new VisLabel(text, labelStyle, new Color(textColor)));
    }

    /**
     * Builds the image from a skin drawable name and a label in the "small" style. Both colours
     * are RGBA8888 ints applied to the actor colour. The icon cell is 24 px square with a 4 px gap
     * before the text.
     */
    public static Cell addIconLabel(Table table, String iconName, int iconColor, String text, int textColor) {
        Image image = new VisImage(iconName);
        image.getColor().set(iconColor);
        VisLabel label = new VisLabel(text, "small");
        label.getColor().set(textColor);
        table.add(image).size(24).padRight(4);
        return table.add(label);
    }

    /**
     * Same as addInputControlStraight, but the control's cell also grows to fill the table's spare
     * width.
     */
    static public <T extends Actor> Cell<T> addInputControl(Table table, String text, T actor) {
        return addInputControlStraight(table, text, actor).growX();
    }

    /**
     * Adds two cells to the current row, a left-aligned caption and then the control. It returns
     * the control's cell for further layout.
     */
    static public <T extends Actor> Cell<T> addInputControlStraight(Table table, String text, T actor) {
        table.add(new VisLabel(GU.getString(text), "input")).align(Align.left);
        return table.add(actor);
    }

    /**
     * Replaces the select box's items with entries built from a dictionary node. When parent has a
     * non-empty value, the first entry pairs that value with an empty string. Each child then adds
     * one entry from its value and node name, in child-list order.
     */
    static public void applySelectBox(VisSelectBox<SelectBoxItem> selectBox, DicNode parent) {
        Array<SelectBoxItem> items = new Array<>();
        String firstName = parent.getValue();
        if (firstName != null && !firstName.isEmpty()) {
            items.addAll(new SelectBoxItem(firstName, ""));
        }
        for (DicNode node : parent.getChildList()) {
            items.addAll(new SelectBoxItem(node.getValue(), node.getNodeName()));
        }
        selectBox.setItems(items);
    }

    public static Drawable getEffectDrawable(String name) {
        // Looks the name up in the effect atlas held by the App instance. It returns null when no
        // region has that name.
        return getDrawable(((App) GU.getApp()).effectAtlas, name);
    }

    /**
     * Returns null when the atlas has no region of that name. A region with "split" data becomes a
     * stretchable nine-patch: the four values are left, right, top and bottom, with optional "pad"
     * data as content padding. Any other region is drawn as a plain texture.
     */
    public static Drawable getDrawable(TextureAtlas atlas, String name) {
        TextureAtlas.AtlasRegion region = atlas.findRegion(name);
        if (region == null) {
            return null;
        }
        int[] splits = region.findValue("split"), pads = region.findValue("pad");
        if (splits != null) {
            final NinePatch npatch = new NinePatch(region, splits[0], splits[1], splits[2], splits[3]);
            if (pads != null) npatch.setPadding(pads[0], pads[1], pads[2], pads[3]);
            return new NinePatchDrawable(npatch);
        } else
            return new TextureRegionDrawable(region);
    }
}
