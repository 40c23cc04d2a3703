/*
 * Carries out CPlayer's update hooks by searching the whole stage from its root, depth first, for
 * actors with a fixed name, then writing the new value into each match according to its widget
 * type. Matches of any other type are skipped without error. Because the search runs on every
 * update, actors added under the name later are picked up by the next setter call.
 */
package com.tellelor.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.tellelor.game.ui.AnimatedNumberButton;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Refreshes the stage actors named cplayerFullName, cplayerAvatar, cplayerChipBalance,
 * cplayerStarBalance and cplayerMailUnreadCount. Every actor with the name is refreshed.
 */
public class CPlayerImpl extends CPlayer {

	@Override
	protected void updateFullName() {
		for (Actor a : findActors("cplayerFullName")) {
			setText(a, fullName);
		}
	}

	@Override
	protected void updateAvatar() {
		for (Actor a : findActors("cplayerAvatar")) {
			// Image buttons get the avatar through their style's imageUp, and plain images through
			// setDrawable; both use GU's cached drawable, which may still be empty while its image
			// loads.
			if (a instanceof VisImageButton) {
				((VisImageButton) a).getStyle().imageUp = GU.getAvatarDrawable(avatarId);
			} else if (a instanceof Image) {
				((Image) a).setDrawable(GU.getAvatarDrawable(avatarId));
			}
		}
	}

	@Override
	protected void updateChipBalance() {
		for (Actor a : findActors("cplayerChipBalance")) {
			// Animated number buttons receive the raw value; any other match gets text formatted
			// by formatLongMoney.
			if (a instanceof AnimatedNumberButton) {
				((AnimatedNumberButton) a).setValue(chipBalance);
			} else {
				setText(a, StringUtil.formatLongMoney(chipBalance));
			}
		}
	}

	@Override
	protected void updateStarBalance() {
		for (Actor a : findActors("cplayerStarBalance")) {
			setText(a, StringUtil.formatLongMoney(starBalance));
		}
	}

	@Override
	protected void updateMailUnreadCount() {
		for (Actor a : findActors("cplayerMailUnreadCount")) {
			setText(a, String.valueOf(mailUnreadCount));
			// The badge is shown only while the count is above 0, so a count of 0 hides it even
			// though its text is set to "0".
			a.setVisible(mailUnreadCount > 0);
		}
	}

	private static void setText(Actor a, String text) {
		if (a instanceof TextButton) {
			((TextButton) a).setText(text);
		} else if (a instanceof Label) {
			((Label) a).setText(text);
		}
	}

	private static List<Actor> findActors(String name) {
		List<Actor> found = new ArrayList<Actor>();
		findActors(GU.getStage().getRoot(), name, found);
		return found;
	}

	/**
	 * The search goes on into a group even after the group itself matched, so nested actors with
	 * the same name are found too.
	 */
	private static void findActors(Group group, String name, List<Actor> found) {
		for (Actor a : group.getChildren()) {
			if (name.equals(a.getName())) {
				found.add(a);
			}
			if (a instanceof Group) {
				findActors((Group) a, name, found);
			}
		}
	}
}
