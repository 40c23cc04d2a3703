/*
 * Provides the shared base for a libGDX application that talks to a game server over a WebSocket.
 * It owns the asset manager, audio managers, shape renderer, frame buffer and scene2d Stage, and
 * leaves platform services, server domains and UI factories to subclasses through abstract
 * methods. create() queues preload assets and builds the managers; resize() derives a virtual
 * client size from the window and builds the Stage on its first run or re-lays it out later. Each
 * login closes the old socket, has the subclass create a new one and sends LOGIN_EX on connect,
 * and success then chains onLoginSuccess, a PLAYER_PROFILE request, device activation and
 * openLobby. Server-pushed commands registered in onWebSocketOpened are dispatched by handle, and
 * settings persist in libGDX Preferences, mostly the "setting" store.
 */
package com.tellelor.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.tellelor.dic.Dic;
import com.tellelor.dic.DicNode;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowDailyGiftCallback;
import com.tellelor.game.core.Zone;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.RequestHandler;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.AppResizeAware;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.game.ui.TextureCache;
import com.tellelor.util.Crypto;
import com.tellelor.util.StreamUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class AbstractApp implements ApplicationListener, RequestHandler {
	/**
	 * Static, so shared by every instance; it is written verbatim into each LOGIN_EX message.
	 */
	public static String buildNumber;
	/**
	 * Must be set before a login reply arrives, because onLoginSuccess returns early when this is
	 * null; its fields are then filled from the login reply and the PLAYER_PROFILE reply.
	 */
	public CPlayer cPlayer;
	/**
	 * Replaced by changeLocale with the bundled locale file, then possibly again by the copy
	 * fetched in loadRemoteLocale; every getString overload reads from it.
	 */
	public Dic dic;
	/**
	 * Parsed afresh on each login from a string field in the login reply.
	 */
	public DicNode marketConfig;
	
	public String locale; // language locale
	
    /**
     * Created in create() and released and nulled by disposeAsset().
     */
    public AssetManager am;
    public MusicManager music;
	public SoundManager sound;
	
	/**
	 * Holds the ShapeRenderer; fbo and fboRegion are rebuilt by resize() on each change of
	 * physical size.
	 */
	public ShapeRenderer sr;
    public FrameBuffer fbo;
    public TextureRegion fboRegion;
    public AbstractWebSocketClient ws;	
    public TextureCache tc;
    
    /**
     * Both lists are replaced on every successful login from two ASCII arrays in the login reply.
     */
    public LinkedList<String> visibleGames;
    public LinkedList<String> visibleProfileTabs;
    public CommandTranslator commandTranslator;

    /**
     * Virtual (world) size computed by resize(); the HW and HH values are half the width and
     * height, rounded.
     */
    public int clientHW, clientHH, clientWidth, clientHeight;
	/**
	 * Virtual width per physical pixel, set in resize().
	 */
	public float clientScale;
	
	/**
	 * Last physical size handled by resize(); dispose() zeroes both so the first resize after a
	 * new create() runs in full.
	 */
	public int lastStageWidth;
	public int lastStageHeight;

	public Stage stage;
	
	/**
	 * Recomputed by every full resize(); resizeUI and AppResizeAware children are told when it
	 * flips.
	 */
	public boolean landscapeMode = true;
	public boolean disposed = false;

	/**
	 * Sent as an empty string whenever it is null.
	 */
	public String imei;
	
	/**
	 * Null until a status probe succeeds; the index is where the next probe run starts, so the
	 * last working domain is tried first.
	 */
	private String activeDomain = null;
    private int activeDomainIndex = 0;
    
    /**
     * Path and start time of the place being visited, kept so the next call to logPlaceChange can
     * report how long it lasted.
     */
    private String lastPlacePath;
    private Long lastPlaceTime;

    /**
     * The first call only records the path and time. Each later call logs "pathStay" for the
     * previous path, passing the duration both as the revenue argument and as the "duration"
     * metric. Example: previous place entered at 1000 ms, now 6000 ms, so 5000 is logged.
     */
    public void logPlaceChange(String placePath) {
        long now = System.currentTimeMillis();
        if (this.lastPlacePath != null) { // log how long the previous place was visited
            long duration = now - lastPlaceTime;
            Map<String, String> params = new HashMap<String, String>();
            params.put("path", this.lastPlacePath);
            Map<String, Long> metrics = new HashMap<String, Long>();
            metrics.put("duration", duration);
            logAppEvent("pathStay", duration, params, metrics);
        }
        this.lastPlacePath = placePath;
        this.lastPlaceTime = now;
    }

    /**
     * Begins and ends the probe at the remembered index, so the search wraps once around the whole
     * candidate array.
     */
    protected void determineActiveDomain(Runnable callback) {
        String[] domains = getServerDomainCandidates();
        determineActiveDomain(domains, activeDomainIndex, activeDomainIndex, callback);
    }

    /**
     * Probes domains one at a time, recursing from the failure branch: from is the index to try
     * now, to is where the loop stops. Example with 3 domains starting at 1: tries 1, 2, 0; if 0
     * fails, next becomes 1, which equals to, so the callback runs with activeDomain unchanged.
     * The callback runs in every outcome, so callers must cope with activeDomain still being null.
     */
    protected void determineActiveDomain(final String[] domains, final int from, final int to, final Runnable callback) {
        // With no candidates there is nothing to probe, so the caller continues at once.
        if (domains == null || domains.length <= 0) { // invalid configuration
            callback.run();
            return;
        }
        
        final String domain = domains[from];
        // A domain counts as alive only if its status.jsp body, trimmed, equals "ALIVE" ignoring
        // case.
        String url = (isServerUseSSL() ? "https" : "http") + "://" + domain + "/status.jsp";
        try {
            loadUrl(url, new ArgCallback<String>() {
                @Override
                public void call(String content) throws Exception {
                    // Null, empty or any other body is treated as a dead domain and the next index
                    // is tried, wrapping to 0 at the end of the array.
                    if (content == null || content.isEmpty() || !"ALIVE".equalsIgnoreCase(content.trim())) { // this domain not working
                        int next = from + 1;
                        if (next >= domains.length) next = 0;

                        if (next == to) { // no more domain to try
                            callback.run();
                        } else {
                            determineActiveDomain(domains, next, to, callback);
                        }
                    }
                    else {
                        System.out.println("Using domain: " + domain);
                        // Remembering the index makes the next determineActiveDomain(Runnable)
                        // start from this domain.
                        activeDomain = domain;
                        activeDomainIndex = from;
                        callback.run();
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous failure of loadUrl is handled exactly like a failed probe, by moving
            // on to the next index or ending the search.
            e.printStackTrace();
            int next = from + 1;
            if (next >= domains.length) next = 0;

            if (next == to) { // no more domain to try
                callback.run();
            } else {
                determineActiveDomain(domains, next, to, callback);
            }
        }
    }
    
	/**
	 * Null until determineActiveDomain has found a live domain.
	 */
	public String getServerDomain() {
	    return activeDomain;
	}

	/**
	 * Builds the WebSocket endpoint: scheme wss or ws from isServerUseSSL, then getServerHost(),
	 * then the /ws/gameServer path. Call it only after a domain has been chosen.
	 */
	public String getServerURL() {
		return (isServerUseSSL() ? "wss" : "ws") + "://" + getServerHost() + "/ws/gameServer";
	}

	/**
	 * Uses the domain directly, while getServerURL and the CDN fallback in onLoginSuccess go
	 * through the overridable getServerHost.
	 */
	public String getServerHttpURL() {
	    return (isServerUseSSL() ? "https" : "http") + "://" + getServerDomain(); 
	}

    /**
     * Hook for subclasses that serve the socket and CDN from a host other than the probed domain;
     * by default they are the same.
     */
    public String getServerHost() {
        return getServerDomain();
    }

    
	/**
	 * Joins the application code, a fixed middle text and the platform name with spaces.
	 */
	public String getUserAgent() {
	    return getApplicationCode() + " gdx websocket " + getPlatform();
	}
	
	/**
     * <path, type>
     */
    public Map<String, Class> listPreloadAssets() {
        // A LinkedHashMap keeps insertion order, so create() queues assets in the order they are
        // listed; subclasses can override and add entries.
        Map<String, Class> result = new LinkedHashMap<String, Class>();
        result.put("skin/ui.atlas", TextureAtlas.class);
        return result;
    }

	/**
	 * Leaves the field null, so it must run only once per create().
	 */
	public void disposeAsset() {
	    am.dispose();
	    am = null;
	}
	
	/**
	 * create() only queues the preload assets on the AssetManager; loading them is driven
	 * elsewhere. Resetting disposed lets resize() work again after an earlier dispose().
	 */
	@Override
	public void create() {
	    this.disposed = false;
	    GU.setApp(this);
	    
        this.am = new AssetManager();
        // load preload assets
        for (Map.Entry<String, Class> entry : listPreloadAssets().entrySet()) {
            String path = entry.getKey();
            Class type = entry.getValue();
            am.load(path, type);
        }
        
        this.sr = new ShapeRenderer();
        this.tc = new TextureCache();
        this.sound = createSoundManager();
        this.music = createMusicManager();
        
		// Restores the stored orientation, 0 when none is stored. This goes straight to the
		// helper; the orientation field keeps its default until setOrientation is called.
		if (getOrientationHelper() != null) {
            Preferences pref = Gdx.app.getPreferences("setting");
            getOrientationHelper().setOrientation(pref.getInteger("orientation", 0));
		}
	}

    /**
     * Overridable factory; preload() is called before the manager is handed back.
     * createSoundManager follows the same pattern.
     */
    public MusicManager createMusicManager() {
	    MusicManager m = new MusicManager();
	    m.preload();
	    return m;
	}
	
	public SoundManager createSoundManager() {
	    SoundManager s = new SoundManager();
	    s.preload();
	    return s;
	}

	/**
	 * Tears down in order: hide the screen, free the frame buffer, dispose the stage (whose
	 * override also frees its batch), close the socket, then the cache, audio, renderer and
	 * assets. Zeroing the last stage size makes the next resize() rebuild everything.
	 */
	@Override
    public void dispose () {
	    if (screen != null) {
	        screen.hide();
	    }
	    if (fbo != null) fbo.dispose();
	    if (stage != null) {
	        stage.dispose();
	        stage = null;
	    }
	    
	    closeWsClient();
	    
	    if (tc != null) tc.dispose();
	    this.lastStageWidth = 0;
	    this.lastStageHeight = 0;
	    
	    if (sound != null) sound.dispose();
	    if (music != null) music.dispose();
	    if (sr != null) sr.dispose();
	    
	    disposeAsset();

	    this.disposed = true;
	    GU.setApp(null);
    }

	/**
	 * Pauses the client before closing it; the ws field still refers to the closed client
	 * afterwards.
	 */
	public void closeWsClient() {
	    GU.hideAllProgressBar();
	    if (ws != null) {
            ws.pause();
    	    ws.close();
        }
	}

	/**
	 * Does nothing until a stage exists.
	 */
	public void hideKeyboard() {
        if (stage == null) return;
        Gdx.input.setOnscreenKeyboardVisible(false);
	}


	/**
	 * Visible view height reported by the platform; resize() sets it to the full height, so when
	 * it differs from lastStageHeight an on-screen keyboard is taken to be covering part of the
	 * view.
	 */
	private float lastLayoutHeight = 0;
	
	/**
	 * Needs a non-null stage; callers check for one. When no keyboard is shown, or focus is not on
	 * a text field, the camera is simply re-centred vertically on clientHH.
	 */
	public synchronized void updateKeyboardFocusPosition() {
	    final Actor actor = stage.getKeyboardFocus();
        if (lastLayoutHeight == lastStageHeight || (!(actor instanceof VisTextField) && !(actor instanceof TextField))) {
            stage.getViewport().getCamera().position.y = clientHH;
            stage.getViewport().getCamera().update();
            return;
        }

        // keyboard is visible
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Example in landscape with clientHeight 720 (clientHH 360), a visible height of
                // 400 and the field at stage y 100: newHH = 100 - 320 + (360 - 128) = 12. With a
                // keyboard height of 320 the clamp range is [40, 360], so the camera centre goes
                // to 40 and the content appears raised.
                float newHH = actor.localToStageCoordinates(new Vector2(0,0)).y - (clientHeight - lastLayoutHeight) + (clientHH - (landscapeMode ? 128 : 160));

                int keyboardHeight = (int)(GU.clientHeight() - lastLayoutHeight);
                newHH = Math.min(Math.max(newHH, clientHH - keyboardHeight), clientHH);

                stage.getViewport().getCamera().position.y = newHH;
                stage.getViewport().getCamera().update();
            }
        });
        
	}
	
	/**
	 * Records the height even before the stage exists, so the first keyboard check after stage
	 * creation already has it.
	 */
	public void onViewLayoutChange(int visibleView, int visibleViewHeight) {
	    lastLayoutHeight = visibleViewHeight;
	    if (stage == null) return;
        updateKeyboardFocusPosition();
	}
	
	/**
	 * The screen is resized on every call, even when the size is unchanged or the app is disposed;
	 * everything after the early return runs only for a new size.
	 */
	@Override
	public void resize(int width, int height) {
	    if (screen != null) {
	        screen.resize(width, height);
	    }
	    
	    if (width == this.lastStageWidth && height == this.lastStageHeight) return;
	    if (this.disposed) return;

	    // re-create fbo
	    if (fbo != null) fbo.dispose();
	    // The frame buffer matches the physical size; the region is flipped vertically because GL
	    // frame buffer textures have their origin at the bottom left.
	    fbo = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
	    fbo.getColorBufferTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	    fboRegion = new TextureRegion(fbo.getColorBufferTexture(), 0, 0, width, height);
	    fboRegion.flip(false, true);
	    
	    // Any keyboard offset is stale after a resize, so the camera is re-centred and the
	    // keyboard hidden.
	    if (stage != null) { // reset initial position
            stage.getViewport().getCamera().position.y = clientHH;
            stage.getViewport().getCamera().update();
            
	        hideKeyboard();
	    }
		
        boolean oldLandscape = landscapeMode;
        
		this.lastStageWidth = width;
		this.lastStageHeight = height;
		// Treating the full height as visible makes updateKeyboardFocusPosition see no keyboard
		// until the platform reports a new layout.
		this.lastLayoutHeight = height;
		
        // ratio is the designed long side over short side; ratio2 is the window's height over
        // width.
        float ratio = getMinW()*1.0f/getMinH();
        float ratio2 = height*1.0f/width;
        // Portrait is chosen when getAllowedOrientation() is not 2 and the window is at least as
        // tall as wide or the allowed value is not 0. So 0 follows the window shape, 2 forces
        // landscape, and 1 or any other value forces portrait.
        if (getAllowedOrientation() != 2 && (width <= height || getAllowedOrientation() != 0)) {// portrait
            // Tall window: width is fixed to getMinH() and height scaled. Example with minW 1280,
            // minH 720 and maxW 1560 on a 1080x2400 window: ratio 1.778, ratio2 2.222, clientWidth
            // 720, clientHeight 720*2400/1080 = 1600, clamped to 1560.
            if (ratio2 >= ratio) {
                clientWidth = getMinH();
                clientHeight = clientWidth*height/width;
                if (clientHeight < getMinW()) {
                    clientHeight = getMinW();
                } else if (clientHeight > this.getMaxW()) {
                    clientHeight = this.getMaxW();
                }
            }
            else {
                // Wide portrait window: height is fixed to getMinW() and width scaled, e.g.
                // 900x1280 gives clientWidth 1280*900/1280 = 900 before clamping to [minH, maxH].
                // With zero height the client size keeps its previous values.
                if (height > 0) {
                    clientHeight = getMinW();
                    clientWidth = clientHeight*width/height;
                    if (clientWidth < getMinH()) {
                        clientWidth = getMinH();
                    } else if (clientWidth > this.getMaxH()) {
                        clientWidth = this.getMaxH();
                    }
                }
            }
            landscapeMode = false;
        }
        else {
            // Wide landscape window: height is fixed to getMinH(), e.g. 2400x1080 with minH 720
            // gives clientWidth 720*2400/1080 = 1600, then clamped to [minW, maxW]; the products
            // are int, so the division truncates.
            if (width*1.0f/height >= ratio) {
                clientHeight = getMinH();
                clientWidth = clientHeight*width/height;
                if (clientWidth < getMinW()) {
                    clientWidth = getMinW();
                } else if (clientWidth > this.getMaxW()) {
                    clientWidth = this.getMaxW();
                }
            }
            else {
                // Narrow landscape window: width is fixed to getMinW(), e.g. 1024x768 with minW
                // 1280 gives clientHeight 1280*768/1024 = 960, then clamped to [minH, maxH].
                clientWidth = getMinW();
                clientHeight = clientWidth*height/width;
                if (clientHeight < getMinH()) {
                    clientHeight = getMinH();
                } else if (clientHeight > this.getMaxH()) {
                    clientHeight = this.getMaxH();
                }
            }
            landscapeMode = true;
        }
        // Math.round on halves rounds up, so a client height of 1561 gives clientHH 781.
        clientHW = Math.round(clientWidth/2f);
        clientHH = Math.round(clientHeight/2f);
        
		// Example: a 720-unit client width on a 1080-pixel window gives about 0.667.
		clientScale = 1.0f*clientWidth/width;
		
        // The first full resize builds the stage with a FitViewport of the virtual size, so the
        // picture is letterboxed rather than stretched; later resizes only update the viewport and
        // re-lay out the UI.
        if (stage == null) {
            final Batch batch = new PolygonSpriteBatch();
            
            stage = new Stage(new FitViewport(clientWidth, clientHeight), batch) {
                // Actor hit by the last touchDown; the delayed task scheduled in touchUp reads and
                // clears it.
                private Actor downActor;
                @Override
                public void dispose() {
                    super.dispose();
                    batch.dispose();
                }
                

                @Override
                public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                    Vector2 v = this.screenToStageCoordinates(new Vector2(screenX, screenY));
                    
                    // special handling for modal dialog
                    // try hit something
                    downActor = AbstractApp.this.stage.hit(v.x, v.y, true);
                    
                    // check if hitting modal dialog: search all parents for Window
                    boolean hittingDialog = false;
                    Actor a = downActor;
                    while (a != null) {
                        if (a instanceof Window) {
                            hittingDialog = true;
                            break;
                        }
                        a = a.getParent();
                    }
                    
                    // if not hitting dialog, then inactivate all modal dialog
                    if (!hittingDialog) {
                        for (NakedDialog d : NakedDialog.instanceByClass.values()) {
                            if (downActor == null || !downActor.isDescendantOf(d)) {
                                d.inactivate();
                            }
                        }
                    }

                    return super.touchDown(screenX, screenY, pointer, button);
                }

                @Override
                public boolean touchUp(int screenX, int screenY, int pointer,
                        int button) {
                    if (ws != null) ws.keepAlive();
                    GU.schedule(new Runnable() {
                        @Override
                        public void run() {
                            Actor keyboardFocusActor = stage.getKeyboardFocus();
                            if (keyboardFocusActor == null || downActor != keyboardFocusActor 
                                    || (!(keyboardFocusActor instanceof VisTextField) && !(keyboardFocusActor instanceof TextField))) 
                            {
                                hideKeyboard();
                            }
                            downActor = null;
                        }
                    }, 0.1f);
                    return super.touchUp(screenX, screenY, pointer, button);
                }

                @Override
                public boolean keyDown(int keycode) {
                    try {
                        if (keycode == Keys.BACK) {
                            if (!GU.closeLastWindow() && GU.currentPlace != null) {
                                GU.currentPlace.close(null, false); // close current page
                            }
                        }
                        
                    } catch (Exception e) {
                        AbstractApp.this.handleException(e);
                    }
                    
                    return super.keyDown(keycode);
                }
            };

            // The loading progress is shown before the stage starts taking input.
            showLoadingScreen();
	        
            Gdx.input.setInputProcessor(stage);
            
            // catch the android back button
    		Gdx.input.setCatchKey(Keys.BACK, true);
        }
        else {
            // update with centerCamera true re-centres the camera for the new world size.
            stage.getViewport().setWorldSize(clientWidth, clientHeight);
            stage.getViewport().update(width, height, true);
            
            try {
                if (GU.currentPlace != null) {
                    // The flag tells the place whether the orientation changed with this resize.
                    GU.currentPlace.resizeUI(oldLandscape != landscapeMode);
                }
                
                Array<Actor> children = stage.getRoot().getChildren();
                // Children that implement AppResizeAware lay themselves out; any other root child
                // is centred on the point given by GU.clientHW() and GU.clientHH().
                for (Actor child : children) {
                    if (child instanceof AppResizeAware) {
                        ((AppResizeAware)child).resize(oldLandscape != landscapeMode);
                    } 
                    else {
                        child.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
                    }
                }
            } catch (Exception e) {
                handleException(e);
            }
        }
        
	}
	
	/**
	 * Overridable hook called once, when the stage is first built.
	 */
	public void showLoadingScreen() {
	    GU.showProgressBar(0);
	}

	/**
	 * True only when the stored locale exactly matches an entry of getSupportedLocales(); a
	 * missing or unsupported value gives false.
	 */
	public boolean isLocaleSet() {
	    Preferences pref = Gdx.app.getPreferences("setting");
	    String locale = pref.getString("locale", null);
	    if (locale == null) return false;
	    String[] supportedLocales = getSupportedLocales();
	    for (String l : supportedLocales) {
	        if (locale.equals(l)) return true;
	    }
	    return false;
	}
	
	/**
	 * Returns false when the locale is already active or loading fails. The bundled locales file
	 * is parsed first, and the locale field changes only if that parse succeeds. With untrust true
	 * the choice is also stored and a CHANGE_LOCALE message is sent, which needs a live ws. A copy
	 * from the server is requested next and replaces the dictionary if it arrives.
	 */
	public boolean changeLocale(final String locale, boolean untrust) {
	    if (locale.equals(this.locale)) return false;
	    
		try {
		    InputStream in = null;
		    try {
    		    in = Gdx.files.internal("locales/" + locale + ".txt").read();
    	        dic = new Dic(in);
    	        this.locale = locale;
		    } finally {
		        StreamUtil.safeClose(in);
		    }
		    
		    if (untrust) {
		        Preferences pref = Gdx.app.getPreferences("setting");
		        // Writes and flushes only when the stored value differs.
		        if (!pref.contains("locale") || !locale.equals(pref.getString("locale"))) {
		            pref.putString("locale", locale);
                    pref.flush();
		        }

                OutboundMessage ob = new OutboundMessage("CHANGE_LOCALE");
                ob.writeAscii(locale);
                ws.send(ob, new DefaultResponseHandler(), true, true);
		    }
			

			// The remote copy needs a server domain, so one is probed first when none is active
			// yet.
			if (activeDomain == null) {
			    determineActiveDomain(new Runnable() {
                    @Override
                    public void run() {
                        loadRemoteLocale(locale);
                    }
                });
			} else {
			    loadRemoteLocale(locale);
			}
			
            // Returns before the remote copy has loaded; the bundled dictionary is already in use.
            return true;
        	
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

    /**
     * Fetches locales/<locale>.txt from the HTTP server URL. The result is dropped if it is null
     * or if the active locale changed while the request was pending.
     */
    protected void loadRemoteLocale(final String locale) {
        String url = this.getServerHttpURL() + "/locales/" + locale + ".txt";
        try {
            loadUrlToByteArray(url, new ArgCallback<byte[]>() {
                @Override
                public void call(byte[] content) throws Exception {
                    if (content != null && locale.equals(AbstractApp.this.locale)) dic = new Dic(new ByteArrayInputStream(content));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first device id is kept; later ids are ignored while the key exists.
     */
    public void markActivated(long deviceId) {
        Preferences pref = Gdx.app.getPreferences("setting");
        if (!pref.contains("deviceId")) {
            pref.putLong("deviceId", deviceId);
            pref.flush();
        }
    }

	/**
	 * Reads the login reply in the order the server writes it: player id, CDN base, current path
	 * and its password, a profile flag, a verified flag, the games and profile-tab arrays, then
	 * the market config text. Reading out of order would misparse every later field.
	 */
	public void onLoginSuccess(InboundMessage result) throws Exception {
	    if (cPlayer == null) return;
	    cPlayer.setId(result.readLong());
	    GU.cdn = result.readAscii();
	    // An empty CDN falls back to the server host; a protocol-relative value starting with "//"
	    // gets "http:" prepended.
	    if (GU.cdn == null || GU.cdn.isEmpty()) {
	        GU.cdn = (isServerUseSSL() ? "https" : "http") + "://" + getServerHost();
	    }
	    else {
	        if (GU.cdn.substring(0, 2).equals("//")) {
	            GU.cdn = "http:" + GU.cdn;
	        }
	    }
	    GU.imageUrl = GU.cdn + "/com/tellelor/game/images";
	    
	    final String currentPath = result.readString();
	    final String currentPathPassword = result.readString();
	    final boolean refineProfile = result.readByte() == 1;
        this.cPlayer.setVerified(result.readByte() == 1);
	    this.visibleGames = new LinkedList<String>(Arrays.asList(result.readAsciiArray()));
	    this.visibleProfileTabs = new LinkedList<String>(Arrays.asList(result.readAsciiArray()));
        this.marketConfig = new Dic(new StringReader(result.readString()));
       	
	    // send player profile request
        OutboundMessage ob = new OutboundMessage("PLAYER_PROFILE");
        ob.writeLong(cPlayer.getId());
        ob.writeByte((byte) 0);
        ob.writeAscii("");
        ws.send(ob, new ResponseProcessor() {
            @Override public void process(InboundMessage result) throws Exception {
                cPlayer.setNickName(result.readAscii());
                cPlayer.setFullName(result.readString());
                cPlayer.setAvatarId(result.readShort());
                cPlayer.setMale(result.readByte() == 1);
                cPlayer.setChipBalance(result.readLong());
                cPlayer.setStarBalance(result.readLong());
                cPlayer.setChipHoldBalance(result.readLong());
                cPlayer.setStarHoldBalance(result.readLong());
                cPlayer.setVipPoint(result.readLong());
                cPlayer.setVipLevelCode(result.readAscii());
                cPlayer.setVipPointBonus(result.readLong());
                cPlayer.setVipLevelId(result.readByte());
                
                activateDevice();
                openLobby(currentPath, currentPathPassword, refineProfile);
            }
        }, false, true);

	}

	/**
	 * A device with a stored id sends flag 1 and that id. A new device sends flag 0, the provider,
	 * the imei and getCrypto()'s encryption of the imei followed by the player id.
	 */
	public void activateDevice() throws Exception {
        OutboundMessage ob = new OutboundMessage("ACTIVATE");
        
        Preferences pref = Gdx.app.getPreferences("setting");
        final boolean activated = pref.contains("deviceId");
        if (activated) {
            ob.writeByte((byte) 0x01);
            ob.writeLong(pref.getLong("deviceId"));
        }
        else {
            ob.writeByte((byte) 0x00);
            ob.writeAscii(getProvider());
            ob.writeAscii(imei == null ? "" : imei);
            ob.writeAscii(getCrypto().encrypt(imei + getCPlayer().getId()));
        }
        
        ws.send(ob, new ResponseHandler() {
            @Override
            public boolean handle(InboundMessage result, boolean succ,
                    String message) throws Exception {
                // A new device stores the id the server returns. A known device whose id is
                // rejected drops it and retries one second later, and that retry takes the
                // new-device branch.
                if (!activated) {
                    if (succ) markActivated(result.readLong());
                }
                else {
                    if (!succ) {
                        Preferences pref = Gdx.app.getPreferences("setting");
                        pref.remove("deviceId");
                        pref.flush();
                        GU.schedule(new Callback() {
                            @Override
                            public void call() throws Exception {
                                activateDevice();
                            }
                        }, 1f);
                    }
                }
                return succ;
            }
        }, false, true);


	}

    /**
     * Closes any old socket before creating a new one. The first callback stores the new client as
     * soon as it exists; the second sends LOGIN_EX once connected. The byte after the locale (0
     * here, 21 for the device id, 12 for the token login) differs per login method and is followed
     * by that method's own fields.
     */
    public void loginByNickName(final String nickName, final String password, final Callback failCallback) throws Exception {
        closeWsClient();

        createWebSocketClient(
                new ArgCallback<AbstractWebSocketClient>() {

                    @Override
                    public void call(AbstractWebSocketClient ws) throws Exception {
                        AbstractApp.this.ws = ws;
                    }
                },
                new ArgCallback<AbstractWebSocketClient>() {

                    @Override
                    public void call(AbstractWebSocketClient ws) throws Exception {
                    	
                        OutboundMessage ob = new OutboundMessage("LOGIN_EX");
                        ob.writeAscii(getApplicationCode());
                        ob.writeAscii(locale);
                        ob.writeByte((byte) 0);
                        ob.writeAscii(nickName);
                        ob.writeString(password);
                        ob.writeByte((byte) 1);
                        ob.writeAscii(getProvider());
                        ob.writeAscii(imei == null ? "" : imei);
                        ob.writeAscii(buildNumber);
                        ob.writeAscii(getCarrierName());

                        ws.send(ob, new ResponseHandler(){
                            @Override
                            public boolean handle(InboundMessage result, boolean success, String message) throws Exception {
                                // Failure closes the socket before failCallback runs, so the
                                // callback sees no live connection.
                                if (!success) {
                                    closeWsClient();
                                    if (failCallback != null) failCallback.call();
                                    return false; // always return false to stop handling remain command
                                }
                                onLoginSuccess(result);
                                return true;
                            }
                        }, false, true);
                    }
                });
    }

    /**
     * Same flow as loginByNickName, but no name or password follows the method byte.
     */
    public void loginByDeviceId(final Callback failCallback) throws Exception {
        closeWsClient();
        
        createWebSocketClient(
            new ArgCallback<AbstractWebSocketClient>() {

                @Override
                public void call(AbstractWebSocketClient ws) throws Exception {
                    AbstractApp.this.ws = ws;
                }
            },
            new ArgCallback<AbstractWebSocketClient>() {

                @Override
                public void call(AbstractWebSocketClient ws) throws Exception {
                    OutboundMessage ob = new OutboundMessage("LOGIN_EX");
                    ob.writeAscii(getApplicationCode());
                    ob.writeAscii(locale);
                    ob.writeByte((byte) 21);
                    ob.writeByte((byte) 1);
                    ob.writeAscii(getProvider());
                    ob.writeAscii(imei == null ? "" : imei);
                    ob.writeAscii(buildNumber);
                    ob.writeAscii(getCarrierName());

                    
                    ws.send(ob, new ResponseHandler(){
                        @Override
                        public boolean handle(InboundMessage result, boolean success, String message) throws Exception {
                            if (!success) {
                                closeWsClient();
                                if (failCallback != null) failCallback.call();
                                return false; // always return false to stop handling remain command
                            }
                            onLoginSuccess(result);
                            return true;
                        }
                    }, false, true);
                }
            });        
    }

    public abstract FacebookAuthenticator getFacebookAuthenticator();
    
	/**
	 * A null connectivity helper counts as connected. When offline, failCallback runs and the user
	 * is told the network is unreachable. With no authenticator only failCallback runs. Otherwise
	 * progress is shown and the authenticator's result arrives in onSuccess.
	 */
	public void loginByFacebook(final Callback failCallback) {
	    if (getConnectivityHelper() != null && !getConnectivityHelper().isNetworkConnected()) {
            if (failCallback != null) {
                try {
                    failCallback.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
            GU.notifyNetworkUnreached();
            return;
	    }
	    if (getFacebookAuthenticator() == null) {
	        if (failCallback != null) {
	            try {
                    failCallback.call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
	        }
	        return;
	    }
	    
        GU.showProgressBar(0);

        final FacebookAuthenticatorCallback callback = new FacebookAuthenticatorCallback() {
            
            @Override
            public void onSuccess(final String token) {
                try {
                    AbstractApp.this.completeFacebookLogin(token);
                    if (token == null || token.isEmpty()) {
                        try {
                            if (failCallback != null) failCallback.call();
                        } catch (Exception e1) {
                            GU.handleException(e1);
                        }
                    }
                } catch (Exception e) {
                    GU.alert(dic.getString("CONNECT_FAIL") + ": " + e, 0);
                }
            }
        };
        
        if (getFacebookAuthenticator() != null) {
            getFacebookAuthenticator().login(callback);
        }
	}

	/**
	 * A non-empty token opens a new socket and sends LOGIN_EX with method byte 12 and the token
	 * written by writeLongAscii; an empty or null token only logs the authenticator out.
	 */
	private void completeFacebookLogin(final String token) throws Exception {
        GU.hideProgressBar();
	    if (token != null && !token.isEmpty()) {
	        closeWsClient();
	        
	        createWebSocketClient(
	                new ArgCallback<AbstractWebSocketClient>() {

	                    @Override
	                    public void call(AbstractWebSocketClient ws) throws Exception {
	                        AbstractApp.this.ws = ws;
	                    }
	                },
	                new ArgCallback<AbstractWebSocketClient>() {

	                    @Override
	                    public void call(AbstractWebSocketClient ws) throws Exception {
	                        OutboundMessage ob = new OutboundMessage("LOGIN_EX");
	                        ob.writeAscii(getApplicationCode());
	                        ob.writeAscii(locale);
	                        ob.writeByte((byte) 12);
	                        ob.writeLongAscii(token);
	                        ob.writeByte((byte) 1);
	                        ob.writeAscii(getProvider());
	                        ob.writeAscii(imei == null ? "" : imei);
	                        ob.writeAscii(buildNumber);
	                        ob.writeAscii(getCarrierName());

	                        ws.send(ob, new ResponseHandler(){
	                            @Override
	                            public boolean handle(InboundMessage message, boolean success, String error) throws Exception {
	                                return handleFbLoginSuccess(message, success);
	                            }
	                        }, false, true);
	                    }
	                });
	        
	    }
	    else {
	        if (getFacebookAuthenticator() != null) {
	            getFacebookAuthenticator().logout();
	        }
	    }
	}

    /**
     * Protected so subclasses can change what follows the token login reply; a failure also logs
     * the authenticator out, and a success runs the shared onLoginSuccess chain.
     */
    protected boolean handleFbLoginSuccess(InboundMessage message, boolean success) throws Exception {
        if (!success) {
            closeWsClient();
            if (getFacebookAuthenticator() != null) {
                getFacebookAuthenticator().logout();
            }
            return false; // always return false to stop handling remain command
        }
        
        onLoginSuccess(message);
        return true;
    }
    
    /**
     * Holds the last value given to setOrientation, 0 until it is first called.
     */
    private int orientation = 0;

    public int getOrientation() {
        return orientation;
    }

    /**
     * No-op when unchanged; otherwise the helper, if any, is updated and the stored value is
     * rewritten only when it differs.
     */
    public void setOrientation(int orientation) {
        if (this.orientation == orientation) return;
        this.orientation = orientation;
        if (getOrientationHelper() != null) {
            getOrientationHelper().setOrientation(this.orientation);
        }
        Preferences pref = Gdx.app.getPreferences("setting");
        if (!pref.contains("orientation") || pref.getInteger("orientation") != this.orientation) {
            pref.putInteger("orientation", this.orientation);
            pref.flush();
        }
    }



	/**
	 * Insertion-ordered map capped at 100 entries: adding the 101st player drops the one first
	 * inserted. Re-inviting a player already in the map updates the time but not its place in the
	 * eviction order.
	 */
	private LinkedHashMap<Long, Long> invitationTimeByPlayerId = new LinkedHashMap<Long, Long>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long,Long> eldest) {
            return size() > 100; 
        }
	};
	
	/**
	 * Cooldown between two invitations to the same player.
	 */
	private int inviteWaitDuration = 30; // seconds

    /**
     * Elapsed time is truncated to whole seconds. Example: invited 12.7 s ago, duration 12,
     * returns 18. Returns -1 when there is no record or at least 30 seconds have passed.
     */
    public int getInvitationRemainSeconds(long playerId) {
        long currentTime = System.currentTimeMillis();
        Long lastInviteTime = invitationTimeByPlayerId.get(playerId);
        if (lastInviteTime != null) {
            int duration = (int) ((currentTime - lastInviteTime)/1000);
            if (duration < inviteWaitDuration) {
                return inviteWaitDuration - duration;
            }
        }
        return -1;
    }
    
	/**
	 * Blocked while a cooldown remains, and the alert shows elapsed = 30 - remaining seconds. The
	 * time is recorded only when the server's reply is processed, so the cooldown starts from the
	 * reply, not from the send.
	 */
	public void sendInvitation(final long playerId) throws Exception {
        int remainSeconds = getInvitationRemainSeconds(playerId);
        if (remainSeconds > 0) {
            GU.alert("Bạn đã gửi lời mời người này cách đây " + (inviteWaitDuration - remainSeconds) + " giây. Bạn phải đợi " + remainSeconds + " giây nữa mới có thể gửi lời mời tiếp theo.", 0);
            return;
        }
        
        OutboundMessage ob = new OutboundMessage("INVITE_REQ");
        ob.writeLong(playerId);
        ws.send(ob, new ResponseProcessor() {
            @Override
            public void process(InboundMessage result) {
                invitationTimeByPlayerId.put(playerId, System.currentTimeMillis());
                GU.alert(dic.getString("INVITATION_SENT"), 0);
            }
        }, true, true);
    }
	
	/**
	 * These accessors return the values last computed by resize().
	 */
	public boolean landscapeMode() {
		return landscapeMode;
	}

	public float clientScale() {
		return clientScale;
	}

	public int clientWidth() {
		return clientWidth;
	}

	public int clientHeight() {
		return clientHeight;
	}

	public int clientHW() {
		return clientHW;
	}

	public int clientHH() {
		return clientHH;
	}

	/**
	 * Each overload reads from whichever Dic changeLocale or loadRemoteLocale installed last.
	 */
	public String getString(String key) {
		return this.dic.getString(key);
	}

	public String getString(String key, String p0) {
		return this.dic.getString(key, p0);
	}

	public String getString(String key, String p0, String p1) {
		return this.dic.getString(key, p0, p1);
	}

    /**
     * Current screen; dispose(), pause(), resume() and resize() all forward to it when it is set.
     */
    protected Screen screen;
    
    public Screen getScreen() {
        return screen;
    }

	/**
	 * 
	 * @param newScreen Screen to be shown
	 */
	public void setScreen(Screen newScreen) {
	    // The old screen is hidden before the new one is shown and sized to the current graphics
	    // size; passing null only hides the old one.
	    if (this.screen != null) {
	        this.screen.hide();
	    }

	    this.screen = newScreen;
	    
        if (this.screen != null) {
            this.screen.show();
            this.screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
	}
	
	/**
	 * Archive URL built on getServerHttpURL(), so it needs an active domain.
	 */
	public String getAssetUrl() {
        return getServerHttpURL() + "/assets.zip";
	} 

	/**
	 * A failing alert is only printed, so the exception still reaches logExceptionToServer.
	 */
	public void handleException(Throwable e) {
	    e.printStackTrace();
	    try {
		    GU.alert(e.getMessage(), 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        logExceptionToServer(e);
	}

    public void onProgressTimeout() {
        Gdx.app.log("APP", "Progress timedout => Close ws connection");
        // Needs a non-null ws.
        ws.close(); // close the current ws connection to reconnect
    }
	
	/**
	 * Registers this object as the handler for each listed command, so handle() receives them; a
	 * listed command with no case in handle() is ignored.
	 */
	public void onWebSocketOpened(AbstractWebSocketClient ws) {
        ws.registerHandler("PONG", this);
        ws.registerHandler("ALERT", this);
        ws.registerHandler("PM.UNREAD", this);
        ws.registerHandler("PM.CREATE", this);
        ws.registerHandler("RIBBON_MESSAGE", this);
        ws.registerHandler("BALANCE_CHANGED", this);
        ws.registerHandler("BROADCAST", this);
        ws.registerHandler("CHAT.MSG", this);
        ws.registerHandler("INVITE", this);
        ws.registerHandler("ENTER_PLACE", this);
        ws.registerHandler("RELOAD", this);
        ws.registerHandler("NAVIGATE", this);
        ws.registerHandler("CONFIRM_NAVIGATE", this);
        ws.registerHandler("SHOW_DAILY_GIFT", this);
        ws.registerHandler("ACHM_ACHIEVED", this);
        ws.registerHandler("UPDATE_LEVEL", this);
        ws.registerHandler("HEADLINE.CREATE", this);
        ws.registerHandler("ANIMATE_CHIP_EXPLOSION", this);
        ws.registerHandler("GET_LOCAL_STORAGE", this);
        ws.registerHandler("PUT_LOCAL_STORAGE", this);
	}
	
    @Override
    public void handle(final String command, final InboundMessage result) throws Exception {
        switch (command) {
            case "PONG":
                break;
                
            case "ALERT":
                final String alertMessage = result.readString();
                final byte alertType = result.readByte();
                // The alert is shown 0.1 s later through GU.schedule, while the message is printed
                // at once.
                GU.schedule(new Runnable() {
                    @Override
                    public void run() {
                        GU.alert(alertMessage, alertType);
                    }
                }, 0.1f);
                System.out.println("ALERT: " + alertMessage);
                break;
                
            case "PM.UNREAD":
                GU.getCPlayer().setMailUnreadCount(result.readInt());
                break;
                
            case "PM.CREATE":
                notifyIMReceived(result.readLong(), result.readString(), result.readString());
                break;
                
            case "RIBBON_MESSAGE":
                String message = result.readString();
                if (GU.currentPlace != null) GU.currentPlace.showRibbonMessage(message);
                break;
                                
            case "BALANCE_CHANGED":
                // A negative type overwrites all four balances directly; any other type is handed
                // to the current place with the new values.
                byte type = result.readByte();
                long chip = result.readLong();
                long star = result.readLong();
                long chipHold = result.readLong();
                long starHold = result.readLong();
                if (type < 0) {// refresh
                    GU.getCPlayer().setChipBalance(chip);
                    GU.getCPlayer().setStarBalance(star);
                    GU.getCPlayer().setChipHoldBalance(chipHold);
                    GU.getCPlayer().setStarHoldBalance(starHold);
                }
                else {
                    if (GU.currentPlace != null) GU.currentPlace.handleBalanceChange(type, chip, star, chipHold, starHold);
                }
                break;                
                
            case "BROADCAST":
                String fullName = result.readString();
                String msg = result.readString();
                result.readAscii(); // nickName
                result.readByte(); // gender
                long playerId = result.readLong();
                // -1 is passed as the channel type for server broadcasts, while CHAT.MSG passes
                // the channel byte it reads.
                broadcastMessage(fullName, msg, playerId, -1);
                break;
                
            case "CHAT.MSG":
                int chatType = result.readByte();
                String chatFullName = result.readString();
                String chatMsg = result.readString();
                result.readAscii(); // nickName
                result.readByte(); // gender
                long chatPlayerId = result.readLong();
                broadcastMessage(chatFullName, chatMsg, chatPlayerId, chatType);
                break;                
                
            case "INVITE":
                GU.playSound("ready");
                String hostName = result.readString();
                // The game type byte becomes its decimal string, e.g. 3 becomes "3". The table
                // dialog opens only when the current place has a zone.
                String gameType = String.valueOf(result.readByte());
                short tid = result.readShort();
                String tableName = result.readString();
                
                Place place = GU.currentPlace;
                Zone zone = place == null ? null : place.findZone();
                if (zone != null) {
                    zone.showTableDialog(gameType, tid, false, tableName, hostName + " " + GU.getString("INVITE_YOU"));
                }
                break;
            
            case "ENTER_PLACE":
                String path = result.readAscii();
                String args = result.readAscii();
                
                // Navigates through the lobby of the current place with an empty third argument
                // and flag 1; nothing happens without a place or lobby.
                if (GU.currentPlace != null) {
                    Lobby lb = GU.currentPlace.findLobby();
                    if (lb != null) lb.navigate(path, args, "", (byte)1);	
                }
            
                break;
                
            case "RELOAD":
                if (GU.currentPlace != null) GU.currentPlace.reload();
                break;
                
            case "NAVIGATE":
                GU.openCustomizedURI(result.readAscii());
                break;
                
            case "CONFIRM_NAVIGATE":
                // The URL comes before the prompt text in the message, so it is read first; the
                // URI opens only if the user confirms.
                final String url = result.readAscii();
                GU.confirm(result.readString(), "YES", "NO", new Callback() {
                    @Override
                    public void call() throws Exception {
                        GU.openCustomizedURI(url);
                    }
                });
                break;
                
            case "SHOW_DAILY_GIFT":
                // num gives how many chip amounts follow; the gift is shown one second later.
                byte day = result.readByte();
                byte num = result.readByte();
                long[] chips = new long[num];
                for(int i = 0; i < num; i++) {
                    chips[i] = result.readLong();
                }
                GU.schedule(new ShowDailyGiftCallback(day, chips), 1f);
                break;
            
            case "HEADLINE.CREATE":
                String nickName = result.readString();
                String characters = result.readAscii();
                // Returning here has the same effect as break, since nothing follows the switch.
                if (GU.currentPlace == null) return;
                GU.currentPlace.pushHeadLine(nickName, characters);
                break;
                
            case "ANIMATE_CHIP_EXPLOSION":
                // The long is read only to consume it; the spray-chip effect is then centred on
                // the point given by GU.clientHW() and GU.clientHH().
                result.readLong();
                playSound("chip_moving");
                ParticleEffectActor effect = new ParticleEffectActor("effects/spray_chip.p", GU.getAtlas()); // chip animation
                effect.getEffect().setPosition(GU.clientHW(), GU.clientHH());
                GU.getStage().addActor(effect);
                break;

            case "GET_LOCAL_STORAGE":
                // The reply is built from the inbound message and holds status 0 followed by the
                // stored value, which may be null when the key is missing. It is sent as raw bytes
                // through sendData.
                String prefName = result.readAscii();
                String key = result.readAscii();
                String value = getPref(prefName, key);
                OutboundMessage ob = new OutboundMessage(result);
                ob.writeByte((byte) 0); // status
                ob.writeAscii(value);
                ws.sendData(ob.toByteArray(GU.getCommandTranslator()));
                break;
                
            case "PUT_LOCAL_STORAGE":
                // Java evaluates arguments left to right, so the three fields are taken as
                // preference name, key and value in wire order.
                AbstractApp.savePref(result.readAscii(), result.readAscii(), result.readAscii());
                break;
            
        }
    }

    /**
     * Overridable; chatChannelType is -1 for BROADCAST and the chat channel byte for CHAT.MSG.
     */
    public void broadcastMessage(String fullName, String msg, long playerId, int chatChannelType) throws Exception {
        if (GU.currentPlace != null) GU.currentPlace.showBroadcastMessage(playerId, fullName, msg, chatChannelType);
    }

	public void playSound(String key) {
        sound.playSound(key);
	}

	public void playMusic(String key) {
        music.setActiveMusicName(key);
    }

	public Stage getStage() {
		return this.stage;
	}

	public String getLocale() {
        return this.locale;
    }

	/**
	 * The atlas, drawables and fonts come from the VisUI skin, so VisUI must be loaded first.
	 */
	public TextureAtlas getAtlas() {
		return VisUI.getSkin().getAtlas();
	}

	public CPlayer getCPlayer() {
        return cPlayer;
    }

	public CommandTranslator getCommandTranslator() {
        return commandTranslator;
    }
	
	public AbstractWebSocketClient getWebSocketClient() {
        return ws;
    }

	public ShapeRenderer getShapeRenderer() {
        return sr;
    }

	public Drawable getDrawable(String name) {
        return VisUI.getSkin().getDrawable(name);
    }

	public BitmapFont getFont(String name) {
        return VisUI.getSkin().getFont(name);
    }

    /**
     * Loads img/<name>.<format> as a new Texture with filters from GU. Each call creates a new
     * texture, which the caller must dispose.
     */
    public static Texture loadInternalTexture(String name) {
        return loadInternalTexture(name, "png");
    }
    
    public static Texture loadInternalTexture(String name, String format) {
        Texture texture = new Texture(Gdx.files.internal("img/" + name + "." + format));
        texture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
        return texture;
    }
    
    public abstract Actor createDynamicPanel(DicNode panelElement, String[] fields, int pos) throws Exception;
    
    /**
     * Forwards the pause to the screen, the socket client and the current place, each only when
     * present.
     */
    @Override
    public void pause() {
        if (screen != null) screen.pause();
        if (ws != null) ws.inactivate();
        if (GU.currentPlace != null) GU.currentPlace.inactivate();
    }

    @Override
    public void resume() {
        if (screen != null) screen.resume();
        if (ws != null) ws.reactivate();
        if (GU.currentPlace != null) GU.currentPlace.reactivate();
        
        // reload data in modal dialog
        try {
            for (NakedDialog d : new ArrayList<NakedDialog>(NakedDialog.instanceByClass.values())) {
                if (d instanceof DataReloadable) {
                    ((DataReloadable) d).reloadData();
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Flushes after every write, so each call persists at once.
     */
    public static void savePref(String prefName, String key, String value) {
        Preferences pref = Gdx.app.getPreferences(prefName);
        pref.putString(key, value);
        pref.flush();
    }

    public static String getPref(String prefName, String key) {
        return getPref(prefName, key, null);
    }
    
    /**
     * Returns defaultValue only when the key is absent; getPref(prefName, key) passes null.
     */
    public static String getPref(String prefName, String key, String defaultValue) {
        Preferences pref = Gdx.app.getPreferences(prefName);
        if (pref.contains(key)) {
            return pref.getString(key);
        }
        return defaultValue;
    }
    
    public abstract AppDialog alert(String content, int type);
    
    public abstract AppDialog confirm(String content, String yesText, String noText, Callback yesClickCallback);

    public abstract String[] getServerDomainCandidates();
    
    public abstract String getApplicationCode();
    
    public abstract String getPlatform();

    public abstract boolean isInDevMode();
    
    public abstract void logAppEvent(String event, double revenue, Map<String, String> customParams, Map<String, Long> customMetrics);
    
    public abstract void logAppEvent(String event, double revenue);
    
    public abstract void logAppEvent(String event);
    
    public abstract String getProvider();

    public abstract String getCarrierName();
    
    public abstract TextField.OnscreenKeyboard getOnScreenKeyboard(VisTextField field);
    
    public abstract void openWebView(String url);
    
    public abstract void openCustomizedURI(String urlWithSchema) throws Exception;

    public abstract void onWebSocketClosed();

    public abstract void openLobby(String currentPath, String currentPathPassword, boolean refineProfile);

    public abstract OrientationHelper getOrientationHelper();
    
    public abstract int getMinW();
    public abstract int getMinH();
    public abstract int getMaxW();
    public abstract int getMaxH();

    /**
     * 0 lets resize() follow the window shape, 2 forces landscape, and any other value forces
     * portrait.
     */
    public int getAllowedOrientation() {
        return 0;
    }
    
    /**
     * As the login methods use it, onCreateCallback receives the new client before it connects and
     * onConnectCallback receives it once connected.
     */
    public abstract void createWebSocketClient(final ArgCallback<AbstractWebSocketClient> onCreateCallback, final ArgCallback<AbstractWebSocketClient> onConnectCallback) throws Exception;    
    
    public abstract void notifyIMReceived(long playerId, String nickName, String message) throws Exception;

    public abstract GalleryChooser getGalleryChooser();
    
    public abstract String[] getSupportedLocales();
    
    public abstract ConnectivityHelper getConnectivityHelper();
    
    public abstract TextInputHelper getTextInputHelper();

    public abstract Crypto getCrypto();
    
    public abstract void submit(Runnable task);
    
    public abstract void prompt(String title, String text, boolean hideInput, ArgCallback<String> callback);
    
    public abstract void uploadAvatar(boolean allowEdit, Callback callback);

    public abstract void shareScreen() throws Exception;
    
    public abstract void logExceptionToServer(Throwable e);

    /**
     * determineActiveDomain treats a null or non-"ALIVE" body passed to this callback as a dead
     * domain.
     */
    public abstract void loadUrl(String url, ArgCallback<String> callback) throws Exception;
    
    public abstract void loadUrlToByteArray(String url, ArgCallback<byte[]> callback) throws Exception;
    
    public abstract Actor showAnimation(String type, Callback afterFinishCallback);
    
    public abstract Actor createAnimation(String type, Float duration, Callback afterFinishCallback, TextureAtlas atlas);

    public abstract Actor showAnimation(String type, Float duration, Callback afterFinishCallback);

    public abstract Actor showAnimation(String type, Float duration, Callback afterFinishCallback, TextureAtlas atlas);

    public abstract Actor showAnimation(String type, Callback afterFinishCallback, TextureAtlas atlas);
    
    /**
     * Default is null.
     */
    public PhoneVerifier getPhoneVerifier() {
        return null;
    }

    /**
     * Default true, so every URL built here uses https or wss.
     */
    public boolean isServerUseSSL() {
        return true;
    }
    
    public boolean processDebugCommand(String command) {
        return false;
    }

    /**
     * Default does nothing and does not invoke the callback.
     */
    public void updateLocalAssets(String version, Callback callback) throws Exception {
        return;
    }

    /**
     * Default returns the stream unchanged, ignoring filePath.
     */
    public InputStream createInternalInputStream(InputStream origin, String filePath) {
        return origin;
    }
}
