/*
 * The Vegas slot dialog. It sets a background image from a texture it loads itself, supplies a
 * VegasSlotPanel and an image back button, and places that button at a fixed offset from the
 * screen centre after each layout.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.core.slot.SlotExclusiveDialog;
import com.tellelor.game.core.slot.SlotPanel;
import com.kotcrab.vis.ui.widget.VisImageButton;

public class VegasSlotDialog extends SlotExclusiveDialog {
    private Texture bgTexture;

    public VegasSlotDialog() {
        bgTexture = App.loadInternalTexture("bg_vegas_slot", "jpg");
        bgImage = new Image(bgTexture);
    }

    /**
     * A null stage means the dialog has been removed, and the texture this dialog loaded is
     * disposed then.
     */
    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (stage == null) {
            bgTexture.dispose();
            bgTexture = null;
        }
    }

    @Override
    public SlotPanel createSlotPanel() {
        return new VegasSlotPanel();
    }

    @Override
    protected void layoutUI(boolean initialize) throws Exception {
        super.layoutUI(initialize);

        // The button is centred 548 left of and 352 above the screen centre, reapplied after every
        // layout by the base class.
        exitButton.setPosition(GU.clientHW() - 548, GU.clientHH() + 352, Align.center);
    }

    @Override
    protected Button createExitButton() {
        Drawable backButtonImage = GU.getDrawable("vegas_slot_btn_back");
        VisImageButton button = new VisImageButton(backButtonImage);
        // The button takes the drawable's minimum size, so it matches the image exactly.
        button.setSize(backButtonImage.getMinWidth(), backButtonImage.getMinHeight());

        return button;
    }
}
