/*
 * Hosts a SlotPanel that a subclass supplies. show runs in two passes: the first creates the panel
 * and fetches its config, and the callback calls show again; the second fetches promotions,
 * initializes the panel and then really shows the dialog. Layout centers the panel on the client
 * area, and leaving the stage disposes the panel if it is Disposable.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.ui.ExclusiveDialog;

public abstract class SlotExclusiveDialog extends ExclusiveDialog {
	public SlotPanel slotPanel;
	
	@Override
	public String getLogPath() {
		return slotPanel.getCode();
	}
	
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
					// The qualified super call reaches ExclusiveDialog.show, not this override, so
					// the flow does not loop.
					SlotExclusiveDialog.super.show(stage);
				}
			});			
		}
	}
	
	@Override
	protected void layoutUI(boolean cache) throws Exception {
		slotPanel.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		slotPanel.layoutUI();
		addToRoot(slotPanel, true);
	}
	
	public abstract SlotPanel createSlotPanel();

	public Preferences getPreferences() {
		// Preferences are stored under the slot's code, one file per slot.
		return Gdx.app.getPreferences(slotPanel.getCode());
	}
	
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		// A null stage means the dialog was removed, so the panel's resources are released then.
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
	
}
