/*
 * Checks the per-class dialog registry in NakedDialog: hide removes only the registered instance,
 * and show reuses a registered one.
 */
package com.tellelor.game.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.After;
import org.junit.Test;

public class NakedDialogTest {

	static class Dialog extends NakedDialog {
		@Override
		protected void layoutUI(boolean initialize) {
		}
	}

	@After
	public void clear() {
		// The registry is static and would otherwise carry entries into the next test.
		NakedDialog.instanceByClass.clear();
	}

	@Test
	public void hideDeregistersOnlyTheRegisteredInstance() {
		Dialog stale = new Dialog(), current = new Dialog();
		NakedDialog.setInstance(Dialog.class, current);
		stale.hide();
		assertSame(current, NakedDialog.getInstance(Dialog.class));
		current.hide();
		assertNull(NakedDialog.getInstance(Dialog.class));
	}

	@Test
	public void showingAClassAlreadyShownBringsItToFrontInsteadOfCreatingAnother() throws Exception {
		Group parent = new Group();
		Dialog shown = new Dialog();
		parent.addActor(shown);
		// A later sibling puts the dialog behind it, so the check can see it moved to the front.
		parent.addActor(new Group());
		NakedDialog.setInstance(Dialog.class, shown);
		NakedDialog.show(Dialog.class, new NakedDialog.NakedDialogFactory<Dialog>() {
			@Override
			public Dialog create() {
				// Throwing here proves show reused the registered dialog instead of creating one.
				throw new AssertionError("created again");
			}
		});
		assertSame(shown, parent.getChildren().peek());
	}
}
