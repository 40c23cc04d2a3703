/*
 * Shows the current player's profile. init sends a "PLAYER_PROFILE" request carrying the player's
 * id, the byte -2 and an empty ASCII string, and its reply processor reads creation time, VIP rank
 * and points, and per-game win/loss/draw counts. It then passes them to layoutUI, which clears the
 * table and builds two columns. The left column holds the avatar, name, balance button, account
 * details, VIP progress and account buttons; the right holds a scrolled stats table. Logout
 * confirms in a dialog, then clears the saved login preferences, closes the web socket client and
 * logs in anonymously.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.BuyAvatarCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangePasswordCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Date;
import java.util.LinkedList;

public class CPlayerProfilePanel extends VisTable {
    /**
     * Calls init at once, so the panel stays empty until the reply is processed.
     */
    public CPlayerProfilePanel() throws Exception {
        init();
    }
    
    public void init() throws Exception {
        // Access the server to retrieve data
        OutboundMessage outboundMessage = new OutboundMessage("PLAYER_PROFILE");
        outboundMessage.writeLong(GU.getCPlayer().getId());
        outboundMessage.writeByte((byte) -2);
        outboundMessage.writeAscii("");
        GU.send(outboundMessage, new ResponseProcessor() {
            @Override
            public void process(final InboundMessage message) throws Exception {
                // Reply fields are read in fixed order: creation time, total VIP points, rank
                // text, an unread long, the current and next rank thresholds, the rank icon name,
                // then a game count and the records.
                long creationTime  = message.readLong();
                long totalVipPoint = message.readLong();
                String userRank = message.readAscii();
                // Read and discarded only to advance to the next field.
                message.readLong();
                Long currentVipPoint = message.readLong();
                Long nextVipPoint = message.readLong();
                String rankIcon = message.readAscii();
                
                LinkedList<GameRecord> gameRecords = new LinkedList<GameRecord>();
                byte gameCount = message.readByte();
                for (int i = 0; i < gameCount; i++) {
                    GameRecord gameRecord = new GameRecord();
                    gameRecord.gameId = message.readAscii();
                    gameRecord.gameName = message.readString();
                    gameRecord.win = message.readInt();
                    gameRecord.lost = message.readInt();
                    gameRecord.draw = message.readInt();
                    gameRecords.add(gameRecord);
                }
                
                // Date(long) treats creationTime as milliseconds since the epoch.
                layoutUI(new Date(creationTime), userRank, rankIcon, currentVipPoint, nextVipPoint, totalVipPoint, gameRecords);
            }
        }, true, true);
    }
    
    private void layoutUI(Date creationTime, String userRank, String rankIcon, Long currentVipPoint, Long nextVipPoint, Long totalVipPoint, LinkedList<GameRecord> gameRecords) {
        // Clearing first makes a repeated init replace the layout instead of appending to it.
        clearChildren();
        defaults().space(16);
        
        CPlayer cplayer = GU.getCPlayer();
        
        // Left content
        Button cplayerAvatar = UI.createImageButton(GU.getAvatarDrawable(cplayer.getAvatarId()), new BuyAvatarCallback());
        // Naming these actors lets them be located later with findActor.
        cplayerAvatar.setName("cplayerAvatar");
        
        final VisLabel cplayerFullName = new VisLabel(cplayer.getFullName(), "large");
        cplayerFullName.setName("cplayerFullName");
        
        final VisTextButton cplayerChipBalance = UI.createTextButton(StringUtil.formatLongMoney(cplayer.getChipBalance()), "btn_balance_0", new ShowRechargeCallback(null));
        cplayerChipBalance.setName("cplayerChipBalance");
        
        Table profileInfoTable = new VisTable();
        // This empty growing cell, together with the one added before the buttons, pushes the
        // details toward the middle and the buttons to the bottom.
        profileInfoTable.add().grow().row();
        profileInfoTable.add(cplayerAvatar).row();
        profileInfoTable.add(cplayerFullName).row();
        profileInfoTable.add(cplayerChipBalance).width(240).row();
        profileInfoTable.add(new VisLabel(getString("CREATED") + ": " + StringUtil.formatDate(creationTime, "dd/MM/yyyy"), "medium", new Color(0x5E94C0FF))).padTop(4).row();
        profileInfoTable.add(new VisLabel(getString("ID") + ": " + cplayer.getId(), new Color(0x5E94C0FF))).padTop(-4).row();
        profileInfoTable.add(new VisLabel(getString("LOGIN_NAME") + ": " + cplayer.getNickName(), new Color(0xFFCC00FF))).padTop(-4).row();
        
        profileInfoTable.add(new VisLabel(userRank, "font-vip", Color.WHITE)).pad(8, 0, -8, 0).row();
        // Shows progress within the current rank: points above the current threshold over the span
        // to the next one, e.g. total 1500, current 1000 and next 2000 give "500 / 1000".
        profileInfoTable.add(new VisLabel(getString("VIP_POINT") + ": " + (totalVipPoint - currentVipPoint) + " / " + (nextVipPoint - currentVipPoint), "medium")).row();
        
        {
            Table profileInfoSubTable = new VisTable();
            profileInfoSubTable.defaults().space(16);
            // A device-id login is offered account creation in place of a password change.
            if (((App) GU.getApp()).getSuccessLoginType() == App.LOGIN_TYPE_DEVICE_ID) {
                profileInfoSubTable.add(UI.createTextButton(GU.getString("CREATE_ACCOUNT"), "btn_yellow", new Callback() {
                    @Override
                    public void call() throws Exception {
                        // Opens the registration dialog with a completion callback that does
                        // nothing.
                        GU.showDialog(new RegisterDialog(GU.getString("CREATE_ACCOUNT"), true, new Callback() {
                            @Override
                            public void call() throws Exception {
                                // Do nothing
                            }
                        }));
                    }
                })).height(66).growX();
            }
            else {
                profileInfoSubTable.add(UI.createTextButton(GU.getString("CHANGE_PASSWORD"), "btn_yellow", new ChangePasswordCallback())).height(66).growX();
            }
            profileInfoSubTable.add(UI.createTextButton(GU.getString("LOGOUT"), "btn_red", new Callback() {
                @Override
                public void call() {
                    AppDialog appDialog = new AppDialog(GU.getString("EXIT_HEADER"), true) {
                        @Override
                        protected void createUI(Table contentTable) {
                            contentTable.add(new VisLabel(GU.getString("EXIT_CONFIRMATION")));
                            addButton("CONFIRM", 1, new Callback() {
                                @Override
                                public void call() throws Exception {
                                    // Removes the saved type, nickname and password and turns off
                                    // rememberMe; flush persists these changes.
                                    Preferences preferences = Gdx.app.getPreferences("login");
                                    preferences.remove("type");
                                    preferences.remove("nickName");
                                    preferences.remove("password");
                                    preferences.putBoolean("rememberMe", false);
                                    preferences.flush();
                                    
                                    AbstractWebSocketClient wsClient = GU.getWebSocketClient();
                                    // The client may be absent, so it is paused and closed only
                                    // when present.
                                    if (wsClient != null) {
                                        wsClient.pause();
                                        wsClient.close();
                                    }
                                    
                                    App app = (App) GU.getApp();
                                    // Facebook logout runs only when an authenticator exists; the
                                    // anonymous login follows in every case.
                                    if (app.getFacebookAuthenticator() != null) {
                                        app.getFacebookAuthenticator().logout();
                                    }
                                    ((App) GU.getApp()).loginAnonymous();
                                }
                            });
                            addButton("CANCEL", 0, null);
                        }
                    };
                    GU.showDialog(appDialog);
                }
            })).height(66).growX();
            profileInfoTable.add().grow().row();
            profileInfoTable.add(profileInfoSubTable);
        }
        add(profileInfoTable).growY();
        
        // Right content
        Table statsTable = new Table().top();
        // The header row uses the skin's "table_row_hdr" label style for all four columns.
        Label.LabelStyle headerLabelStyle = VisUI.getSkin().get("table_row_hdr", Label.LabelStyle.class);
        addDataCell(statsTable, getString("GAME"), headerLabelStyle);
        addDataCell(statsTable, getString("W"), headerLabelStyle);
        addDataCell(statsTable, getString("L"), headerLabelStyle);
        addDataCell(statsTable, getString("D"), headerLabelStyle);
        statsTable.row();
        
        Label.LabelStyle oddLabelStyle = VisUI.getSkin().get("table_row_odd", Label.LabelStyle.class);
        Label.LabelStyle evenLabelStyle = VisUI.getSkin().get("table_row_even", Label.LabelStyle.class);
        int i = 0;
        for (GameRecord gameRecord : gameRecords) {
            // Styles alternate by record index, starting with the even style for the first game.
            Label.LabelStyle labelStyle = (i % 2 == 0) ? evenLabelStyle : oddLabelStyle;
            
            addDataCell(statsTable, gameRecord.gameName, labelStyle);
            addDataCell(statsTable, StringUtil.formatLongMoney(gameRecord.win), labelStyle);
            addDataCell(statsTable, StringUtil.formatLongMoney(gameRecord.lost), labelStyle);
            addDataCell(statsTable, StringUtil.formatLongMoney(gameRecord.draw), labelStyle);
            statsTable.row();
            
            i++;
        }
        
        Table statsPanel = new VisTable();
        statsPanel.background("bg_dialog_content");
        statsPanel.pad(8);
        statsPanel.add(new VisLabel(getString("GAME_STATS"), "large", new Color(0x8EF9FFFF))).row();
        statsPanel.add(new ScrollPane(statsTable)).grow();
        add(statsPanel).grow();
    }
    
    /**
     * Adds a centred label that grows horizontally and fills its cell.
     */
    protected Cell addDataCell(Table table, String cellData, Label.LabelStyle style) {
        Label label = new Label(cellData, style);
        label.setAlignment(Align.center);
        
        return table.add(label).growX().fill();
    }
    
    /**
     * Prefixes the key with "CPLAYER_PROFILE." to read this panel's strings.
     */
    private static String getString(String stringKey) {
        return GU.getString("CPLAYER_PROFILE." + stringKey);
    }
    
    /**
     * One row of the stats table, filled field by field from the reply.
     */
    private static class GameRecord {
        public String gameId;
        public String gameName;
        public int win;
        public int lost;
        public int draw;
    }
}
