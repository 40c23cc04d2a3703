/*
 * Draws the loading background and a progress bar whose filled part is a clipped foreground image,
 * widened to match the reported progress. Between reports, act() pushes the bar forward with
 * elapsed time so it keeps moving. The three textures are loaded here and released by dispose();
 * after that, progress updates do nothing.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.App;
import com.tellelor.game.ui.ClipGroup;
import com.kotcrab.vis.ui.widget.VisImage;

public class LoadingScreen extends Group implements Disposable {
    /**
     * Milliseconds the time-based creep takes to cover the whole bar.
     */
    private static final float EXPECTED_DURATION = 3000.0f;

    private Texture loadingBgTexture;
    private Texture loadingBarBgTexture;
    private Texture loadingBarFgTexture;

    private ClipGroup loadingBarFgClipGroup;

    private float currentProgress;
    /**
     * When currentProgress last changed; 0 means no progress has been recorded yet.
     */
    private long currentProgressUpdateTime;

    public LoadingScreen() {
        loadingBgTexture = App.loadInternalTexture("bg_loading", "jpg");
        loadingBarBgTexture = App.loadInternalTexture("loading_bar_bg");
        loadingBarFgTexture = App.loadInternalTexture("loading_bar_fg");

        VisImage loadingBgImage = new VisImage(loadingBgTexture);
        VisImage loadingBarBgImage = new VisImage(loadingBarBgTexture);
        VisImage loadingBarFgImage = new VisImage(loadingBarFgTexture);

        loadingBarFgClipGroup = new ClipGroup();
        loadingBarFgClipGroup.addActor(loadingBarFgImage);

        loadingBarBgImage.setSize(loadingBarBgTexture.getWidth(), loadingBarBgTexture.getHeight());
        loadingBarFgImage.setSize(loadingBarFgTexture.getWidth(), loadingBarFgTexture.getHeight());

        loadingBgImage.setPosition(0, 0, Align.center);
        loadingBarBgImage.setPosition(0, -292, Align.center);
        loadingBarFgClipGroup.setSize(loadingBarFgTexture.getWidth(), loadingBarFgTexture.getHeight());
        // Inset by one unit from the background on both axes, which matches the 1 + … - 2 width
        // formula below.
        loadingBarFgClipGroup.setPosition(1, -291, Align.center);

        addActor(loadingBgImage);
        addActor(loadingBarBgImage);
        addActor(loadingBarFgClipGroup);

        updateLoadingProgress(0);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Passes the stored value again, which leaves the timestamp alone, so only the time-based
        // part grows each frame.
        updateLoadingProgress(currentProgress);
    }

    public void updateLoadingProgress(float progress) {
        if (loadingBarBgTexture == null) {
            return;
        }

        long now = System.currentTimeMillis();

        // A new value restarts the clock, and the very first call also sets it.
        if (progress != currentProgress || currentProgressUpdateTime == 0) {
            currentProgress = progress;
            currentProgressUpdateTime = now;
        }

        // keep the bar creeping forward between real progress updates, up to the full width
        progress = Math.min(1, progress + (now - currentProgressUpdateTime) / EXPECTED_DURATION);

        // Example: progress 0.4 reported 1.5 s ago gives 0.4 + 0.5 = 0.9, and with a 402-wide
        // background the fill is 1 + 0.9 × 400 = 361.
        loadingBarFgClipGroup.setWidth(1 + progress * (loadingBarBgTexture.getWidth() - 2));
    }

    @Override
    public void dispose() {
        // Each texture is nulled after disposal, so a second dispose call skips it, and the null
        // background texture turns updateLoadingProgress into a no-op.
        if (loadingBgTexture != null) {
            loadingBgTexture.dispose();
            loadingBgTexture = null;
        }

        if (loadingBarBgTexture != null) {
            loadingBarBgTexture.dispose();
            loadingBarBgTexture = null;
        }

        if (loadingBarFgTexture != null) {
            loadingBarFgTexture.dispose();
            loadingBarFgTexture = null;
        }
    }
}
