/*
 * Builds a chat side panel that slides in from the right edge over a full-screen background. A
 * quote tab and an emoticon tab sit above the inherited message list and text field. Buttons in
 * either tab send a CHAT.SEND message with their text and the current channel type through
 * GU.send. createUI builds both tab tables, swaps them into one scroll pane through
 * updateTabPanel, and restores the last chosen tab from the "table" preferences under "chatTab".
 * show and hide run opposite half-second slide and fade actions, and hide removes both actors from
 * the stage at the end.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;

public class TableChatBox extends ChatBox {
    /**
     * Tab ids. The tab buttons carry them as their names, so updateTabPanel can parse them back
     * and the choice can be stored as an integer.
     */
    private static final int QUOTE_TAB = 1;
    private static final int EMOTICON_TAB = 2;
    private static final int MESSAGE_TAB = 3;

    private Table quoteTable;
    private Table emoticonTable;
    private ButtonGroup<Button> tabGroup;
    private ScrollPane tabScrollPane;
    private int currentTab;

    public TableChatBox(byte channelType) throws Exception {
        super(channelType);
    }

    /**
     * Requires a checked button in tabGroup. It parses that button's name and puts the matching
     * table into tabScrollPane, leaving the pane unchanged for any other number.
     */
    private void updateTabPanel() {
        currentTab = Integer.valueOf(tabGroup.getChecked().getName());
        if (currentTab == MESSAGE_TAB) {
            tabScrollPane.setActor(contentTable);
        } else if (currentTab == QUOTE_TAB) {
            tabScrollPane.setActor(quoteTable);
        } else if (currentTab == EMOTICON_TAB) {
            tabScrollPane.setActor(emoticonTable);
        }
    }

    @Override
    public void createUI() {
        super.createUI();

        // Sixteen emoticons in a four-column grid: i = 3, 7, 11 and 15 end a row.
        emoticonTable = new VisTable().top();
        emoticonTable.defaults().space(16f);
        for (int i = 0; i < 16; i++) {
            // Each index is formatted with the pattern "000", and that string both names the
            // drawable and follows "emoticon#" in the sent text.
            final String s = StringUtil.format(i, "000");
            final Drawable d = UI.getEffectDrawable("emoticon" + s);
            emoticonTable.add(UI.createImageButton(d, new Callback() {
                @Override
                public void call() throws Exception {
                    OutboundMessage out = new OutboundMessage("CHAT.SEND");
                    out.writeString("emoticon#" + s);
                    out.writeByte(currentChannelType);
                    GU.send(out, null, true, false);

                    // Unlike a quote, an emoticon closes the panel after sending.
                    onMessageSent();
                    hide();
                }
            })).size(76f, 76f).expandX();
            if ((i + 1) % 4 == 0) {
                emoticonTable.row();
            }
        }

        quoteTable = new VisTable().top();
        // Uniform cells keep both quote columns the same width. A row ends after every second
        // quote, so an odd count leaves one button in the last row.
        quoteTable.defaults().space(16f).uniform();
        LinkedList<String> quotes = App.quotes;
        for (int i = 0; i < quotes.size(); i++) {
            final String content = quotes.get(i);
            VisTextButton quoteButton = UI.createTextButton(content, "btn_quote", new Callback() {
                @Override
                public void call() throws Exception {
                    OutboundMessage out = new OutboundMessage("CHAT.SEND");
                    out.writeString(content);
                    out.writeByte(currentChannelType);
                    GU.send(out, null, true, false);

                    onMessageSent();
                }
            });
            // Each quote takes the height of its style's up drawable, so the button matches its
            // background image.
            quoteTable.add(quoteButton).height(quoteButton.getStyle().up.getMinHeight()).growX();
            if ((i + 1) % 2 == 0) {
                quoteTable.row();
            }
        }
        // Shared by both tabs: it switches the visible table, then stores the tab id and flushes
        // it to the preferences store.
        Callback tabCallback = new Callback() {
            @Override
            public void call() {
                updateTabPanel();
                Preferences settings = Gdx.app.getPreferences("table");
                settings.putInteger("chatTab", currentTab);
                settings.flush();
            }
        };
        Button quickMessageTab = createTabButton("ic_chat", GU.getString("CHAT.QUOTE"), tabCallback);
        Button emoticonTab = createTabButton("ic_emoticon", GU.getString("CHAT.EMOTICON"), tabCallback);
        tabGroup = new ButtonGroup<Button>();
        tabGroup.add(quickMessageTab);
        tabGroup.add(emoticonTab);
        // The names must be the id strings, because updateTabPanel parses them.
        quickMessageTab.setName(String.valueOf(QUOTE_TAB));
        emoticonTab.setName(String.valueOf(EMOTICON_TAB));

        // An empty placeholder until updateTabPanel sets the real table.
        tabScrollPane = new VisScrollPane(new Actor());

        // Drops the cells already in this table so that the three-column layout below replaces
        // them; scrollPane and textField are added back into it.
        clearChildren();
        pad(16f).defaults().space(16f);
        add(quickMessageTab).expandX().left();
        add(emoticonTab).expandX().left();
        add(UI.createImageButton("close", new Callback() {
            @Override
            public void call() throws Exception {
                hide();
            }
        })).expandX().right().pad(-4f, 0f, -4f, 0f).row();
        add(new VisImage("horz_line")).height(3f).growX().colspan(3).row();
        add(tabScrollPane).growX().height(360f).colspan(3).row();
        add(new VisImage("horz_line")).height(3f).growX().colspan(3).row();
        add(scrollPane).grow().colspan(3).row();
        add(textField).colspan(3).growX();

        Preferences settings = Gdx.app.getPreferences("table");
        // Without a stored value, the emoticon tab is chosen; any stored value other than
        // EMOTICON_TAB, such as 1 or 3, selects the quote tab.
        if ((settings.contains("chatTab") ? settings.getInteger("chatTab") : EMOTICON_TAB) == EMOTICON_TAB) {
            emoticonTab.setChecked(true);
        } else {
            quickMessageTab.setChecked(true);
        }
        // Must follow setChecked, because it reads the checked button to fill the scroll pane.
        updateTabPanel();
    }

    @Override
    protected void createBackground() {
        bg = new VisImage(GU.getDrawable("bg_right"));
        GU.addClickCallback(bg, new Callback() {
            @Override
            public void call() throws Exception {
                hide();
            }
        });
    }

    private Button createTabButton(String iconName, String text, Callback callback) {
        // The cast is needed for tint; an icon that is not a TextureRegionDrawable throws
        // ClassCastException here.
        TextureRegionDrawable icon = (TextureRegionDrawable) GU.getDrawable(iconName);

        VisImageTextButton.VisImageTextButtonStyle style = new VisImageTextButton.VisImageTextButtonStyle();
        style.font = GU.getFont("small");
        // The colour is RGBA8888: grey with alpha 0xCC. The unchecked icon is tinted with it,
        // while the checked icon keeps its own colours.
        style.fontColor = new Color(0x888888CC);
        style.checkedFontColor = Color.WHITE;
        style.imageUp = icon.tint(style.fontColor);
        style.imageChecked = icon;

        VisImageTextButton button = new VisImageTextButton(text, style);
        // Sizes the image cell to the icon's minimum size, with 8 units before the text.
        button.getImageCell().padRight(8f).size(style.imageUp.getMinWidth(), style.imageUp.getMinHeight());
        GU.addClickCallback(button, callback);
        return button;
    }

    @Override
    public void resize(boolean rebuild) {
        // The panel is fixed at 440 wide and full client height, pinned to the right edge.
        setSize(440f, GU.clientHeight());
        layout();
        setPosition(GU.clientWidth() - getWidth(), 0f);

        if (bg != null) {
            bg.setSize(GU.clientWidth(), GU.clientHeight());
            bg.setPosition(0f, 0f);
        }
    }

    @Override
    public void show() {
        resize(true);
        // Clearing actions first stops a running hide, whose removeActor would otherwise take the
        // re-added panel off the stage.
        clearActions();
        if (bg != null) {
            bg.clearActions();
            // The background is added before the panel, so it is drawn beneath it.
            GU.getStage().addActor(bg);
        }
        GU.getStage().addActor(this);

        // Starts off-screen at x = clientWidth and slides to clientWidth minus the width over 0.5
        // seconds while the background fades in.
        addAction(Actions.sequence(
                Actions.moveTo(GU.clientWidth(), 0f),
                Actions.moveTo(GU.clientWidth() - getWidth(), 0f, 0.5f, Interpolation.sineIn)));
        if (bg != null) {
            bg.addAction(Actions.sequence(
                    Actions.alpha(0f),
                    Actions.alpha(1f, 0.5f, Interpolation.sineIn)));
        }
    }

    @Override
    public void hide() {
        // The reverse of show: both actors slide or fade out over 0.5 seconds, then are removed
        // from the stage.
        addAction(Actions.sequence(
                Actions.moveTo(GU.clientWidth() - getWidth(), 0f),
                Actions.moveTo(GU.clientWidth(), 0f, 0.5f, Interpolation.sineIn),
                Actions.removeActor()
        ));
        if (bg != null) {
            bg.addAction(Actions.sequence(
                    Actions.alpha(1f),
                    Actions.alpha(0f, 0.5f, Interpolation.sineIn),
                    Actions.removeActor()
            ));
        }
    }
}
