/*
 * Runs the game client's top-level lifecycle: loading assets, fetching server configuration,
 * choosing and performing a login, opening the lobby, and routing server pushes and in-app links
 * to the matching screens. On each frame, render() polls the asset manager until loading finishes.
 * It then runs initAsset(), starts the quick-message, blacklist and app-config downloads in
 * sequence, and calls loadingCompleted() to pick an automatic login. Each login method records the
 * attempted type and credentials in the trying* fields. onLoginSuccess() copies them into the
 * success* fields and the preferences, where reconnect() and the next startup read them back.
 * Static fields hold the downloaded lists and config values for the rest of the program.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.tellelor.dic.Dic;
import com.tellelor.dic.DicNode;
import com.tellelor.game.callback.ActivatePhoneCallback;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.BuyAvatarCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangePasswordCallback;
import com.tellelor.game.callback.FeedbackCallback;
import com.tellelor.game.callback.HighLowBetCallback;
import com.tellelor.game.callback.IMCallback;
import com.tellelor.game.callback.InstallAndroidCallback;
import com.tellelor.game.callback.InstallDesktopCallback;
import com.tellelor.game.callback.InstallIOSCallback;
import com.tellelor.game.callback.ListScratchCardCallback;
import com.tellelor.game.callback.MenuCallback;
import com.tellelor.game.callback.MiniPokerCallback;
import com.tellelor.game.callback.NotifyJackpotCallback;
import com.tellelor.game.callback.OpenFbFanPageCallback;
import com.tellelor.game.callback.RefineProfileCallback;
import com.tellelor.game.callback.RegisterCallback;
import com.tellelor.game.callback.ResetPasswordCallback;
import com.tellelor.game.callback.ShowCPlayerProfileCallback;
import com.tellelor.game.callback.ShowCandySlotCallback;
import com.tellelor.game.callback.ShowEventCallback;
import com.tellelor.game.callback.ShowLoginCallback;
import com.tellelor.game.callback.ShowLuckyWheelCallback;
import com.tellelor.game.callback.ShowMarketCallback;
import com.tellelor.game.callback.ShowMonkeySlotCallback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.callback.ShowTopPlayerCallback;
import com.tellelor.game.callback.ShowUIExampleCallback;
import com.tellelor.game.callback.ShowVIPCallback;
import com.tellelor.game.callback.ShowVegasSlotCallback;
import com.tellelor.game.callback.TransferCallback;
import com.tellelor.game.callback.VerifyCallback;
import com.tellelor.game.core.Chip;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Gate;
import com.tellelor.game.place.GiftCodeRechargePanel;
import com.tellelor.game.place.HighLowBetDialog;
import com.tellelor.game.place.IM;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.place.MiniGameContainer;
import com.tellelor.game.place.RechargeByBLMFPanel;
import com.tellelor.game.place.RechargeBySCPanel;
import com.tellelor.game.place.RechargeByWeiLuyPanel;
import com.tellelor.game.place.RechargeByWingPanel;
import com.tellelor.game.place.SelectLoginMethodDialog;
import com.tellelor.game.place.TransferPanel;
import com.tellelor.game.place.UrlPackageRechargePanel;
import com.tellelor.game.place.WithdrawBySCPanel;
import com.tellelor.game.place.WithdrawByWalletPanel;
import com.tellelor.game.place.WithdrawHistoryPanel;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.game.ui.DynamicTabbedPanel;
import com.tellelor.game.ui.FloatAccordion;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.Shader;
import com.tellelor.game.ui.ShaderImpl;
import com.tellelor.game.ui.SpineActor;
import com.tellelor.game.ui.VHSkin;
import com.tellelor.util.StringEscapeUtil;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class App extends AbstractApp {

    /**
     * Login kinds. The numeric value is stored under "type" in the "login" preferences, so
     * changing a value changes how a previously saved login is read on the next start.
     */
    public static final int LOGIN_TYPE_UNKNOWN = -1;
    public static final int LOGIN_TYPE_ANONYMOUS = 0;
    public static final int LOGIN_TYPE_PASSWORD = 1;
    public static final int LOGIN_TYPE_FACEBOOK = 2;
    public static final int LOGIN_TYPE_DEVICE_ID = 3;

    /**
     * Set from the AllowAnonymousPlay and PhoneVerificationRequired entries by loadAppConfig().
     * Each stays false until that response arrives, and is false when its entry is absent.
     */
    public static boolean allowAnonymousPlay;
    public static boolean phoneVerificationRequired;

    /**
     * The loaders below clear both lists and refill them, one entry per line of the server
     * response. blackListedWords feeds the one-argument filterBlackListedWords().
     */
    public static final LinkedList<String> blackListedWords = new LinkedList<String>();
    public static final LinkedList<String> quotes = new LinkedList<String>();
    /**
     * The whole parsed config document. It is assigned only after the named fields below have been
     * filled from it.
     */
    public static Dic appData;

    /**
     * Copied from the same-named entries of the app-config response on each successful config
     * load.
     */
    public static String hotLine;
    public static String fanPage;
    public static String fanPageDeepLink;
    public static String linkIos;
    public static String linkAndroid;
    public static String linkDesktop;
    public static String policy;

    /**
     * Filled by initAsset() from the asset manager under the keys that listPreloadAssets() adds,
     * and disposed in disposeAsset().
     */
    public TextureAtlas deckAtlas;
    public TextureAtlas effectAtlas;
    /**
     * Becomes true in the frame the asset manager finishes. This makes render() run initAsset(),
     * loadAppData() and the login start exactly once.
     */
    boolean loaded = false;
    /**
     * Chat boxes for channel types 100 and above, keyed by the type cast to a byte.
     * registerChatBox() fills it and broadcastMessage() reads it.
     */
    private final Map<Byte, ChatBox> chatBoxByChannelType = new HashMap<Byte, ChatBox>();

    /**
     * The login being attempted. Each login method sets these before delegating, and
     * onLoginSuccess() promotes them to the success* fields.
     */
    protected int tryingLoginType = LOGIN_TYPE_UNKNOWN;
    protected String tryingLoginUserName;
    protected String tryingLoginPassword;

    /**
     * The last login that succeeded. reconnect() replays it and isLoggedInAnonymous() tests its
     * type.
     */
    protected int successLoginType = LOGIN_TYPE_UNKNOWN;
    protected String successLoginUserName;
    protected String successLoginPassword;

    @Override
    public String getProvider() {
        // Picks a provider code by platform string. Any platform other than android, desktop or
        // html, including ios, gets the last code. The value goes into the config query and the
        // anonymous LOGIN_EX request.
        if ("android".equals(getPlatform())) {
            return "PS_STUDIOVICTORY";
        } else if ("desktop".equals(getPlatform())) {
            return "DESKTOP_STUDIOVICTORY";
        } else if ("html".equals(getPlatform())) {
            return "HTML_STUDIOVICTORY";
        } else {
            return "AS_STUDIOVICTORY";
        }
    }

    @Override
    public void create() {
        // The two renderers are installed before the base create() runs and cleared after the base
        // dispose(), so they span the whole base lifecycle. The current-player object is created
        // only after the base setup.
        Artist.setInstance(createArtist());
        Shader.setInstance(createShader());

        super.create();
        cPlayer = new CPlayerImpl();
    }

    @Override
    public void showLoadingScreen() {
        UI.showLoadingScreen();
    }

    /**
     * Overridable factories for the renderers installed in create(). A subclass can return its own
     * implementation.
     */
    protected Shader.IShader createShader() {
        return new ShaderImpl();
    }

    protected Artist.IArtist createArtist() {
        return new ArtistImpl();
    }

    private void loadAppData() {
        // Waits for the active server domain before making any request. It then fetches quick
        // messages, blacklisted words and app config strictly one after another, each step started
        // from the previous step's callback. If any step gets a null response, the gate screen
        // opens and the remaining steps do not run. Exceptions thrown while starting the first
        // download are only printed.
        determineActiveDomain(new Runnable() {
            @Override
            public void run() {
                try {
                    loadQuickMessages(new Callback() {
                        @Override
                        public void call() throws Exception {
                            loadBlackListedWords(new Callback() {
                                @Override
                                public void call() throws Exception {
                                    // The config step gets no follow-up callback, so the chain
                                    // ends here.
                                    loadAppConfig(null);
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openGate() {
        // Shows the gate screen with a fade once the loading screen is hidden. It is the fallback
        // whenever a download returns null or the socket closes.
        UI.hideLoadingScreen(new Runnable() {
            @Override
            public void run() {
                new Gate(null).open("fade", null, false);
            }
        });
    }

    /**
     * Downloads newline-separated quick messages from the active server and replaces quotes with
     * them. A null body counts as failure: the gate opens and callback is skipped.
     */
    private void loadQuickMessages(final Callback callback) throws Exception {
        final String url = getServerHttpURL() + "/list_quick_messages.jsp";
        loadUrl(url, new ArgCallback<String>() {
            @Override
            public void call(String arg) throws Exception {
                if (arg == null) {
                    openGate();
                    return;
                }
                // Clearing first means a repeated load replaces the list instead of appending to
                // it.
                quotes.clear();
                quotes.addAll(StringUtil.toStringVector(arg, "\n"));

                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    /**
     * Same pattern as loadQuickMessages(), filling blackListedWords. On a null body the gate opens
     * and the config step never starts.
     */
    private void loadBlackListedWords(final Callback callback) throws Exception {
        final String url = getServerHttpURL() + "/list_black_listed_words.jsp";
        loadUrl(url, new ArgCallback<String>() {
            @Override
            public void call(String arg) throws Exception {
                if (arg == null) {
                    openGate();
                    return;
                }
                blackListedWords.clear();
                blackListedWords.addAll(StringUtil.toStringVector(arg, "\n"));

                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    protected void loadAppConfig(final Callback callback) throws Exception {
        // Builds the config query from carrier name, platform, provider and application code. Only
        // the carrier name goes through escapeUrl; the other three are appended as they are.
        String url = getServerHttpURL() + "/get_app_data.jsp";
        url += "?cn=" + StringEscapeUtil.escapeUrl(getCarrierName());
        url += "&platform=" + GU.getApp().getPlatform();
        url += "&provider=" + GU.getApp().getProvider();
        url += "&appCode=" + GU.getApp().getApplicationCode();

        loadUrl(url, new ArgCallback<String>() {
            @Override
            public void call(String arg) throws Exception {
                if (arg == null) {
                    openGate();
                    return;
                }
                // The body is parsed as a Dic document. The string fields are read first, then the
                // two flags, and appData is published last.
                Dic dic = new Dic(new StringReader(arg));
                hotLine = dic.getString("HotLine");
                fanPage = dic.getString("FanPage");
                fanPageDeepLink = dic.getString("FanPageDeepLink");
                linkIos = dic.getString("LinkIos");
                linkAndroid = dic.getString("LinkAndroid");
                linkDesktop = dic.getString("LinkDesktop");
                policy = dic.getString("Policy");

                // Flag rule: an absent node gives false. A present node passes its value through
                // nvlEx with "true" as the fallback, then through Boolean.valueOf, which is true
                // only for "true" in any letter case. So a value of "TRUE" gives true and "yes"
                // gives false.
                DicNode allowAnonymousPlayNode = dic.getChild("AllowAnonymousPlay");
                if (allowAnonymousPlayNode != null) {
                    allowAnonymousPlay = Boolean.valueOf(StringUtil.nvlEx(allowAnonymousPlayNode.getValue(), "true"));
                } else {
                    allowAnonymousPlay = false;
                }
                DicNode phoneVerificationRequiredNode = dic.getChild("PhoneVerificationRequired");
                if (phoneVerificationRequiredNode != null) {
                    phoneVerificationRequired = Boolean.valueOf(StringUtil.nvlEx(phoneVerificationRequiredNode.getValue(), "true"));
                } else {
                    phoneVerificationRequired = false;
                }

                appData = dic;
                if (callback != null) {
                    callback.call();
                }
            }
        });
    }

    @Override
    public void dispose() {
        // Teardown mirrors create(): the player goes first, then the base disposal, then the two
        // renderers installed at the start of create().
        cPlayer = null;
        super.dispose();

        Shader.setInstance(null);
        Artist.setInstance(null);
    }

    @Override
    public void closeWsClient() {
        // Progress bars are hidden even when there is no client. An existing client is paused
        // before close().
        GU.hideAllProgressBar();
        if (ws != null) {
            ws.pause();
            ws.close();
        }
    }

    @Override
    public Map<String, Class> listPreloadAssets() {
        // Adds the two atlases to the base preload list. initAsset() fetches them with the same
        // keys, so the names must match.
        Map<String, Class> rs = super.listPreloadAssets();
        rs.put("deck.atlas", TextureAtlas.class);
        rs.put("effect.atlas", TextureAtlas.class);

        return rs;
    }

    public void initAsset() {
        // The app cannot continue without the command translator, so a failure here prints the
        // error and exits the application.
        try {
            commandTranslator = new CommandTranslator("CommandCode.txt");
        } catch (Exception e) {
            e.printStackTrace();
            Gdx.app.exit();
        }

        // The saved locale is kept only if it is one of getSupportedLocales(). Otherwise, or when
        // none is saved, the first supported locale is used. For example, a saved "fr" is not in
        // {en, km}, so it becomes "en".
        String myLocale = Gdx.app.getPreferences("setting").getString("locale", null);
        if (myLocale != null) {
            boolean found = false;
            for (String l : getSupportedLocales()) {
                if (l.equals(myLocale)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                myLocale = null;
            }
        }
        if (myLocale == null) {
            myLocale = getSupportedLocales()[0];
        }

        changeLocale(myLocale, false);
        // The VisUI skin is built from the preloaded ui atlas and loaded here, before any VisUI
        // widget is created. disposeAsset() unloads it.
        TextureAtlas atlas = am.get("skin/ui.atlas", TextureAtlas.class);
        VHSkin skin = new VHSkin(atlas);
        skin.init();
        VisUI.load(skin);

        // Chip and the two atlases below read from the asset manager, so initAsset() must run only
        // after am.update() has reported completion.
        Chip.init(getAtlas());

        deckAtlas = am.get("deck.atlas", TextureAtlas.class);
        effectAtlas = am.get("effect.atlas", TextureAtlas.class);
    }

    @Override
    public void disposeAsset() {
        // Each resource is checked first, so this works even if initAsset() never ran or stopped
        // part way.
        if (VisUI.isLoaded()) {
            VisUI.dispose();
        }
        if (deckAtlas != null) {
            deckAtlas.dispose();
        }
        if (effectAtlas != null) {
            effectAtlas.dispose();
        }
        super.disposeAsset();
    }

    @Override
    public void render() {
        // Nothing is updated or drawn until a stage exists.
        if (stage == null) {
            return;
        }
        if (!loaded) {
            // am.update() loads part of the queued assets per call and returns true once all are
            // done. Only then does the one-time startup run and set loaded, so this block never
            // runs twice.
            if (am.update()) {
                initAsset();
                // The config download and the automatic login both wait on
                // determineActiveDomain(). Each runs from its own callback, independently of the
                // other.
                loadAppData();

                determineActiveDomain(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadingCompleted();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                loaded = true;
            }
            // Progress is reported every frame while loading, including the frame in which loading
            // finishes.
            UI.updateLoadingProgress(am.getProgress());
        }

        // A current screen renders itself. Otherwise the frame is cleared and the stage is acted
        // and drawn directly.
        if (screen != null) {
            screen.render(Gdx.graphics.getDeltaTime());
        } else {
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

            stage.act(Gdx.graphics.getDeltaTime());
            stage.draw();
        }
    }

    /**
     * Called after loading assets is completed
     */
    protected void loadingCompleted() throws Exception {
        String platform = GU.getApp().getPlatform();
        // Picks the default login. It is device ID on android or ios when the loginByDeviceAllowed
        // setting is "true", which is its default; otherwise it is unknown. For example, a first
        // run on android with no saved settings gives LOGIN_TYPE_DEVICE_ID, while desktop gives
        // LOGIN_TYPE_UNKNOWN and falls through to anonymous play.
        int defLoginType = LOGIN_TYPE_UNKNOWN;
        if ((platform.equalsIgnoreCase("android") || platform.equalsIgnoreCase("ios"))
                && AbstractApp.getPref("setting", "loginByDeviceAllowed", "true").equalsIgnoreCase("true")) {
            defLoginType = LOGIN_TYPE_DEVICE_ID;
        }

        Preferences pref = Gdx.app.getPreferences("login");
        // A saved type overrides that default. onLoginSuccess() writes it after each successful
        // login.
        int lastLoginType = pref.getInteger("type", defLoginType);
        // Passed as the failure callback of every automatic login, so a failed Facebook, device-ID
        // or password login ends in anonymous play.
        Callback loginAnonymous = new Callback() {
            @Override
            public void call() throws Exception {
                ((App) GU.getApp()).loginAnonymous();
            }
        };

        if (lastLoginType == LOGIN_TYPE_FACEBOOK) {
            // The saved type is reset to unknown before the attempt and written back only by
            // onLoginSuccess(). An attempt that does not succeed is therefore not repeated
            // automatically on the next start.
            pref.putInteger("type", LOGIN_TYPE_UNKNOWN);
            pref.flush();
            GU.getApp().loginByFacebook(loginAnonymous);
        } else if (lastLoginType == LOGIN_TYPE_DEVICE_ID) {
            pref.putInteger("type", LOGIN_TYPE_UNKNOWN);
            pref.flush();
            GU.getApp().loginByDeviceId(loginAnonymous);
        } else if (lastLoginType == LOGIN_TYPE_PASSWORD
                && pref.getBoolean("rememberMe", false)) {

            pref.putInteger("type", LOGIN_TYPE_UNKNOWN);
            pref.flush();
            // A saved password login is replayed only when rememberMe is set. The stored nick name
            // and password are decrypted with GU's crypto before use; without rememberMe the code
            // falls through to anonymous play.
            GU.getApp().loginByNickName(
                    GU.getCrypto().decrypt(pref.getString("nickName")),
                    GU.getCrypto().decrypt(pref.getString("password")),
                    loginAnonymous);
        } else {
            loginAnonymous.call();
        }
    }

    @Override
    public void openLobby(final String currentPath, final String currentPathPassword, final boolean shouldRefineProfile) {
        // The lobby is created now but opened with a fade only after the loading screen is hidden.
        // The follow-up work runs in the open callback.
        final Lobby lobby = new LobbyImpl(null);
        UI.hideLoadingScreen(new Runnable() {
            @Override
            public void run() {
                lobby.open("fade", new Callback() {
                    @Override
                    public void call() throws Exception {
                        onLobbyOpened(lobby, currentPath, currentPathPassword, shouldRefineProfile);
                        // When isLocaleSet() is false, the current locale is saved under "setting"
                        // and the lobby menu is shown.
                        if (!isLocaleSet()) {
                            Preferences pref = Gdx.app.getPreferences("setting");
                            pref.putString("locale", locale);
                            pref.flush();
                            lobby.showMenu();
                        }
                    }
                }, false);
            }
        });
    }

    protected void onLobbyOpened(Lobby lobby, String currentPath, String currentPathPassword, boolean shouldRefineProfile) throws Exception {
        // Only the first matching action runs: rejoin the given table path, then profile
        // refinement, then a pending target URL, then the lucky wheel. The target URL and the
        // lucky-wheel flag are cleared after use, so each fires once.
        if (currentPath != null && !currentPath.isEmpty()) {
            lobby.navigate("table", currentPath, currentPathPassword, (byte) 1);
        } else if (shouldRefineProfile) {
            new RefineProfileCallback().call();
        } else if (CPlayer.targetUrl != null && !CPlayer.targetUrl.isEmpty()) {
            openCustomizedURI(CPlayer.targetUrl);
            CPlayer.targetUrl = null;
        } else if (cPlayer.shouldShowLuckyWheel()) {
            new ShowLuckyWheelCallback().call();
            cPlayer.setShowLuckyWheel(false);
        }
    }

    @Override
    public void onWebSocketClosed() {
        // After the socket closes, the active domain is determined again before the app returns to
        // the gate screen.
        determineActiveDomain(new Runnable() {
            @Override
            public void run() {
                GU.hideAllProgressBar();
                openGate();
            }
        });
    }

    @Override
    public void onWebSocketOpened(AbstractWebSocketClient ws) {
        super.onWebSocketOpened(ws);
        // Each code registered here has a case in handle(). A new server push needs both a
        // registration and a case.
        ws.registerHandler("HL_BET.START", this);
        ws.registerHandler("HL_BET.CREATED", this);
        ws.registerHandler("HL_BET.COMMITTED", this);
        ws.registerHandler("HL_BET.DICE", this);
        ws.registerHandler("HL_BET.RESULT", this);
        ws.registerHandler("NOTIFY_JACKPOT", this);
        ws.registerHandler("SHOW_LUCKY_WHEEL", this);
    }

    @Override
    public void broadcastMessage(final String from, final String message, final long playerId, final int chatChannelType) throws Exception {
        // Channel types of 100 and above go to the chat box registered for that channel; all
        // others go to the base handler. The lookup key is the type cast to a byte, so 130 becomes
        // -126 and must be registered as (byte) 130. A message for a channel with no box is
        // dropped.
        if (chatChannelType >= 100) {
            ChatBox chatBox = chatBoxByChannelType.get((byte) chatChannelType);
            if (chatBox != null) {
                chatBox.addLine(playerId, from, message, false, true);
            }
        } else {
            super.broadcastMessage(from, message, playerId, chatChannelType);
        }
    }

    @Override
    public void handle(String code, InboundMessage response) throws Exception {
        // The base handler sees every code first. In each case the fields are read in wire order,
        // including ones not used afterwards such as gameId, because each read advances the
        // message.
        super.handle(code, response);

        switch (code) {
            case "NOTIFY_JACKPOT": {
                String fromNickName = response.readAscii();
                byte gameType = response.readByte();
                int gameNumber = response.readInt();
                String gameName = response.readString();
                long rewardAmount = response.readLong();
                byte rewardType = response.readByte();
                new NotifyJackpotCallback(fromNickName,
                        gameType,
                        gameNumber,
                        gameName,
                        rewardAmount,
                        rewardType).call();
                break;
            }
            case "SHOW_LUCKY_WHEEL": {
                new ShowLuckyWheelCallback().call();
                break;
            }
            case "HL_BET.START": {
                byte type = response.readByte();
                byte gameId = response.readByte();
                byte countdownSeconds = response.readByte();
                long secretId = response.readLong();
                String resultId = response.readAscii();
                // The ratio arrives as thousandths in a short, so 1950 becomes 1.95.
                float dragonRatio = response.readShort() / 1000.0f;

                // Dialog updates apply only when the high-low dialog is open and shows the same
                // game type as the message. The mini-game countdown restarts regardless of type.
                HighLowBetDialog dialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (dialog != null && type == dialog.getType()) {
                    // countdownSeconds is multiplied by 1000 before being passed on as milliseconds,
                    // so 30 becomes 30000. Because it is a signed byte, the value can only range
                    // from -128000 to 127000.
                    dialog.reset(secretId, resultId, countdownSeconds * 1000, dragonRatio);
                }
                MiniGameContainer miniGameContainer = FloatAccordion.getInstance(MiniGameContainer.class);
                if (miniGameContainer != null) {
                    miniGameContainer.restartCountdown(countdownSeconds * 1000);
                }
                break;
            }
            case "HL_BET.CREATED": {
                byte type = response.readByte();
                byte resultType = response.readByte();
                long betterId = response.readLong();
                byte dragonIndex = response.readByte();
                long betAmount = response.readLong();
                long totalBetAmount = response.readLong();
                int numberOfBetters = response.readInt();

                HighLowBetDialog dialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (dialog != null && dialog.getType() == type) {
                    // The totals of the target record are always updated. The player's own amount
                    // and the success message change only when the current player placed the bet.
                    HighLowBetDialog.HighLowBetRecord record = dialog.getRecord(dragonIndex);
                    record.setTotalBetAmount(totalBetAmount);
                    record.setPlayerCount(numberOfBetters);
                    if (betterId == GU.getCPlayer().getId()) {
                        record.increaseMyBetAmount(betAmount);
                        dialog.displayMessage(GU.getString("HL_BET.BET_SUCCESS"));
                    }
                }
                break;
            }
            case "HL_BET.COMMITTED": {
                byte type = response.readByte();
                byte gameId = response.readByte();
                byte count = response.readByte();

                // All amounts are read before the dialog check, so the message is consumed the
                // same way whether or not the dialog is open. Index i of the arrays maps to record
                // i of the dialog.
                long[] myBetAmounts = new long[count];
                long[] myEarnedAmounts = new long[count];
                for (byte i = 0; i < count; i++) {
                    myBetAmounts[i] = response.readLong();
                    myEarnedAmounts[i] = response.readLong();
                }

                HighLowBetDialog dialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (dialog != null && type == dialog.getType()) {
                    for (byte i = 0; i < count; i++) {
                        HighLowBetDialog.HighLowBetRecord record = dialog.getRecord(i);
                        record.setMyAmount(myBetAmounts[i], myBetAmounts[i], myEarnedAmounts[i]);
                        if (myEarnedAmounts[i] > 0) {
                            // The earned-amount animation starts at the centre of the record's
                            // total label. A label at x 100 with width 80 gives x 140.
                            float x = record.totalBetAmountLabel.getWidth() / 2 + record.totalBetAmountLabel.getX();
                            float y = record.totalBetAmountLabel.getHeight() / 2 + record.totalBetAmountLabel.getY();
                            dialog.animateEarned("+" + StringUtil.formatMoney(myEarnedAmounts[i]), x, y);
                        }
                        dialog.equalizeBetAmount();
                    }
                }
                break;
            }
            case "HL_BET.DICE": {
                byte type = response.readByte();
                byte gameId = response.readByte();
                byte roundId = response.readByte();

                byte count = response.readByte();
                // The dice count comes from the message, but the dialog call below reads the first
                // three entries, so a DICE message must carry at least three dice.
                byte[] dices = new byte[count];
                for (byte i = 0; i < count; i++) {
                    dices[i] = response.readByte();
                }
                long secretId = response.readLong();
                String resultId = response.readAscii();
                byte resultType = response.readByte();

                HighLowBetDialog dialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (dialog != null && dialog.getType() == type) {
                    dialog.dice(secretId, resultId, resultType, dices[0], dices[1], dices[2], true);
                }
                break;
            }
            case "HL_BET.RESULT": {
                byte type = response.readByte();
                byte gameId = response.readByte();
                byte resultType = response.readByte();

                HighLowBetDialog dialog = (HighLowBetDialog) NakedDialog.instanceByClass.get(HighLowBetDialog.class);
                if (dialog != null && type == dialog.getType()) {
                    // Only the result type is passed on; type selects the dialog and gameId is
                    // read to reach the result byte.
                    dialog.result(resultType);
                }
                break;
            }
        }
    }

    @Override
    public void resume() {
        super.resume();
        // On resume, the mini-game container, if present, recomputes its countdown.
        MiniGameContainer miniGameContainer = FloatAccordion.getInstance(MiniGameContainer.class);
        if (miniGameContainer != null) {
            miniGameContainer.updateCountdown();
        }
    }

    @Override
    public void notifyIMReceived(long fromId, String fromName, String text) throws Exception {
        // Instant messages are dropped when no IM window instance exists.
        if (IM.instance != null) {
            IM.instance.messageReceived(fromId, fromName, text);
        }
    }

    @Override
    public void openCustomizedURI(String link) throws Exception {
        if (link.startsWith("vh://")) {
            String url = link.substring(5);
            if (url.equalsIgnoreCase("activatePhone")) {
                new ActivatePhoneCallback(null).call();
            } else if (url.equalsIgnoreCase("buyAvatar")) {
                new BuyAvatarCallback().call();
            } else if (url.equalsIgnoreCase("changePassword")) {
                new ChangePasswordCallback().call();
            } else if (url.equalsIgnoreCase("feedBack")) {
                new FeedbackCallback().call();
            } else if (url.equalsIgnoreCase("highLowBet")) {
                // The same callback serves both bet games, told apart by the byte 0 or 1.
                new HighLowBetCallback((byte) 0).call();
            } else if (url.equalsIgnoreCase("oddEvenBet")) {
                new HighLowBetCallback((byte) 1).call();
            } else if (url.equalsIgnoreCase("im")) {
                new IMCallback(null).call();
            } else if (url.equalsIgnoreCase("listScratchCard")) {
                new ListScratchCardCallback(null, (byte) 20).call();
            } else if (url.equalsIgnoreCase("miniPoker")) {
                new MiniPokerCallback().call();
            } else if (url.equalsIgnoreCase("openFbFanPage")) {
                new OpenFbFanPageCallback().call();
            } else if (url.equalsIgnoreCase("installAndroid")) {
                new InstallAndroidCallback().call();
            } else if (url.equalsIgnoreCase("installDesktop")) {
                new InstallDesktopCallback().call();
            } else if (url.equalsIgnoreCase("installIOS")) {
                new InstallIOSCallback().call();
            } else if (url.equalsIgnoreCase("register")) {
                new RegisterCallback().call();
            } else if (url.equalsIgnoreCase("refineProfile")) {
                new RefineProfileCallback().call();
            } else if (url.equalsIgnoreCase("resetPassword")) {
                new ResetPasswordCallback(GU.getCPlayer().getNickName()).call();
            } else if (url.equalsIgnoreCase("showCandySlot")) {
                new ShowCandySlotCallback().call();
            } else if (url.equalsIgnoreCase("showCPlayerProfile")) {
                new ShowCPlayerProfileCallback("PROFILE").call();
            } else if (url.equalsIgnoreCase("showProfile")) {
                new ShowProfileCallback(GU.getCPlayer().getId(), null).call();
            } else if (url.equalsIgnoreCase("showEvent")) {
                new ShowEventCallback(null, null).call();
            } else if (url.equalsIgnoreCase("showLogin")) {
                new ShowLoginCallback().call();
            } else if (url.equalsIgnoreCase("showMarket")) {
                new ShowMarketCallback(null).call();
            } else if (url.equalsIgnoreCase("showMonkeySlot")) {
                new ShowMonkeySlotCallback().call();
            } else if (url.equalsIgnoreCase("showRecharge")) {
                new ShowRechargeCallback(null).call();
            } else if (url.equalsIgnoreCase("showTopPlayer")) {
                new ShowTopPlayerCallback().call();
            } else if (url.equalsIgnoreCase("showUIExample")) {
                new ShowUIExampleCallback().call();
            } else if (url.equalsIgnoreCase("showVegasSlot")) {
                new ShowVegasSlotCallback().call();
            } else if (url.equalsIgnoreCase("showVIP")) {
                new ShowVIPCallback().call();
            } else if (url.equalsIgnoreCase("TransferCallback")) {
                new TransferCallback(null, null).call();
            } else if (url.equalsIgnoreCase("verify")) {
                new VerifyCallback().call();
            } else if (url.equalsIgnoreCase("menu")) {
                new MenuCallback().call();
            } else if (url.startsWith("updateLocalAsset/")) {
                // The two prefix forms here and below are matched case-sensitively with
                // startsWith, unlike the names above. The text after "updateLocalAsset/" is passed
                // on to updateLocalAssets() unchanged.
                url = url.substring("updateLocalAsset/".length());
                GU.getApp().updateLocalAssets(url, null);
            } else if (url.startsWith("Lobby.")) {
                // Navigation happens only when a non-empty place path follows "Lobby.".
                String placePath = url.substring("Lobby.".length());
                if (!placePath.isEmpty()) {
                    String level;

                    // The place level comes from the number of dots in the path. "A" has none and
                    // is a zone, "A.B" has one and is a room, and "A.B.C" or deeper is a table.
                    int sepCount = placePath.length() - placePath.replace(".", "").length();
                    switch (sepCount) {
                        case 0: {
                            level = "zone";
                            break;
                        }
                        case 1: {
                            level = "room";
                            break;
                        }
                        default: {
                            level = "table";
                            break;
                        }
                    }
                    // Navigation uses the lobby found from the current place, with an empty
                    // password.
                    Lobby lobby = GU.currentPlace.findLobby();
                    lobby.navigate(level, placePath, "", (byte) 0);
                }
            }
        } else {
            GU.openWebView(link);
        }
    }

    @Override
    public AppDialog alert(final String msg, final int type) {
        final AppDialog dialog;
        // Type 18 uses the dedicated login-method dialog. Every other type builds an alert whose
        // buttons depend on the type: 17 offers recharge or cancel, 51 offers a reload or not, and
        // the rest get a single OK.
        if (type == 18) {
            dialog = new SelectLoginMethodDialog();
        } else {
            dialog = new AppDialog(GU.getString("ALERT"), true) {
                @Override
                protected void createUI(Table table) {
                    // The message first goes through stripUserContent. For type 51 it is then
                    // inserted into the OUT_OF_SYNC_ALERT text in place of $content$.
                    String s = StringUtil.stripUserContent(msg);
                    if (type == 17) {
                        addButton("RECHARGE", 1, new ShowRechargeCallback(null));
                        addButton("CANCEL", 0, null);
                    } else if (type == 51) {
                        // YES reloads the current place when there is one.
                        addButton("YES", 1, new Callback() {
                            @Override
                            public void call() {
                                if (GU.currentPlace != null) {
                                    GU.currentPlace.reload();
                                }
                            }
                        });
                        addButton("NO", 0, null);
                        s = StringUtil.replaceAll(GU.getString("OUT_OF_SYNC_ALERT"), "$content$", s);
                    } else if (type == 18) {
                        addButton("LOGIN", 1, new ShowLoginCallback());
                        addButton("CANCEL", 0, null);
                    } else {
                        addButton("OK", 1, null);
                    }
                    Artist.addDialogMessage(table, s, "default");
                }
            };
        }
        GU.showDialog(dialog);
        return dialog;
    }

    @Override
    public AppDialog confirm(final String msg, final String yesCaption, final String noCaption, final Callback yesCallback) {
        // The yes button carries the caller's callback and result 1; the no button closes with
        // result 0 and no callback. The message is stripped of user content as in alert().
        final AppDialog dialog = new AppDialog(GU.getString("CONFIRM"), true) {
            @Override
            protected void createUI(Table table) {
                addButton(yesCaption, 1, yesCallback);
                addButton(noCaption, 0, null);
                Artist.addDialogMessage(table, StringUtil.stripUserContent(msg), "default");
            }
        };
        GU.showDialog(dialog);
        return dialog;
    }

    @Override
    public void prompt(final String msg, final String defaultValue, final boolean hideInput, final ArgCallback<String> cb) {
        final AppDialog dialog = new AppDialog(msg, true) {
            // The field is created with the default value when the dialog object is built, before
            // createUI adds it to the table.
            private VisTextField f = new VisTextField(defaultValue);

            @Override
            protected void setStage(Stage stage) {
                // setStage is also called with null on removal, so focus is requested only when
                // the dialog joins a stage. postRunnable defers the request to the next frame.
                super.setStage(stage);
                if (stage != null) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            f.focusField();
                        }
                    });
                }
            }

            @Override
            protected void createUI(Table table) {
                // When hideInput is set, password mode masks the typed text with stars.
                if (hideInput) {
                    f.setPasswordCharacter('*');
                    f.setPasswordMode(true);
                }
                table.add(f).size(350, UI.CONTROL_HEIGHT).pad(8);
                addButton("OK", 1, new Callback() {
                    @Override
                    public void call() throws Exception {
                        // The callback gets the text with outer spaces trimmed, so "  abc "
                        // arrives as "abc". Cancel never calls it.
                        cb.call(f.getText().trim());
                    }
                });
                addButton("CANCEL", 0, null);
            }
        };
        GU.showDialog(dialog);
    }

    @Override
    public int getAllowedOrientation() {
        return 2;
    }

    @Override
    public boolean isInDevMode() {
        return false;
    }

    @Override
    public String getApplicationCode() {
        // Sent as the appCode query value for the config and as the first field of LOGIN_EX.
        return "vegasclub-5.1.1";
    }

    @Override
    public String[] getSupportedLocales() {
        // The first entry is the fallback locale in initAsset().
        return new String[]{"en", "km"};
    }

    @Override
    public String[] getServerDomainCandidates() {
        // Candidate server domains handed to the base class.
        return new String[]{"client1.arcade.example", "client2.arcade.example", "arcade.example"};
    }

    @Override
    public int getMaxW() {
        // The four size limits set the window width between 1200 and 1920 and the height between
        // 800 and 960.
        return 1920;
    }

    @Override
    public int getMaxH() {
        return 960;
    }

    @Override
    public int getMinW() {
        return 1200;
    }

    @Override
    public int getMinH() {
        return 800;
    }

    /**
     * A second registration for the same channel replaces the first, and unregistering an unknown
     * channel does nothing.
     */
    public void unregisterChatBox(byte channel) {
        chatBoxByChannelType.remove(channel);
    }

    public void registerChatBox(byte channel, ChatBox chatBox) {
        chatBoxByChannelType.put(channel, chatBox);
    }

    public int getSuccessLoginType() {
        return successLoginType;
    }

    @Override
    public void onLoginSuccess(InboundMessage response) throws Exception {
        // The base handler runs first. Then the attempted login becomes the successful one and its
        // type is saved, which is what loadingCompleted() reads on the next start.
        super.onLoginSuccess(response);

        successLoginType = tryingLoginType;
        successLoginUserName = tryingLoginUserName;
        successLoginPassword = tryingLoginPassword;

        Preferences pref = Gdx.app.getPreferences("login");
        pref.putInteger("type", successLoginType);
        pref.flush();

        // For any non-anonymous login, closeWindows() runs and a loginSuccess event is logged with
        // the type as a readable name.
        if (!isLoggedInAnonymous()) {
            closeWindows();
            Map<String, String> m = new HashMap<String, String>();
            switch (successLoginType) {
                case LOGIN_TYPE_ANONYMOUS: {
                    m.put("type", "anonymous");
                    break;
                }
                case LOGIN_TYPE_PASSWORD: {
                    m.put("type", "password");
                    break;
                }
                case LOGIN_TYPE_FACEBOOK: {
                    m.put("type", "facebook");
                    break;
                }
                case LOGIN_TYPE_DEVICE_ID: {
                    m.put("type", "deviceId");
                    break;
                }
                case LOGIN_TYPE_UNKNOWN: {
                    m.put("type", "unknown");
                    break;
                }
            }
            logAppEvent("loginSuccess", 1.0, m, null);
        }
    }

    @Override
    public void loginByNickName(String nickName, String password, Callback onLoginFailed) throws Exception {
        // The credentials are recorded before delegating, so onLoginSuccess() can keep them for
        // reconnect().
        tryingLoginType = LOGIN_TYPE_PASSWORD;
        tryingLoginUserName = nickName;
        tryingLoginPassword = password;
        super.loginByNickName(nickName, password, onLoginFailed);
    }

    @Override
    public void loginByFacebook(Callback onLoginFailed) {
        // Only the type is recorded before delegating to the base login.
        tryingLoginType = LOGIN_TYPE_FACEBOOK;
        super.loginByFacebook(onLoginFailed);
    }

    @Override
    public void loginByDeviceId(Callback onLoginFailed) throws Exception {
        tryingLoginType = LOGIN_TYPE_DEVICE_ID;
        super.loginByDeviceId(onLoginFailed);
    }

    public void loginAnonymous() throws Exception {
        // Anonymous login opens a fresh socket. The old client is closed and windows are hidden
        // first; the first callback then stores the new client in ws, and the second sends the
        // LOGIN_EX request.
        tryingLoginType = LOGIN_TYPE_ANONYMOUS;
        closeWsClient();
        closeWindows();
        createWebSocketClient(new ArgCallback<AbstractWebSocketClient>() {
            @Override
            public void call(AbstractWebSocketClient arg) throws Exception {
                ws = arg;
            }
        }, new ArgCallback<AbstractWebSocketClient>() {
            @Override
            public void call(final AbstractWebSocketClient ws) throws Exception {
                // The field order is part of the request format: application code, locale, a fixed
                // -1 byte, provider, device id (empty when unknown), build number and carrier
                // name.
                OutboundMessage request = new OutboundMessage("LOGIN_EX");
                request.writeAscii(getApplicationCode());
                request.writeAscii(locale);
                request.writeByte((byte) -1);
                request.writeAscii(getProvider());
                request.writeAscii(imei == null ? "" : imei);
                request.writeAscii(buildNumber);
                request.writeAscii(getCarrierName());

                ws.send(request, new ResponseHandler() {
                    @Override
                    public boolean handle(InboundMessage response, boolean success, String errorText) throws Exception {
                        // A failed response closes the client and is reported as not handled.
                        // Success goes through the same onLoginSuccess() as the other login
                        // methods.
                        if (!success) {
                            closeWsClient();
                            return false;
                        }
                        onLoginSuccess(response);
                        return true;
                    }
                }, false, true);
            }
        });
    }

    /** Hides the windows left open: they belong to the session a login replaces (a login's own error alert comes after). */
    private void closeWindows() {
        // Iterates over a copy of the root's children, so dialogs that leave the stage while
        // hiding do not disturb the loop.
        for (Actor a : stage.getRoot().getChildren().toArray())
            if (a instanceof VisDialog) ((VisDialog) a).hide();
    }

    public boolean isLoggedInAnonymous() {
        return successLoginType == LOGIN_TYPE_ANONYMOUS;
    }

    public void reconnect() throws Exception {
        // Replays the last successful login with no failure callback. Anonymous and unknown both
        // fall to an anonymous login.
        switch (successLoginType) {
            case LOGIN_TYPE_PASSWORD: {
                loginByNickName(successLoginUserName, successLoginPassword, null);
                break;
            }
            case LOGIN_TYPE_DEVICE_ID: {
                loginByDeviceId(null);
                break;
            }
            case LOGIN_TYPE_FACEBOOK: {
                loginByFacebook(null);
                break;
            }
            default: {
                loginAnonymous();
                break;
            }
        }
    }

    public static void retrieveGameGuide(String code, final ArgCallback<String> callback) throws Exception {
        // Requests the guide text for a game code and hands the string from the reply to callback.
        OutboundMessage request = new OutboundMessage("GET_GAME_GUIDE");
        request.writeAscii(code);
        GU.send(request, new ResponseProcessor() {
            @Override
            public void process(InboundMessage response) throws Exception {
                callback.call(response.readString());
            }
        }, true, true);
    }

    @Override
    public PhoneVerifier getPhoneVerifier() {
        // A new verifier is returned on each call.
        return new SMSPhoneVerifier();
    }

    @Override
    public Actor showAnimation(String name, Callback callback) {
        return showAnimation(name, null, callback);
    }

    @Override
    public Actor showAnimation(String name, Float duration, final Callback callback) {
        // Returns null without loading anything when the animation's json file is missing; the
        // atlas beside it is not checked.
        if (!Gdx.files.internal("anim/" + name + ".json").exists()) {
            return null;
        }

        // This variant loads its own atlas on every call and disposes it when the animation
        // completes, so that atlas must not be shared.
        final TextureAtlas a = new TextureAtlas("anim/" + name + ".atlas");
        final SpineActor actor = GU.createSpineActor(a, "anim/" + name + ".json");
        actor.setTouchable(Touchable.disabled);
        // Plays the skeleton's first animation once, without looping, on track 0.
        Animation anim = actor.getSkeleton().getData().getAnimations().get(0);
        AnimationState.TrackEntry entry = actor.getAnimationState().setAnimation(0, anim, false);
        if (duration != null) {
            // A duration rescales playback. An animation of 2 seconds given a duration of 0.5 gets
            // time scale 4 and finishes in half a second.
            entry.setTimeScale(entry.getAnimation().getDuration() / duration);
        }
        // The actor is centred on the client area and ignores touches.
        actor.setPosition(GU.clientHW(), GU.clientHH(), Align.center);

        entry.setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry me) {
                super.complete(me);
                // On completion the actor leaves the stage and the atlas is freed before the
                // callback runs. Callback errors go to GU.handleException instead of escaping the
                // listener.
                actor.remove();
                a.dispose();
                if (callback != null) {
                    try {
                        callback.call();
                    } catch (Exception e) {
                        GU.handleException(e);
                    }
                }
            }
        });
        GU.getStage().addActor(actor);
        return actor;
    }

    @Override
    public Actor showAnimation(String name, Callback callback, TextureAtlas a) {
        return showAnimation(name, null, callback, a);
    }

    @Override
    public Actor showAnimation(String name, Float duration, Callback callback, TextureAtlas a) {
        // The caller's atlas is used and, unlike the loading variant, never disposed here.
        final Actor actor = createAnimation(name, duration, callback, a);
        if (actor != null) {
            GU.getStage().addActor(actor);
        }
        return actor;
    }

    @Override
    public Actor createAnimation(String name, Float duration, final Callback callback, TextureAtlas a) {
        if (!Gdx.files.internal("anim/" + name + ".json").exists()) {
            return null;
        }

        // Same setup as the loading showAnimation(), but with the caller's atlas. The actor is
        // returned without being added to any stage.
        final SpineActor actor = GU.createSpineActor(a, "anim/" + name + ".json");
        actor.setTouchable(Touchable.disabled);
        Animation anim = actor.getSkeleton().getData().getAnimations().get(0);
        AnimationState.TrackEntry entry = actor.getAnimationState().setAnimation(0, anim, false);
        if (duration != null) {
            entry.setTimeScale(entry.getAnimation().getDuration() / duration);
        }
        actor.setPosition(GU.clientHW(), GU.clientHH(), Align.center);

        entry.setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry me) {
                super.complete(me);
                // On completion only the actor is removed; the atlas stays with the caller.
                actor.remove();
                if (callback != null) {
                    try {
                        callback.call();
                    } catch (Exception e) {
                        GU.handleException(e);
                    }
                }
            }
        });
        return actor;
    }

    @Override
    public Actor createDynamicPanel(DicNode settings, String[] parameters, int parameterOffset) throws Exception {
        // Maps the Type entry of the settings to a panel. Null settings or an unknown type give an
        // empty Actor.
        if (settings != null) {
            switch (settings.getString("Type")) {
                case "Tabbed": {
                    return new DynamicTabbedPanel(settings, parameters, parameterOffset);
                }
                case "Transfer": {
                    TransferPanel rs = new TransferPanel();
                    String recipient = null;
                    // The recipient is taken from parameters at parameterOffset only when that
                    // index exists; otherwise the panel keeps its default.
                    if (parameters != null
                            && parameterOffset < parameters.length) {
                        recipient = parameters[parameterOffset];
                    }
                    if (recipient != null) {
                        rs.setRecipient(recipient);
                    }
                    return rs;
                }
                case "WithdrawBySC": {
                    return new WithdrawBySCPanel();
                }
                case "WithdrawByWallet": {
                    return new WithdrawByWalletPanel();
                }
                case "WithdrawHistory": {
                    String currencyStr = settings.getString("Currency");
                    // A currency of "STAR" in any letter case maps to type 1, anything else to 0.
                    byte currencyType = currencyStr.equalsIgnoreCase("STAR")
                            ? (byte) 1
                            : (byte) 0;
                    return new WithdrawHistoryPanel(currencyType);
                }
                case "RechargeBySC": {
                    return new RechargeBySCPanel();
                }
                case "RechargeByWing": {
                    return new RechargeByWingPanel();
                }
                case "RechargeByWeiLuy": {
                    return new RechargeByWeiLuyPanel();
                }
                case "RechargeByBLMF": {
                    return new RechargeByBLMFPanel();
                }
                case "GiftCodeRecharge": {
                    return new GiftCodeRechargePanel();
                }
                case "RechargeByUrl": {
                    // The channel code comes from the settings node.
                    return new UrlPackageRechargePanel(settings.getString("ChannelCode"));
                }
            }
        }
        return new Actor();
    }

    public static String filterBlackListedWords(final String original) {
        // Filters with the shared list loaded from the server.
        return filterBlackListedWords(original, blackListedWords);
    }

    /**
     * Masks each blacklisted word with stars, unless it is directly preceded or followed by a letter.
     */
    public static String filterBlackListedWords(final String original, final LinkedList<String> blackListedWords) {
        // Each word is applied to the result of the previous word, so stars already written count
        // as non-letters for later words.
        String pre = original;
        for (String w : blackListedWords) {
            if (w == null || w.isEmpty()) {
                continue;
            }
            // Matching is case-insensitive because the lowercased word is searched in a lowercase
            // copy of the text. The kept pieces are copied from the original text, so unmasked
            // parts keep their case.
            w = w.toLowerCase();

            // The mask has one star per character of the word.
            StringBuilder stars = new StringBuilder();
            for (int i = 0, count = w.length(); i < count; i++) {
                stars.append("*");
            }

            String lw = pre.toLowerCase();
            StringBuilder sb = new StringBuilder();
            int n = 0;
            int last = 0;
            // Scans from last for each occurrence; the loop ends when indexOf returns -1 or the
            // position reaches the end. Trace for the word "bad" in "Bad badge": the match at 0
            // has no letter around it and becomes "***". The match at 4 is followed by 'g' and is
            // kept, giving "*** badge".
            while (n < lw.length() && n >= 0) {
                n = lw.indexOf(w, last);
                if (n >= 0) {
                    sb.append(pre.substring(last, n));
                    last = n + w.length();
                    boolean skip = false;
                    // A match is kept only when the character just before or just after it is a
                    // letter a to z. Digits, spaces, punctuation and other scripts do not prevent
                    // masking.
                    if (n > 0) {
                        char preChar = lw.charAt(n - 1);
                        if (preChar >= 'a' && preChar <= 'z') {
                            skip = true;
                            sb.append(pre.substring(n, last));
                        }
                    }
                    if (!skip && last < lw.length()) {
                        char postChar = lw.charAt(last);
                        if (postChar >= 'a' && postChar <= 'z') {
                            skip = true;
                            sb.append(pre.substring(n, last));
                        }
                    }
                    if (!skip) {
                        sb.append(stars);
                    }
                    // The next search starts after this match, so occurrences never overlap.
                    n = last;
                }
            }
            // The text after the last match, or all of it when nothing matched, is copied
            // unchanged.
            sb.append(pre.substring(last));
            pre = sb.toString();
        }
        return pre;
    }
}
