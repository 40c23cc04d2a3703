/*
 * Animates one slot reel as a column of images that each move down by velocity units per frame. An
 * image that passes the bottom wraps to the top with a new symbol. spin sets how many wraps
 * remain, and the last wraps take their symbols from expectedIds so the final column shows the
 * result. After the last wrap, the column is snapped into alignment on the next frame.
 * reelStatusChange is an empty hook, called with true when a spin starts and false when it stops.
 */
package com.tellelor.game.core.slot;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class Reel extends Group {
	private float startY, finishY, reelHeight, deltaY = 0f;
	private int velocity, remainingStops;
	private Drawable[] symbols;
	private Image[] images;
	private byte[] expectedIds;
	public Reel (Drawable[] symbols, int size, float scale, float height) {
		this.symbols = symbols;
		images = new Image[size];
		for (int i = 0; i < images.length; i++) {
			images[i] = new Image(symbols[(int) (Math.random() * symbols.length)]);
			images[i].setOrigin(Align.center);
			images[i].setScale(scale);
			addActor(images[i]);
		}
		// Uses integer division; for example, size 5 and height 100 give startY 200, finishY -300
		// and reelHeight 500.
		startY = height * (size / 2);
		finishY = startY - height * size;
		reelHeight = startY - finishY;
		for (int i = 0; i < images.length; i++) {
			images[i].setPosition(0, startY - i * height, Align.center);
		}
	}
	
	@Override
	public void act(float delta) {
		super.act(delta);
		if (remainingStops > 0) {
			for (Image image : images) {
				float newY = image.getY() - velocity;
				float originY = image.getOriginY();
				if (newY + originY <= finishY) {
					int newIndex = -1;
					// Result symbol i goes to the image that wraps when remainingStops - length/2
					// equals startIndex - i, wrapped into range. With 5 images, index 0 is placed
					// at remainingStops 4, index 1 at 3 and index 2 at 2.
					int startIndex = images.length / 2;
					for (int i = 0; i < expectedIds.length; i++) {
						int shouldStartIndex = startIndex - i;
						if (shouldStartIndex < 0) {
							shouldStartIndex += images.length;
						}
						if (remainingStops - (images.length / 2) == shouldStartIndex) {
							newIndex = expectedIds[i];
							break;
						}
					}
					// Wraps that do not carry a result get a random filler symbol.
					if (newIndex < 0) {
						newIndex = (int) (Math.random() * symbols.length);
					}
					// Keeps the image horizontally centered after it is resized to the new
					// symbol's minimum size.
					float centerX = image.getX() + image.getWidth() / 2f;
					image.setDrawable(symbols[newIndex]);
					image.setSize(symbols[newIndex].getMinWidth(), symbols[newIndex].getMinHeight());
					image.setX(centerX - image.getWidth() / 2f);
					image.setOrigin(Align.center);
					// Moves the image to the top by the full reel height and adjusts for the
					// changed origin, so the spacing holds even when symbol sizes differ.
					newY += reelHeight + (originY - image.getOriginY()); 
					if (--remainingStops == 0) {
						// Stores the offset that puts this last image's center on startY; the else
						// branch applies it to every image on the next frame.
						deltaY = startY - newY - image.getOriginY();
						reelStatusChange(false);
					}
				}
				image.setY(newY);
			}
		} else if (deltaY != 0f) {
			for (Image image : images) {
				image.setY(image.getY() + deltaY);
			}
			deltaY = 0f;
		}
	}
	
	public void reelStatusChange(boolean locking) {}
	
	/**
	 * numOfSpin counts single-image wraps, not full turns, and velocity is units per frame, not
	 * scaled by delta.
	 */
	public void spin(int numOfSpin, int velocity, byte[] expectedIds) {
		this.expectedIds = expectedIds;
		this.remainingStops = numOfSpin;
		if (remainingStops > 0) {
			reelStatusChange(true);
		}
		this.velocity = velocity;
	}
}
