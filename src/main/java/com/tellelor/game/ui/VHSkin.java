/*
 * Builds and serves the game's scene2d and VisUI styles on top of a libGDX Skin that is backed by
 * a texture atlas. After construction, init must be called: it registers two resized nine-patch
 * drawables, loads skin/ui.json, shifts font baselines, then creates widget styles from fonts and
 * drawables already in the skin. In dev mode the overridden add, getSprite and getDrawable first
 * look for PNG files in the uiFolders directories and fall back to the atlas. Sprites and
 * drawables resolved that way are kept per name in two instance caches.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.kotcrab.vis.ui.Sizes;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.form.SimpleFormValidator;
import com.kotcrab.vis.ui.widget.BusyBar;
import com.kotcrab.vis.ui.widget.LinkLabel;
import com.kotcrab.vis.ui.widget.ListViewStyle;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.MultiSplitPane;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.kotcrab.vis.ui.widget.Separator;
import com.kotcrab.vis.ui.widget.Tooltip;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Resources are stored per name and type, so the same name can hold several styles of different
 * classes. For example, "default" is used for many of them.
 */
public class VHSkin extends Skin {
    /**
     * the directories from which UI image files are loaded in dev mode
     */
    public static Set<String> uiFolders = new HashSet<String>(){{
        add("ui");
    }};
    /**
     * cache of sprites found inside {@link VHSkin#uiFolders},
     * used to prevent creating duplicate sprites if the same key is requested by game code
     */
    private final Map<String, Sprite> spriteCache = new HashMap<String, Sprite>();
    /**
     * cache of drawables found inside {@link VHSkin#uiFolders},
     * used to prevent creating duplicate drawables if the same key is requested by game code
     */
    private final Map<String, Drawable> drawableCache = new HashMap<String, Drawable>();

    /**
     * Skin(TextureAtlas) registers every atlas region through add(name, region,
     * TextureRegion.class). That call reaches the override below, so in dev mode a region is
     * already replaced at construction when a matching PNG exists on disk.
     */
    public VHSkin(TextureAtlas atlas) {
        super(atlas);
    }

    /**
     * The order matters. "dialog_bg" and "textfield" are added before the JSON is loaded. The code
     * after load reads fonts ("medium", "large", "b-medium"…), drawables and the "list" and Window
     * styles, so it needs ui.json already loaded.
     */
    public void init() {
        // newDrawable returns a copy of the named drawable, so the insets and sizes set here do
        // not change "popup_bg" itself. The cast requires the name to resolve to a
        // NinePatchDrawable, or a ClassCastException is thrown.
        NinePatchDrawable bgDrawable = (NinePatchDrawable) newDrawable("popup_bg");
        bgDrawable.setBottomHeight(24);
        bgDrawable.setLeftWidth(24);
        bgDrawable.setRightWidth(24);
        // Content sits 84 px below the top edge but only 24 px inside the other three edges. The
        // drawable never reports less than 480×280.
        bgDrawable.setTopHeight(84);
        bgDrawable.setMinWidth(480);
        bgDrawable.setMinHeight(280);
        add("dialog_bg", bgDrawable, Drawable.class);

        NinePatchDrawable textFieldBgDrawable = (NinePatchDrawable) newDrawable("box");
        textFieldBgDrawable.setRightWidth(20);
        textFieldBgDrawable.setLeftWidth(20);
        textFieldBgDrawable.setTopHeight(10);
        textFieldBgDrawable.setBottomHeight(10);
        textFieldBgDrawable.setMinHeight(60);
        textFieldBgDrawable.setMinWidth(128);
        add("textfield", textFieldBgDrawable, Drawable.class);

        load(Gdx.files.internal("skin/ui.json"));

        //Fix font baseline
        for (BitmapFont font : getAll(BitmapFont.class).values()) {
            BitmapFont.BitmapFontData bfd = font.getData();
            String name = bfd.fontFile.name();
            if (name.startsWith("font-content")) {
                bfd.ascent += bfd.scaleY * 8;
            } else if (name.startsWith("font-button")) {
                bfd.ascent += bfd.scaleY * 10;
            } else if (name.startsWith("font-popup")) {
                bfd.ascent += bfd.scaleY * 15;
            } else if (name.startsWith("monkey_slot")) {
                bfd.ascent += bfd.scaleY * 64;
            } else if (name.startsWith("vegas_slot")) {
                bfd.ascent += bfd.scaleY * 72;
            } else if (name.startsWith("utm_neutra")) {
                bfd.ascent += bfd.scaleY * 12;
            } else if (name.startsWith("font-vip")) {
                bfd.ascent += bfd.scaleY * 10;
            }
            // Characters missing from a font are drawn with its '?' glyph. If the font has no '?',
            // missingGlyph is set to whatever getGlyph returns for it.
            font.getData().missingGlyph = font.getData().getGlyph('?');
        }

        // VisUI widgets read their spacing and icon sizes from the Sizes registered as "default".
        // A scaleFactor of 1 leaves these values unscaled.
        Sizes sizes = new Sizes();
        sizes.scaleFactor = 1;
        sizes.spacingBottom = 8;
        sizes.spacingRight = 6;

        sizes.buttonBarSpacing = 10;
        sizes.borderSize = 1;
        sizes.spinnerButtonHeight = 12;
        sizes.spinnerFieldSize = 50;

        sizes.fileChooserViewModeBigIconsSize = 200;
        sizes.fileChooserViewModeMediumIconsSize = 128;
        sizes.fileChooserViewModeSmallIconsSize = 64;
        sizes.fileChooserViewModeListWidthSize = 150;
        add("default", sizes, Sizes.class);

        VisTextField.VisTextFieldStyle textFieldStyle = new VisTextField.VisTextFieldStyle();
        textFieldStyle.font = getFont("medium");
        // Color(int) reads RGBA8888, so 0x000000FF is opaque black and 0x999999FF is opaque grey
        // for the hint text.
        textFieldStyle.fontColor = new Color(0x000000FF);
        textFieldStyle.messageFontColor = new Color(0x999999FF);

        // tint builds a new drawable, so the shared "white" drawable stays unchanged. The
        // selection is black at 30% alpha over the text.
        NinePatchDrawable selectionDrawable = (NinePatchDrawable) getDrawable("white");
        textFieldStyle.selection = selectionDrawable.tint(new Color(0f, 0f, 0f, 0.3f));
        // This is the "textfield" nine-patch added at the top of init, with 20 px side and 10 px
        // vertical padding.
        textFieldStyle.background = getDrawable("textfield");
        NinePatchDrawable cursorDrawable = (NinePatchDrawable) getDrawable("cursor");
        textFieldStyle.cursor = cursorDrawable.tint(new Color(0x000000FF));
        add("default", textFieldStyle, VisTextField.VisTextFieldStyle.class);

        // Same look as the default text field, but with the "large" font, under the name "otp".
        VisTextField.VisTextFieldStyle otpFieldStyle = new VisTextField.VisTextFieldStyle();
        otpFieldStyle.font = getFont("large");
        otpFieldStyle.fontColor = new Color(0x000000FF);
        otpFieldStyle.messageFontColor = new Color(0x999999FF);

        NinePatchDrawable selectionOtpDrawable = (NinePatchDrawable) getDrawable("white");
        otpFieldStyle.selection = selectionOtpDrawable.tint(new Color(0f, 0f, 0f, 0.3f));
        otpFieldStyle.background = getDrawable("textfield");
        NinePatchDrawable cursorOtpDrawable = (NinePatchDrawable) getDrawable("cursor");
        otpFieldStyle.cursor = cursorOtpDrawable.tint(new Color(0x000000FF));
        add("otp", otpFieldStyle, VisTextField.VisTextFieldStyle.class);

        // A null drawName leaves the style's up drawable unset, so only the font is applied.
        addVisImageTextButtonStyle("default", null, "b-medium");
        // The helper returns the object it stored in the skin. Setting tbs.fontColor afterwards
        // changes the registered style, not a copy.
        VisTextButton.VisTextButtonStyle tbs = addVisTextButtonStyle("default", "btn_green", "b-medium");
        addVisTextButtonStyle("btn_facebook", "btn_facebook", "medium");
        tbs = addVisTextButtonStyle("btn_balance_0", "btn_balance_0", "medium");
        tbs.fontColor = new Color(0xFDCD01FF);
        tbs = addVisTextButtonStyle("btn_balance_1", "btn_balance_1", "medium");
        tbs.fontColor = new Color(0xFDCD01FF);
        addVisTextButtonStyle("btn_green", "btn_green", "b-medium");
        addVisTextButtonStyle("btn_blue", "btn_blue", "b-medium");
        addVisTextButtonStyle("btn_quote", "btn_quote", "small");
        addVisTextButtonStyle("btn_tab_green", "btn_tab_green", "b-large");
        tbs = addVisTextButtonStyle("btn_white_gray", "btn_white_gray", "medium");
        tbs.fontColor = new Color(0x000000FF);
        addVisTextButtonStyle("btn_red", "btn_red", "b-medium");
        // "btn_red" and "btn_red_large" share one background and differ only in font, as do
        // "btn_yellow" and "btn_positive".
        addVisTextButtonStyle("btn_red_large", "btn_red", "b-large");
        addVisTextButtonStyle("btn_yellow", "btn_yellow", "b-medium");
        addVisTextButtonStyle("btn_positive", "btn_yellow", "medium");
        addVisTextButtonStyle("btn_negative", "btn_red", "medium");

        // This style has no drawables, so only the text is drawn. The down color 0xC9310499 has
        // alpha 0x99, about 60%.
        VisTextButton.VisTextButtonStyle spin = new VisTextButton.VisTextButtonStyle();
        spin.font = getFont("b-large");
        spin.fontColor = new Color(0x753306FF);
        spin.overFontColor = new Color(0xC93104FF);
        spin.downFontColor = new Color(0xC9310499);
        add("spin", spin, VisTextButton.VisTextButtonStyle.class);

        // When checked, the button swaps to the "_ck" drawable and white text. Otherwise it uses
        // grey text.
        VisTextButton.VisTextButtonStyle btn_filter = new VisTextButton.VisTextButtonStyle();
        btn_filter.up = getDrawable("btn_filter");
        btn_filter.checked = getDrawable("btn_filter_ck");
        btn_filter.font = getFont("b-small");
        btn_filter.fontColor = new Color(0x7C8D8DFF);
        btn_filter.checkedFontColor = new Color(0xFFFFFFFF);
        add("btn_filter", btn_filter, VisTextButton.VisTextButtonStyle.class);

        VisTextButton.VisTextButtonStyle btn_filter_1 = new VisTextButton.VisTextButtonStyle();
        btn_filter_1.up = getDrawable("btn_filter_1");
        btn_filter_1.over = getDrawable("btn_filter_1_hv");
        btn_filter_1.checked = getDrawable("btn_filter_1_ck");
        btn_filter_1.font = getFont("b-small");
        btn_filter_1.fontColor = new Color(0x183D50FF);
        add("btn_filter_1", btn_filter_1, VisTextButton.VisTextButtonStyle.class);

        // The return values are reassigned without use. Each call only registers a style whose up
        // drawable is the named image.
        VisImageButton.VisImageButtonStyle ibStyle = addVisImageButtonStyle("btn_circle_blue", "btn_circle_blue");
        ibStyle = addVisImageButtonStyle("back-window", "dialog_back");
        ibStyle = addVisImageButtonStyle("btn_red", "btn_red");
        ibStyle = addVisImageButtonStyle("btn_positive", "btn_yellow");
        ibStyle = addVisImageButtonStyle("btn_negative", "btn_red");
        ibStyle = addVisImageButtonStyle("btn_player96", "player_bg");
        // imageUp is set and up is not, so the close button draws just its icon, with no button
        // background.
        ibStyle = new VisImageButton.VisImageButtonStyle();
        ibStyle.imageUp = getDrawable("close");
        add("close-window", ibStyle, VisImageButton.VisImageButtonStyle.class);

        ibStyle = new VisImageButton.VisImageButtonStyle();
        add("default", ibStyle, VisImageButton.VisImageButtonStyle.class);

        // Both separators use the "rect" drawable: "default" is 1 px thick and "menu" is 3 px.
        Separator.SeparatorStyle separatorStyle = new Separator.SeparatorStyle();
        separatorStyle.background = getDrawable("rect");
        separatorStyle.thickness = 1;
        add("default", separatorStyle, Separator.SeparatorStyle.class);

        separatorStyle = new Separator.SeparatorStyle();
        separatorStyle.background = getDrawable("rect");
        separatorStyle.thickness = 3;
        add("menu", separatorStyle, Separator.SeparatorStyle.class);

        LinkLabel.LinkLabelStyle linkStyle = new LinkLabel.LinkLabelStyle();
        linkStyle.fontColor = new Color(Color.WHITE);
        linkStyle.underline = getDrawable("link-underline");
        linkStyle.font = getFont("medium");
        add("default", linkStyle, LinkLabel.LinkLabelStyle.class);

        SimpleFormValidator.FormValidatorStyle formValidatorStyle = new SimpleFormValidator.FormValidatorStyle();
        formValidatorStyle.errorLabelColor = Color.RED;
        formValidatorStyle.validLabelColor = Color.BLACK;
        add("default", formValidatorStyle, SimpleFormValidator.FormValidatorStyle.class);

        // The names "default-vertical" and "default-horizontal" pick the handle by split
        // direction. The "-over" drawables show while the pointer is on the handle.
        VisSplitPane.VisSplitPaneStyle vSplitPaneStyle = new VisSplitPane.VisSplitPaneStyle();
        vSplitPaneStyle.handle = getDrawable("splitpane-vertical");
        vSplitPaneStyle.handleOver = getDrawable("splitpane-vertical-over");
        add("default-vertical", vSplitPaneStyle, VisSplitPane.VisSplitPaneStyle.class);

        VisSplitPane.VisSplitPaneStyle hSplitPaneStyle = new VisSplitPane.VisSplitPaneStyle();
        hSplitPaneStyle.handle = getDrawable("splitpane");
        hSplitPaneStyle.handleOver = getDrawable("splitpane-over");
        add("default-horizontal", hSplitPaneStyle, VisSplitPane.VisSplitPaneStyle.class);

        MultiSplitPane.MultiSplitPaneStyle vMultiSplitPaneStyle = new MultiSplitPane.MultiSplitPaneStyle();
        vMultiSplitPaneStyle.handle = getDrawable("splitpane-vertical");
        vMultiSplitPaneStyle.handleOver = getDrawable("splitpane-vertical-over");
        add("default-vertical", vMultiSplitPaneStyle, MultiSplitPane.MultiSplitPaneStyle.class);

        MultiSplitPane.MultiSplitPaneStyle hMultiSplitPaneStyle = new MultiSplitPane.MultiSplitPaneStyle();
        hMultiSplitPaneStyle.handle = getDrawable("splitpane");
        hMultiSplitPaneStyle.handleOver = getDrawable("splitpane-over");
        add("default-horizontal", hMultiSplitPaneStyle, MultiSplitPane.MultiSplitPaneStyle.class);

        // Segments 100 px wide run along a 2 px tall bar, extending 50 px past its ends.
        BusyBar.BusyBarStyle busyBarStyle = new BusyBar.BusyBarStyle();
        busyBarStyle.height = 2;
        busyBarStyle.segment = getDrawable("vis-blue");
        busyBarStyle.segmentWidth = 100;
        busyBarStyle.segmentOverflow = 50;
        add("default", busyBarStyle, BusyBar.BusyBarStyle.class);

        ListViewStyle lvs = new ListViewStyle();
        // The "list" ScrollPaneStyle is not created in init, so it must come from ui.json.
        // Skin.get throws a GdxRuntimeException when it is absent.
        lvs.scrollPaneStyle = get("list", ScrollPane.ScrollPaneStyle.class);
        add("default", lvs, ListViewStyle.class);

        MenuItem.MenuItemStyle mis = new MenuItem.MenuItemStyle();
        mis.subMenu = getDrawable("sub-menu");
        mis.down = getDrawable("button-down");
        mis.up = getDrawable("button");
        mis.over = getDrawable("button-over");
        mis.disabled = getDrawable("button");
        mis.font = getFont("small");
        mis.fontColor = getColor("white");
        // A reddish color at 32% alpha for disabled items, which reuse the normal "button"
        // drawable.
        mis.disabledFontColor = new Color(1f, 0.32f, 0.32f, 0.32f);
        add("default", mis, MenuItem.MenuItemStyle.class);

        Tooltip.TooltipStyle tts = new Tooltip.TooltipStyle();
        tts.background = getDrawable("tooltip-bg");
        add("default", tts, Tooltip.TooltipStyle.class);

        Window.WindowStyle ws = get("default", Window.WindowStyle.class);
        PopupMenu.PopupMenuStyle pms = new PopupMenu.PopupMenuStyle();
        // The popup background derives from the default Window style's background loaded from the
        // JSON. Its top inset is then set to 20.
        pms.background = UI.tint(ws.background, Color.WHITE);
        pms.background.setTopHeight(20);
        add("default", pms, PopupMenu.PopupMenuStyle.class);

        // Skin keys entries by name and type, so this add replaces the tooltip style registered a
        // few lines above.
        tts = new Tooltip.TooltipStyle();
        tts.background = getDrawable("tooltip-bg");
        add("default", tts, Tooltip.TooltipStyle.class);

        VisCheckBox.VisCheckBoxStyle cbs = new VisCheckBox.VisCheckBoxStyle();
        // The same "vis-check" drawable is used for the normal, hover and pressed states, so only
        // the tick marks a change.
        cbs.checkBackground = getDrawable("vis-check");
        cbs.checkBackgroundOver = getDrawable("vis-check");
        cbs.checkBackgroundDown = getDrawable("vis-check");
        cbs.tick = getDrawable("vis-check-tick");
        cbs.font = getFont("medium");
        add("default", cbs, VisCheckBox.VisCheckBoxStyle.class);
    }

    /**
     * Creates, registers under name and returns the style. An empty or null drawName skips the
     * background, but fontName must name a font in the skin.
     */
    public VisImageTextButton.VisImageTextButtonStyle addVisImageTextButtonStyle(String name, String drawName, String fontName) {
        VisImageTextButton.VisImageTextButtonStyle btnStyle = new VisImageTextButton.VisImageTextButtonStyle();
        if(drawName!=null && !drawName.isEmpty())
            btnStyle.up = getDrawable(drawName);
        btnStyle.font = getFont(fontName);
        add(name, btnStyle, VisImageTextButton.VisImageTextButtonStyle.class);
        return btnStyle;
    }

    /**
     * Unlike the image-text variant, drawName is always looked up. A missing drawable makes
     * getDrawable throw.
     */
    public VisTextButton.VisTextButtonStyle addVisTextButtonStyle(String name, String drawName, String fontName) {
        VisTextButton.VisTextButtonStyle btnStyle = new VisTextButton.VisTextButtonStyle();
        btnStyle.up = getDrawable(drawName);
        btnStyle.font = getFont(fontName);
        add(name, btnStyle, VisTextButton.VisTextButtonStyle.class);
        return btnStyle;
    }

    /**
     * Only the button background (up) is set, with no image. Callers add the image or set other
     * fields on the returned, registered style.
     */
    public VisImageButton.VisImageButtonStyle addVisImageButtonStyle(String name, String drawName) {
        VisImageButton.VisImageButtonStyle imgBtnStyle = new VisImageButton.VisImageButtonStyle();
        imgBtnStyle.up = getDrawable(drawName);
        add(name, imgBtnStyle, VisImageButton.VisImageButtonStyle.class);
        return imgBtnStyle;
    }

    /**
     * Copies the Label.LabelStyle named styleName from the skin VisUI currently holds, which need
     * not be this instance; the copy can be changed through the builder methods without altering
     * the shared style.
     */
    public static LabelStyle createLabelStyle(String styleName) {
        return new LabelStyle(VisUI.getSkin().get(styleName, Label.LabelStyle.class));
    }

    /**
     * Looks for fileName directly inside each existing folder and returns the first hit, or null
     * when no folder has it. For example, with the default set, "close.png" resolves only as
     * ui/close.png. Subfolders are not searched.
     */
    public static FileHandle findUIFile(String fileName) {
        FileHandle file;
        for (String folder : uiFolders) {
            FileHandle dirHandle = new FileHandle(folder);
            if(!dirHandle.exists()) continue;

            file = dirHandle.child(fileName);
            if (file.exists()) {
                return file;
            }
        }

        return null;
    }

    /*
     * In dev mode, Skin methods read images from the UI folders on disk before falling back to the atlas
     */
    @Override
    public void add(String name, Object resource, Class type) {
        if (!GU.isInDevMode()) {
            super.add(name, resource, type);
            return;
        }

        if (type == TextureRegion.class) {
            FileHandle textureFile = findUIFile(name + ".png");

            if (textureFile != null && textureFile.exists()) {
                Texture texture = new Texture(textureFile);
                texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
                // The region covers the whole file, so the atlas region's bounds are dropped for
                // this name.
                resource = new TextureRegion(texture);
            }
        }

        super.add(name, resource, type);
    }

    @Override
    public Sprite getSprite(String name) {
        if (!GU.isInDevMode()) {
            return super.getSprite(name);
        }

        Sprite sprite = spriteCache.get(name);
        if (sprite != null) {
            return sprite;
        }

        FileHandle spriteFile = findUIFile(name + ".png");

        if (spriteFile != null && spriteFile.exists()) {
            Texture texture = new Texture(spriteFile);
            texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
            TextureRegion region = new TextureRegion(texture);
            sprite = new Sprite(region);
        } else {
            //get from atlas if can't find file in dir
            sprite = super.getSprite(name);
        }

        // Sprites taken from the atlas are cached as well, so the disk is only checked on the
        // first request for a name.
        spriteCache.put(name, sprite);

        return sprite;
    }

    @Override
    public Drawable getDrawable(String name) {
        if (!GU.isInDevMode()) {
            return super.getDrawable(name);
        }

        Drawable drawable = drawableCache.get(name);
        if (drawable != null) {
            return drawable;
        }

        // Skin.newDrawable(String) also resolves through this method, which is how init's
        // "popup_bg" and "box" copies can come from disk.
        FileHandle drawableFile = findUIFile(name + ".9.png");

        if (drawableFile != null && drawableFile.exists()) {
            Texture texture = new Texture(drawableFile);
            texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
            NinePatch ninePatch = GU.loadImageAsNinePatch(texture);
            drawable = new NinePatchDrawable(ninePatch);
        } else {
            // The stock lookup throws when no drawable or region has this name. Catching it lets a
            // plain PNG on disk fill the gap.
            try {
                //get from atlas if can't find file in dir
                drawable = super.getDrawable(name);
            } catch (Exception e) {
                FileHandle pngFile = findUIFile(name + ".png");

                if (pngFile != null && pngFile.exists()) {
                    Texture texture = new Texture(pngFile);
                    texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
                    TextureRegion textureRegion = new TextureRegion(texture);
                    drawable = new TextureRegionDrawable(textureRegion);
                } else {
                    // Nothing is cached on this path, so a later call retries the disk and the
                    // atlas.
                    throw e;
                }
            }
        }

        // The cached object is handed to every caller. init only changes copies made by
        // newDrawable or tint, so cached entries stay intact.
        drawableCache.put(name, drawable);

        return drawable;
    }

    /**
     * Label.LabelStyle with chainable setters, each returning this. For example,
     * createLabelStyle("default").fontColor(c).background(d) yields a configured copy.
     */
    public static class LabelStyle extends Label.LabelStyle {
        public LabelStyle() {
        }

        /**
         * The superclass copy constructor shares the font and background but copies fontColor into
         * a new Color.
         */
        public LabelStyle(Label.LabelStyle style) {
            super(style);
        }

        public LabelStyle background(Drawable background) {
            this.background = background;
            return this;
        }

        /**
         * Stores the given Color itself, so later changes to that Color object also change this
         * style.
         */
        public LabelStyle fontColor(Color fontColor) {
            this.fontColor = fontColor;
            return this;
        }

        public LabelStyle font(BitmapFont font) {
            this.font = font;
            return this;
        }
    }
}
