/*
 * Slot dialog variant that supplies its own background image, slot panel and back button, and
 * leaves building and laying out the UI to the inherited dialog. The background texture is loaded
 * in the constructor and released once the dialog is detached from its stage.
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

public class MonkeySlotDialog extends SlotExclusiveDialog {

	private Texture bgTexture;
	public MonkeySlotDialog() {
		// The texture is kept in a field so it can be disposed when the dialog leaves the stage.
		bgTexture = App.loadInternalTexture("bg_monkey_slot", "jpg");
		bgImage = new Image(bgTexture);
	}

	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// A null stage means the dialog was removed, so the texture behind bgImage is freed after
		// the superclass has handled the detachment.
		if (stage == null) {
            bgTexture.dispose();
		    bgTexture = null;
        }
	}

	@Override
	public SlotPanel createSlotPanel() {
		return new MonkeySlotPanel();
	}

    @Override
    protected void layoutUI(boolean initialize) throws Exception {
        super.layoutUI(initialize);
        // This runs after the inherited layout so that this position stands: the button's centre
        // sits 548 left of and 352 up from the client centre.
        exitButton.setPosition(GU.clientHW() - 548, GU.clientHH() + 352, Align.center);
    }

    @Override
    protected Button createExitButton() {
	    Drawable drawable = GU.getDrawable("monkey_slot_btn_back");
        VisImageButton button = new VisImageButton(drawable);
        // Sizing the button to the drawable's minimum size shows the image at its natural size.
        button.setSize(drawable.getMinWidth(), drawable.getMinHeight());
        return button;
    }
}
