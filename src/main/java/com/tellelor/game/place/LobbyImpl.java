/*
 * Builds the lobby screen and keeps it current: a header, a row of category buttons, a scrolling
 * row of game tiles, a rotating side banner and a footer of shortcut buttons. createUI registers
 * the visible games into category lists, picks the stored category and has updateGameList build
 * tiles for it. updatePotData and updateZonePlayer run on that build and again every 30 seconds,
 * filling the pot, promotion and player labels that the tiles register by name or in
 * promotionRateLabelByGameCode. The side banner list comes from the server; once every banner
 * image has loaded, changeNextSideBanner, changeSideBanner and nextSideBanner keep rotating it
 * through the shared sideBanners, nextSideBannerIndex and activeSideBanner fields. layoutUI
 * expects createUI to have run, since it uses the header, tables and lists created there.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.utils.SkeletonActor;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.HighLowBetCallback;
import com.tellelor.game.callback.IMCallback;
import com.tellelor.game.callback.MiniPokerCallback;
import com.tellelor.game.callback.OpenFbFanPageCallback;
import com.tellelor.game.callback.ShowCandySlotCallback;
import com.tellelor.game.callback.ShowEventCallback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.callback.ShowMonkeySlotCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.callback.ShowVIPCallback;
import com.tellelor.game.callback.ShowVegasSlotCallback;
import com.tellelor.game.core.ZoneImpl;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ClipGroup;
import com.tellelor.game.ui.FloatAccordion;
import com.tellelor.game.ui.PlaceHeader;
import com.tellelor.game.ui.SideBanner;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Lobby place whose widgets and lists are all created in createUI, so every field below except
 * zoneGroup and the two flags stays null until then.
 */
public class LobbyImpl extends Lobby {
    private PlaceHeader header;
    private Table footerTable;
    private VisTable mainTable;
    /**
     * Both flags describe only the category now shown; updateGameList resets them, and the polling
     * methods skip their requests while the flag is true.
     */
    private boolean noGameContainsPot = true;
    private boolean noGameContainsPlayer = true;
    /**
     * Maps a game code to the promotion label on its star badge; createGameZoneButton fills it, so
     * a rebuilt category overwrites the entries for its codes.
     */
    private Map<String, Label> promotionRateLabelByGameCode;
    /**
     * Replaced as a whole by the loadSideBanner callback, trimmed in place by nextSideBanner when
     * banners expire, and set to null by destroySideBanners.
     */
    public LinkedList<SideBanner> sideBanners;
    private Group sideBannerContainer;
    /**
     * Position in sideBanners where the next search starts; nextSideBanner wraps it to 0 past the
     * end.
     */
    private int nextSideBannerIndex = 0;
    /**
     * Banner now in the container; it is null while the slot is empty and between an old banner
     * leaving and a new one being set.
     */
    private SideBanner activeSideBanner = null;
    /**
     * Each button's user object is the list of zones it shows, and updateGameList reads it from
     * the checked button.
     */
    private ButtonGroup<VisTextButton> gameCategoryButtonGroup;
    /**
     * allGames receives every zone that addZone keeps, and each of those zones also goes into
     * exactly one of the three lists below.
     */
    private List<GameZone> allGames;
    private List<GameZone> cardGames;
    private List<GameZone> bigSlotGames;
    private List<GameZone> smallSlotGames;
    /**
     * Row of tiles inside the scroll pane, cleared and refilled by each updateGameList call.
     */
    private HorizontalGroup zoneGroup = new HorizontalGroup().padLeft(8).padRight(8).left().fill();

    public LobbyImpl(Place place) {
        super(place);
    }

    @Override
    public void createUI() throws Exception {
        // Runs the base setup first; the code below adds actors to ui and removes chatButton, both
        // inherited fields.
        super.createUI();

        header = new PlaceHeader();
        // Index 0 puts the header first in draw order, behind the tables added later.
        ui.addActorAt(0, header);

        promotionRateLabelByGameCode = new HashMap<String, Label>();
        allGames = new LinkedList<GameZone>();
        cardGames = new LinkedList<GameZone>();
        bigSlotGames = new LinkedList<GameZone>();
        smallSlotGames = new LinkedList<GameZone>();

        // The order of these calls sets the order of tiles in each list. addZone drops any code
        // not in visibleGames, so a category can end up empty.
        addZone(bigSlotGames, allGames, "vegas_slot", true, true, false, new ShowVegasSlotCallback());
        addZone(bigSlotGames, allGames, "monkey_slot", true, true, false, new ShowMonkeySlotCallback());
        // Klaklouk and sesku start a quick play instead of entering their zone place.
        addZone(cardGames, allGames, "klaklouk", true, false, true, new Callback() {
            @Override
            public void call() throws Exception {
                GU.currentPlace.quickPlay("", (byte) -1, "klaklouk");
            }
        });
        // A null callback makes addZone substitute its default enter-or-login callback.
        addZone(cardGames, allGames, "1", true, false, true, null);
        addZone(smallSlotGames, allGames, "hl_bet", true, false, false, new HighLowBetCallback(null));
        addZone(smallSlotGames, allGames, "mini_poker", true, false, false, new MiniPokerCallback());
        addZone(smallSlotGames, allGames, "candy_slot", true, true, false, new ShowCandySlotCallback());
        addZone(cardGames, allGames, "maubinh", true, false, true, null);
        addZone(cardGames, allGames, "poker", true, false, true, null);
        addZone(cardGames, allGames, "sesku", true, false, true, new Callback() {
            @Override
            public void call() throws Exception {
                GU.currentPlace.quickPlay("", (byte) -1, "sesku");
            }
        });

        gameCategoryButtonGroup = new ButtonGroup<VisTextButton>();
        // One minimum and one maximum keep exactly one category checked, so updateGameList always
        // finds a checked button.
        gameCategoryButtonGroup.setMinCheckCount(1);
        gameCategoryButtonGroup.setMaxCheckCount(1);

        VisTable categoryTable = new VisTable();
        categoryTable.defaults().space(5f);
        Preferences pref = Gdx.app.getPreferences("lobby");
        // Index saved by the category click handler; 0 (ALL_GAME) when nothing is stored.
        int categoryIndex = pref.getInteger("categoryIndex", 0);

        addGameCategory(categoryTable, "ALL_GAME", allGames, categoryIndex == 0);
        // i counts only the categories actually added, so indexes match getCheckedIndex. With no
        // card games, SLOT_GAME gets index 1 and MINI_GAME gets 2.
        int i = 1;
        if (!cardGames.isEmpty()) {
            addGameCategory(categoryTable, "CARD_GAME", cardGames, categoryIndex == i++);
        }
        if (!bigSlotGames.isEmpty()) {
            addGameCategory(categoryTable, "SLOT_GAME", bigSlotGames, categoryIndex == i++);
        }
        if (!smallSlotGames.isEmpty()) {
            addGameCategory(categoryTable, "MINI_GAME", smallSlotGames, categoryIndex == i++);
        }

        // Builds the tiles for the checked category and makes the first pot and player requests
        // without animation.
        updateGameList();

        // Clipping hides banners while they slide in from the right or out to the left of this
        // box.
        sideBannerContainer = new ClipGroup();

        mainTable = new VisTable();
        mainTable.add(categoryTable).colspan(2).row();
        // The negative bottom pad pulls the banner and tile row up to overlap the divider image.
        mainTable.add(new VisImage("dash")).padBottom(-16).colspan(2).row();
        mainTable.add(sideBannerContainer).width(260).height(434).fillX().growY();
        mainTable.add(new ScrollPane(zoneGroup)).grow();
        ui.addActor(mainTable);

        Button giftCode = createTaggedButton("GIFT_CODE", "ic_gift_code", new ShowRechargeCallback(new String[]{"RECHARGE_BY_GIFT_CODE"}));
        VisImageButton mail = (VisImageButton) createTaggedButton("NOTIFICATION", "ic_lobby_pm", new IMCallback(null));
        Button fanPage = createTaggedButton("FAN_PAGE", "ic_fb", new OpenFbFanPageCallback());

        CPlayer cplayer = GU.getCPlayer();
        // The count label is shown only when at least one mail is unread.
        VisLabel mailCount = UI.addButtonTip(mail, "cplayerMailUnreadCount", String.valueOf(cplayer.getMailUnreadCount()));
        mailCount.setSize(20, 20);
        mailCount.setVisible(cplayer.getMailUnreadCount() > 0);
        // Centres the badge 10 px in from the right edge of the mail icon cell and 10 px below its
        // half height.
        mailCount.setPosition(mail.getImageCell().getPrefWidth() - 10, mail.getImageCell().getPrefHeight() / 2 - 10, Align.center);

        VisTable footerButtons = new VisTable();
        footerButtons.background("bg_footer_c");
        // A -64 top pad lets each icon rise above the footer background strip.
        footerButtons.add(giftCode).padTop(-64).expandX();
        footerButtons.add(mail).padTop(-64).bottom().expandX();
        // The VIP button appears only when the market config has a Children.WITHDRAW child.
        if (GU.getApp().marketConfig.getChild("Children.WITHDRAW") != null) {
            footerButtons.add(createTaggedButton("VIP", "ic_lobby_vip", new ShowVIPCallback()))
                    .padTop(-64).bottom().expandX();
        }
        footerButtons.add(fanPage).padTop(-64).bottom().expandX();
        // Dev mode adds a button that opens the test module list dialog.
        if (GU.getApp().isInDevMode()) {
            footerButtons.add(createTaggedButton("LIST_TEST_MODULE", "ic_fb", new Callback() {
                @Override
                public void call() {
                    new ListModuleDialog().show(GU.getStage());
                }
            })).padTop(-64).bottom().expandX();
        }

        footerTable = new Table();
        footerTable.add(new VisImage("bg_footer_l")).growX();
        // The centre piece is 740 wide and as tall as its background. The half-pixel negative pads
        // make it overlap both side images.
        footerTable.add(footerButtons).size(740, footerButtons.getBackground().getMinHeight()).padLeft(-0.5f).padRight(-0.5f);
        footerTable.add(new VisImage("bg_footer_r")).growX();
        footerTable.pack();
        ui.addActor(footerTable);

        // The lobby has no chat button.
        chatButton.remove();

        // This callback runs before any banner image is loaded. It disposes the textures of the
        // previous list and then stores the new one, whose actors are still null.
        loadSideBanner(new ArgCallback<LinkedList<SideBanner>>() {
            @Override
            public void call(LinkedList<SideBanner> arg) {
                destroySideBanners();
                sideBanners = arg;
            }
        });

        // Every 30 seconds, pots, promotions and player counts are fetched again and animate to
        // their new values.
        ui.addAction(Actions.forever(Actions.sequence(Actions.delay(30), Actions.run(new Runnable() {
            @Override
            public void run() {
                updatePotData(true);
                updateZonePlayer(true);
            }
        }))));
    }

    @Override
    public void destroyUI() {
        super.destroyUI();
        // Banner textures are disposed after the base teardown.
        destroySideBanners();
    }

    /**
     * Adds one category toggle button. Its user object is the zone list, and a click rebuilds the
     * tiles and saves the group index for the next session.
     */
    private void addGameCategory(Table table, String nameId, List<GameZone> zones, boolean isChecked) {
        VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
        style.checked = GU.getDrawable("btn_category_game_select");
        style.up = GU.getDrawable("btn_category_game");
        style.font = GU.getFont("medium");
        style.fontColor = Color.WHITE;
        style.checkedFontColor = Color.BLACK;

        VisTextButton tb = new VisTextButton(GU.getString(nameId), style);
        table.add(tb).size(199, 48);
        GU.addClickCallback(tb, new Callback() {
            @Override
            public void call() {
                updateGameList();

                Preferences pref = Gdx.app.getPreferences("lobby");
                // getCheckedIndex is the button's position in the group, the same numbering that
                // createUI's i follows.
                pref.putInteger("categoryIndex", gameCategoryButtonGroup.getCheckedIndex());
                pref.flush();
            }
        });
        tb.setUserObject(zones);
        // Checked state is set before the button joins the group, so the stored category starts
        // checked and the group's one-checked limit unchecks any other.
        tb.setChecked(isChecked);
        tb.padBottom(-10.0f);

        gameCategoryButtonGroup.add(tb);
    }

    /**
     * Image button with its icon cell 100 px high and a 108x20 text tag in a second row below it.
     */
    public Button createTaggedButton(String nameId, String icon, Callback cb) {
        VisImageButton ib = UI.createImageButton(icon, cb);
        ib.getImageCell().height(100f);
        VisLabel tag = new VisLabel(GU.getString(nameId), "medium", new Color(Color.WHITE));
        tag.setAlignment(Align.center);
        ib.row();
        ib.add(tag).size(108, 20).padBottom(4);

        return ib;
    }

    @Override
    public void layoutUI(boolean initialize) throws Exception {
        header.layoutUI();
        // The footer spans the client width and the main table is 526 high, centred 4 px below the
        // client centre.
        footerTable.setWidth(GU.clientWidth());
        mainTable.setSize(GU.clientWidth(), 526);
        mainTable.setPosition(
                GU.clientHW(),
                GU.clientHH() - 4,
                Align.center);

        // The floating mini-game and jackpot panels are shown only when at least one mini game is
        // visible.
        if (!smallSlotGames.isEmpty()) {
            FloatAccordion.show(MiniGameContainer.class, MiniGameContainer.getMiniGameFactory());
            FloatAccordion.show(JackpotContainer.class, JackpotContainer.getJackpotFactory());
        }

        // Re-centres the shown banner after a resize. Banners in mid-slide get their position from
        // their own actions.
        if (activeSideBanner != null) {
            float containerWidth = sideBannerContainer.getWidth();
            float containerHeight = sideBannerContainer.getHeight();
            float width = activeSideBanner.actor.getWidth();
            float height = activeSideBanner.actor.getHeight();
            activeSideBanner.actor.setPosition((containerWidth - width) / 2, (containerHeight - height) / 2);
        }

        // There is no exit button on the html and ios platforms.
        if (GU.getPlatform().equals("html")
                || GU.getPlatform().equals("ios")) {
            exitButton.remove();
        }
    }

    /**
     * Registers a zone in both lists unless its code is not in visibleGames, in which case it is
     * added nowhere.
     */
    private void addZone(List<GameZone> filteredList, List<GameZone> zoneList, String code,
                         boolean enabled, boolean containPot, boolean containPlayer, Callback cb) {
        if (!GU.getApp().visibleGames.contains(code)) {
            return;
        }

        if (cb == null) {
            cb = new Callback() {
                @Override
                public void call() throws Exception {
                    // The default callback enters the zone's child place when anonymous play is
                    // allowed or the player has a non-anonymous login. Otherwise it opens the
                    // login screen.
                    if (App.allowAnonymousPlay || !((App) GU.getApp()).isLoggedInAnonymous()) {
                        enterChild(code, "", (byte) 0, null, false);
                    } else {
                        new ShowLoginCallback().call();
                    }
                }
            };
        }

        // Display name comes from the string key "ZONENAME." plus the code.
        String name = GU.getString("ZONENAME." + code);
        GameZone zone = new GameZone(code, name, enabled, containPot, containPlayer, cb);
        filteredList.add(zone);
        zoneList.add(zone);
    }

    /**
     * Rebuilds the tile row from the checked category and recomputes both flags from its zones.
     * Short tiles pair into columns: short, short, tall, short becomes a column of two, the tall
     * tile, then a column of one.
     */
    private void updateGameList() {
        VisTextButton selectedBtn = gameCategoryButtonGroup.getChecked();
        List<GameZone> zones = (List<GameZone>) selectedBtn.getUserObject();
        zoneGroup.clearChildren();
        // short zone buttons are stacked two per column
        VerticalGroup column = null;
        noGameContainsPot = true;
        noGameContainsPlayer = true;
        for (GameZone zone : zones) {
            if (zone.containPot) {
                noGameContainsPot = false;
            }
            if (zone.containPlayer) {
                noGameContainsPlayer = false;
            }
            Button btn = createGameZoneButton(zone);
            btn.padRight(8);
            // Under 230 px of preferred height counts as a short tile.
            if (btn.getPrefHeight() < 230) {
                if (column == null) {
                    column = new VerticalGroup();
                    zoneGroup.addActor(column);
                    column.addActor(btn);
                } else {
                    // The second tile of a column gets an 8 px gap above it, and the column then
                    // closes.
                    btn.padTop(8);
                    column.addActor(btn);
                    column = null;
                }
            } else {
                zoneGroup.addActor(btn);
                // A tall tile ends any open column, so a short tile after it starts a new one.
                column = null;
            }
        }

        // Without animation, labels jump straight to fetched values after a category switch.
        updatePotData(false);
        updateZonePlayer(false);
    }

    /**
     * Requests pot amounts and promotion rates. It returns early when ui is null, when no shown
     * zone has a pot, or when ui or any ancestor is hidden.
     */
    private void updatePotData(final boolean animate) {
        if (ui == null || noGameContainsPot) {
            return;
        }

        for (Group g = ui; g != null; g = g.getParent()) {
            if (!g.isVisible()) {
                return;
            }
        }

        try {
            OutboundMessage request = new OutboundMessage("GET_AVAILABLE_POT");
            // Request carries a single byte 0 after its name.
            request.writeByte((byte) 0);
            GU.send(request, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    // Reply layout: a game count byte, then for each game its code, a room count
                    // byte and, per room, an int level id and a long pot. Every field is read even
                    // when no table matches, so later entries stay aligned.
                    int gameCount = response.readByte();
                    for (int i = 0; i < gameCount; i++) {
                        String zoneCode = response.readAscii();
                        // Tables are named code in upper case plus "PotTable" by
                        // createGameZoneButton. Only tall tiles have one, so short pot tiles get
                        // null here and their values are skipped.
                        Table potTable = ui == null ? null : (Table) ui.findActor(zoneCode.toUpperCase() + "PotTable");
                        Map<Integer, AnimatedNumberLabel> map = potTable == null ? null : (Map<Integer, AnimatedNumberLabel>) potTable.getUserObject();
                        int roomCount = response.readByte();
                        for (int j = 0; j < roomCount; j++) {
                            int levelId = response.readInt();
                            long pot = response.readLong();
                            if (map != null) {
                                AnimatedNumberLabel potLabel = map.get(levelId);
                                // A label is created the first time a level id appears and is
                                // added as a new row. The first room listed for the game is
                                // orange, later ones white.
                                if (potLabel == null) {
                                    potLabel = new AnimatedNumberLabel(pot, "small");
                                    potLabel.getAnimatedNumber().setFormatLongMoney(true);
                                    if (j == 0) {
                                        potLabel.setColor(Color.ORANGE);
                                    } else {
                                        potLabel.setColor(Color.WHITE);
                                    }
                                    potLabel.setAlignment(Align.center);
                                    map.put(levelId, potLabel);
                                    potTable.add(potLabel).row();
                                } else {
                                    potLabel.setValue(pot);
                                }

                                // finishAnimation makes the label show its target value at once.
                                if (!animate) {
                                    potLabel.finishAnimation();
                                }
                            }
                        }
                    }
                }
            }, false, false);

            request = new OutboundMessage("GET_AVAILABLE_PROMOTION");
            GU.send(request, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    // Every star is hidden first, so a game missing from this reply loses its
                    // badge; getParent is the star group that holds the label.
                    for (Label promoRate : promotionRateLabelByGameCode.values()) {
                        promoRate.getParent().setVisible(false);
                    }

                    // Reply layout: a count byte, then pairs of game code and rate text. Codes
                    // with no registered label are ignored.
                    int promotionCount = response.readByte();
                    for (int i = 0; i < promotionCount; i++) {
                        String code = response.readAscii();
                        String promotionRate = response.readAscii();
                        Label promoRate = promotionRateLabelByGameCode.get(code);
                        if (promoRate != null) {
                            promoRate.getParent().setVisible(true);
                            promoRate.setText(promotionRate);
                        }
                    }
                }
            }, false, false);
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    /**
     * Requests player counts under the same null, flag and visibility checks as updatePotData. The
     * reply is a count byte, then a code and an int count per zone.
     */
    private void updateZonePlayer(final boolean animate) {
        if (ui == null || noGameContainsPlayer) {
            return;
        }

        for (Group g = ui; g != null; g = g.getParent()) {
            if (!g.isVisible()) {
                return;
            }
        }

        try {
            OutboundMessage request = new OutboundMessage("GET_ZONE_PLAYER_COUNT");
            GU.send(request, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    int zoneCount = response.readByte();
                    for (int i = 0; i < zoneCount; i++) {
                        String zoneCode = response.readAscii();
                        int playerCount = response.readInt();
                        Table playerTable = ui == null ? null : (Table) ui.findActor(zoneCode.toUpperCase() + "PlayerTable");
                        if (playerTable != null) {
                            // The table's user object is the label set in createGameZoneButton.
                            AnimatedNumberLabel playerLabel = (AnimatedNumberLabel) playerTable.getUserObject();
                            playerLabel.setValue(playerCount);
                            if (!animate) {
                                playerLabel.finishAnimation();
                            }
                        }
                    }
                }
            }, false, false);
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    /**
     * Builds one tile. The avatar height decides the layout: over 300 px is tall, with the pot
     * table and star higher up and no name label.
     */
    private Button createGameZoneButton(final GameZone zone) {
        final String zoneCode = zone.code;
        boolean enabled = zone.enabled;

        VisButton btn = new VisButton();
        // Disabled zones get no click handler.
        if (enabled && zone.callBack != null) {
            GU.addClickCallback(btn, zone.callBack);
        }

        Actor avatar = zone.getAvatar();
        btn.add(avatar);

        boolean tallAvatar = avatar.getHeight() > 300;

        // Pot zones always get a star badge, hidden until a promotion reply shows it. Only tall
        // tiles get a pot table, centred 54 px up.
        if (zone.containPot) {
            if (tallAvatar) {
                Table potTable = new VisTable();
                potTable.defaults().space(1).padTop(-2);
                potTable.setName(zoneCode.toUpperCase() + "PotTable");
                potTable.setUserObject(new LinkedHashMap<Integer, AnimatedNumberLabel>());
                potTable.setPosition(btn.getPrefWidth() / 2, tallAvatar ? 54 : 40, Align.center);
                btn.addActor(potTable);
            }

            Group star = new Group();
            // The group turns 45° and the background turns back -45°, so the background ends up
            // upright while the rate label stays tilted.
            star.setRotation(45);

            VisImage starBg = new VisImage("bg_slot_event");
            starBg.setOrigin(Align.center);
            starBg.setPosition(0, 0, Align.center);
            starBg.setRotation(-45);
            star.addActor(starBg);

            VisLabel promotionRate = new VisLabel("", "n-b-x-large-yellow");
            promotionRate.setAlignment(Align.center);
            promotionRate.setSize(64, 32);
            promotionRate.setPosition(-4, 26, Align.center);
            // Registering by code lets the promotion reply find this label.
            promotionRateLabelByGameCode.put(zoneCode, promotionRate);
            star.addActor(promotionRate);

            // Star centre is x 56, and y 390 for tall tiles or 160 for short ones.
            star.setPosition(56, tallAvatar ? 390 : 160, Align.center);
            star.setVisible(false);
            btn.addActor(star);
        }

        if (zone.containPlayer) {
            Table playerTable = new VisTable();
            playerTable.setName(zoneCode.toUpperCase() + "PlayerTable");

            // Starts at 0 until the first player-count reply. The icon is drawn at 90% of its size
            // beside an 80 px label.
            AnimatedNumberLabel playerLabel = new AnimatedNumberLabel(0L, "small");
            playerLabel.getAnimatedNumber().setFormatLongMoney(true);
            Drawable icon = GU.getDrawable("ic_user");
            playerTable.add(new VisImage(icon)).padRight(6).size(icon.getMinWidth() * 0.9f, icon.getMinHeight() * 0.9f);
            playerTable.add(playerLabel).width(80);
            playerTable.setUserObject(playerLabel);
            playerTable.pack();
            playerTable.setPosition(12, 46);
            btn.addActor(playerTable);
        }

        // Only short tiles with a non-empty name get an upper-case caption centred 30 px up.
        if (!tallAvatar && zone.name != null && !zone.name.isEmpty()) {
            VisLabel name = new VisLabel(zone.name.toUpperCase(), "medium");
            name.setPosition(btn.getPrefWidth() / 2, 30, Align.center);
            btn.addActor(name);
        }
        return btn;
    }

    @Override
    public Place createChildPlace(String code) {
        // Each zone code opens its own ZoneImpl child place.
        return new ZoneImpl(code, this);
    }

    @Override
    public void pushHeadLine(String head, String line) {
        header.pushHeadLine(head, line);
    }

    @Override
    public void close(final Callback callback, 
                     final boolean silent) throws Exception {
        // Without VisUI loaded, the lobby closes directly with no confirmation dialog.
        if (!VisUI.isLoaded()) {
            super.close(callback, silent);
            return;
        }

        AppDialog dialog = new AppDialog(GU.getString("EXIT_HEADER"), true) {
            @Override
            protected void createUI(Table content) {
                content.add(new VisLabel(GU.getString("QUIT_CONFIRMATION")));
                addButton("YES", 1, new Callback() {
                    @Override
                    public void call() throws Exception {
                        // LobbyImpl.super reaches the base close from inside the dialog class.
                        // Calling this.close would open the dialog again.
                        LobbyImpl.super.close(callback, silent);
                    }
                });
                // NO has no callback and only dismisses the dialog.
                addButton("NO", 0, null);
            }
        };

        GU.showDialog(dialog);
    }

    /**
     * Picks the next banner to show. With nothing to show, an expired active banner slides out to
     * the left and the slot stays empty. When nothing new is picked, the next call is queued here
     * after the same 5 s hold, so upcoming banners still start and the shown one still leaves;
     * otherwise it comes from changeSideBanner's delayed action.
     */
    private void changeNextSideBanner() {
        SideBanner next = nextSideBanner();
        if (next == null) {
            if (activeSideBanner != null && activeSideBanner.isExpired(System.currentTimeMillis())) {
                Actor oldBanner = activeSideBanner.actor;
                activeSideBanner = null;
                float containerWidth = sideBannerContainer.getWidth();
                float containerHeight = sideBannerContainer.getHeight();
                oldBanner.addAction(Actions.sequence(
                        Actions.moveTo((containerWidth - oldBanner.getWidth()) / 2 - containerWidth,
                                (containerHeight - oldBanner.getHeight()) / 2,
                                0.5f),
                        Actions.removeActor()));
            }
        } else {
            // The pick equals the active banner when it is the only live one; it stays put and the
            // check repeats in 5 s.
            if (activeSideBanner != next) {
                changeSideBanner(next);
                return;
            }
        }
        sideBannerContainer.addAction(Actions.delay(5f, Actions.run(new Runnable() {
            @Override
            public void run() {
                changeNextSideBanner();
            }
        })));
    }

    /**
     * Slides the old banner one container width to the left over 0.5 s and removes it. The new
     * banner starts one width to the right of centre, slides in over 0.5 s and holds for 5 s
     * before the next pick. With a 260 container and a 240 banner, it starts at x 270, rests at 10
     * and leaves to -250.
     */
    private void changeSideBanner(SideBanner next) {
        if (this.activeSideBanner != null) {
            Actor oldBanner = activeSideBanner.actor;
            activeSideBanner = null;
            float containerWidth = sideBannerContainer.getWidth();
            float containerHeight = sideBannerContainer.getHeight();
            oldBanner.addAction(Actions.sequence(
                    Actions.moveTo((containerWidth - oldBanner.getWidth()) / 2 - containerWidth,
                            (containerHeight - oldBanner.getHeight()) / 2,
                            0.5f),
                    Actions.removeActor()));
        }

        this.activeSideBanner = next;
        // The banner must be in the container before its move actions can run.
        sideBannerContainer.addActor(activeSideBanner.actor);

        float containerWidth = sideBannerContainer.getWidth();
        float containerHeight = sideBannerContainer.getHeight();
        float width = activeSideBanner.actor.getWidth();
        float height = activeSideBanner.actor.getHeight();
        activeSideBanner.actor.addAction(Actions.sequence(
                Actions.moveTo(containerWidth + (containerWidth - width) / 2,
                        (containerHeight - height) / 2),
                Actions.moveTo((containerWidth - width) / 2,
                        (containerHeight - height) / 2,
                        0.5f),
                Actions.delay(5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            changeNextSideBanner();
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                })));
    }

    /**
     * Disposes banner textures; banners whose image failed to load have none and are skipped.
     */
    private void destroySideBanners() {
        if (sideBanners == null) {
            return;
        }

        for (SideBanner sideBanner : sideBanners) {
            if (sideBanner.texture == null) {
                continue;
            }
            sideBanner.texture.dispose();
        }
        sideBanners = null;
    }

    /**
     * Fetches the banner list and passes it to cb before any image loads, so the field and the
     * local list are the same object. After each image loads, the banner gets a clickable actor,
     * and the rotation starts 0.5 s after every banner has one. An empty list loads nothing, so
     * the rotation never starts.
     */
    private void loadSideBanner(final ArgCallback<LinkedList<SideBanner>> cb) {
        try {
            OutboundMessage request = new OutboundMessage("GET_SIDE_BANNER");
            GU.send(request, new ResponseProcessor() {
                @Override
                public void process(InboundMessage response) throws Exception {
                    final LinkedList<SideBanner> sideBanners = new LinkedList<SideBanner>();
                    // Per banner the reply holds an id, image address, title key, title, start and
                    // end times, a count byte with key/value params, a type byte, a direct link
                    // and effect start and end times.
                    int bannerCount = response.readByte();
                    for (int i = 0; i < bannerCount; i++) {
                        String id = response.readAscii();
                        String image = response.readLongAscii();
                        String titleKey = response.readString();
                        String title = response.readString();
                        long startTime = response.readLong();
                        long endTime = response.readLong();
                        Map<String, String> params = new LinkedHashMap<String, String>();
                        int paramCount = response.readByte();
                        for (int j = 0; j < paramCount; j++) {
                            params.put(response.readAscii(), response.readString());
                        }
                        byte type = response.readByte();
                        String directLink = response.readString();
                        long effectStartTime = response.readLong();
                        long effectEndTime = response.readLong();
                        SideBanner sideBanner = new SideBanner(id, image, titleKey, title,
                                startTime, endTime, effectStartTime, effectEndTime, 
                                params, type, directLink);
                        sideBanners.add(sideBanner);
                    }

                    if (cb != null) {
                        cb.call(sideBanners);
                    }

                    for (final SideBanner sideBanner : sideBanners) {
                        GU.getApp().tc.loadExternalImage(sideBanner.image, new ArgCallback<Pixmap>() {
                            @Override
                            public void call(Pixmap pix) {
                                // A failed load falls back to the "error" drawable at its own
                                // size.
                                if (pix == null) {
                                    Drawable drawable = GU.getDrawable("error");
                                    sideBanner.actor = new VisImageButton(drawable);
                                    sideBanner.actor.setSize(drawable.getMinWidth(), drawable.getMinHeight());
                                } else {
                                    sideBanner.texture = new Texture(pix);
                                    sideBanner.texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
                                    // The pixmap is disposed once the texture holds its pixels;
                                    // the texture is kept for destroySideBanners.
                                    pix.dispose();
                                    sideBanner.actor = new VisImageButton(new TextureRegionDrawable(sideBanner.texture));
                                    sideBanner.actor.setSize(sideBanner.texture.getWidth(),
                                            sideBanner.texture.getHeight());
                                }

                                // type 1 opens the banner's direct link, others show the event
                                Callback clickCallback = sideBanner.type == 1 ? new Callback() {
                                    @Override
                                    public void call() throws Exception {
                                        String directLink = sideBanner.directLink;
                                        if (directLink != null) {
                                            Gdx.net.openURI(directLink);
                                        }
                                    }
                                } : new ShowEventCallback(sideBanner, sideBanners);
                                GU.addClickCallback(sideBanner.actor, clickCallback);

                                // The rotation waits until every banner in the list has an actor.
                                for (SideBanner banner : sideBanners) {
                                    if (banner.actor == null) {
                                        return;
                                    }
                                }

                                GU.schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        changeNextSideBanner();
                                    }
                                }, 0.5f);
                            }
                        });
                    }
                }
            }, false, false);
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    /**
     * Returns the first banner from nextSideBannerIndex on that is neither expired nor upcoming,
     * leaving the index one past it. With [A upcoming, B live] and index 0, A moves the index to
     * 1, then B moves it back to 0 and is returned.
     */
    private synchronized SideBanner nextSideBanner() {
        long start = System.currentTimeMillis();
        long current = nextSideBannerIndex;
        // The list is changed in place: expired banners are removed and the index, like the
        // starting index, wraps to 0 past the end. Returns null when the list is null or becomes
        // empty.
        while (sideBanners != null && !sideBanners.isEmpty()) {
            if (nextSideBannerIndex >= sideBanners.size()) {
                nextSideBannerIndex = 0;
            }
            if (current >= sideBanners.size()) {
                current = 0;
            }
            SideBanner next = sideBanners.get(nextSideBannerIndex);
            if (next.isExpired(start)) {
                sideBanners.remove(nextSideBannerIndex);
            } else {
                nextSideBannerIndex++;
                if (nextSideBannerIndex >= sideBanners.size()) {
                    nextSideBannerIndex = 0;
                }
                // A full lap back to the starting index ends the search with null when the one
                // just checked is upcoming. A live one is returned, so a single live banner is
                // returned again on every call.
                if (current == nextSideBannerIndex && next.isUpcoming(start)) {
                    break;
                }
                if (!next.isUpcoming(start)) {
                    return next;
                }
            }
        }
        return null;
    }

    /**
     * Immutable description of one tile: its code, display name, flags and click callback.
     */
    static class GameZone {
        public final String code;
        public final String name;
        public final boolean enabled;
        public final boolean containPot;
        public final boolean containPlayer;
        public final Callback callBack;

        public GameZone(String code, String name, boolean enabled, boolean containPot, boolean containPlayer, Callback callBack) {
            this.code = code;
            this.name = name;
            this.enabled = enabled;
            this.containPot = containPot;
            this.containPlayer = containPlayer;
            this.callBack = callBack;
        }

        /**
         * Uses a Spine skeleton when anim/zone_<code>.json exists, looping its first animation on
         * track 0; otherwise it uses the image named zone_<code>.
         */
        public Actor getAvatar() {
            String skelPath = "anim/zone_" + code + ".json";
            if (Gdx.files.internal(skelPath).exists()) {
                SkeletonActor spineObj = GU.createSpineActor(GU.getAtlas(), skelPath);
                spineObj.getAnimationState().setAnimation(0, spineObj.getSkeleton().getData().getAnimations().get(0), true);
                return spineObj;
            } else {
                return new VisImage("zone_" + code);
            }
        }
    }
}
