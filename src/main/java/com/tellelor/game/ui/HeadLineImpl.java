/*
 * Scrolls headline lines from right to left at 160 px/s, one new line at a time. Lines queued with
 * pushLine take priority over cached lines, which play in a loop. The next line starts once the
 * current one has fully entered plus 64 px of spacing, so the old line is still leaving while the
 * new one comes in.
 */
package com.tellelor.game.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveByAction;
import com.badlogic.gdx.scenes.scene2d.actions.RemoveActorAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class HeadLineImpl extends HeadLine {

	private static final float SPEED = 160f;
	private static final float SPACING = 64;

	private VisImage background = new VisImage("bg_headline");
	/**
	 * Stops a second line from starting while one is entering. Only the startNext action clears
	 * it.
	 */
	private boolean isRunning = false;

	public HeadLineImpl(String path) {
		super(path);
		addActor(background);
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		background.setSize(getWidth(), getHeight());
	}

	protected void startAnimation() {
		if (isRunning) {
			return;
		}
		line = null;
		// Lines from pushLine come first. The lock is shared with pushLine, which adds to the
		// queue.
		synchronized (immediateLines) {
			if (!immediateLines.isEmpty()) {
				line = immediateLines.pollFirst();
			}
		}
		if (line == null) {
			if (linesCache.lines != null && !linesCache.lines.isEmpty()) {
				// Wraps to the start, and also covers a reload that left the list shorter than
				// lineIndex.
				if (lineIndex >= linesCache.lines.size()) {
					lineIndex = 0;
				}
				line = linesCache.lines.get(lineIndex);
				lineIndex++;
			} else {
				// Returns with isRunning still false, so a later pushLine or reload callback can
				// start the scroll.
				return;
			}
		}
		isRunning = true;
		VisLabel label = new VisLabel(line.content, "m-medium");
		label.setName("headlineLabel");
		label.setWrap(false);
		addActor(label);
		// calculate positions
		float w = getWidth();
		float h = getHeight();
		// Example: w 800 and a label 200 wide give totalWidth 1064. scrollIn moves 264 px in 1.65
		// s, leaving the label's right edge at 736. scrollOut then moves 736 px, so the right edge
		// ends at 0, fully off-screen.
		float totalWidth = w + label.getWidth() + SPACING;
		label.setPosition(w, h / 2, Align.left);
		// scroll until the label is fully shown plus spacing, then start the next line
		MoveByAction scrollIn = Actions.moveBy(-(totalWidth - w), 0, (totalWidth - w) / SPEED);
		RunnableAction startNext = run(new Runnable() {
			@Override
			public void run() {
				isRunning = false;
				startAnimation();
			}
		});
		MoveByAction scrollOut = Actions.moveBy(-(w - SPACING), 0, (w - SPACING) / SPEED);
		RemoveActorAction remove = Actions.removeActor();
		label.addAction(sequence(scrollIn, startNext, scrollOut, remove));
	}

	public void pushLine(String content, String link) {
		synchronized (immediateLines) {
			Line l = new Line();
			l.content = content;
			l.url = link;
			immediateLines.add(l);
		}
		// Starts at once if idle. Otherwise the line waits in the queue until the current line
		// calls startNext.
		startAnimation();
	}
}
