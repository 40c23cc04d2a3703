/*
 * Hosts a draggable SlotPanel with a close button, both supplied by subclasses. show runs in two
 * passes: the first creates the panel and fetches its config, and the callback calls show again;
 * the second fetches promotions, initializes the panel and then shows the dialog. Dragging the
 * panel brings the dialog to the front, and leaving the stage disposes the panel if it is
 * Disposable.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.ui.NakedDialog;

public abstract class SlotNakedDialog extends NakedDialog {
	public SlotPanel slotPanel;
	protected Button closeButton;
	
	@Override
	public void show(final Stage stage) {
		// A null panel marks the first pass; later calls reuse the panel and only fetch promotions
		// again.
		if (slotPanel == null) {
			slotPanel = createSlotPanel();
			slotPanel.retrieveConfig(new Callback() {
				@Override
				public void call() {
					show(stage);
				}
			}); 
		} else {
			slotPanel.retrievePromotion(new Callback() {
				@Override
				public void call() throws Exception {
					slotPanel.init();
					// The qualified super call reaches NakedDialog.show, not this override, so the
					// flow does not loop.
					SlotNakedDialog.super.show(stage);
				}
			});			
		}
	}
	
	@Override
	protected void layoutUI(boolean cache) throws Exception {
		// The panel acts as the drag handle for the whole dialog, and each drag raises the dialog
		// above its siblings.
		GU.applyDragHandler(slotPanel, this, new Runnable() {
			@Override
			public void run() {
				toFront();
			}
		}, null);
		// Centers the panel on the dialog's own origin rather than on the screen.
		slotPanel.setPosition(0, 0, Align.center);
		slotPanel.layoutUI();
		addToRoot(slotPanel, true);
		// The close button is created after the panel is added, so it is drawn above the panel.
		closeButton = createCloseButton(new Callback() {
			@Override
			public void call() {
				hide();
			}
		});
		addToRoot(closeButton, true);
	}
	
	public abstract SlotPanel createSlotPanel();

	public abstract Button createCloseButton(Callback close);
	
	public Preferences getPreferences() {
		// Preferences are keyed by the slot code, which needs slotPanel to be set.
		return Gdx.app.getPreferences(getCode());
	}
	
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage == null && slotPanel instanceof Disposable) {
			((Disposable) slotPanel).dispose();
		}
	}
	
	// Adds the actor; non-interactive actors are excluded from touch input
	public void addToRoot(Actor actor, boolean interactive) {
		addActor(actor);
		if (!interactive) {
			actor.setTouchable(Touchable.disabled);
		}
	}
	
	public String getCode() {
		return slotPanel.getCode();
	}
}
