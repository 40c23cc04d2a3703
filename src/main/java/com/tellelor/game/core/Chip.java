/*
 * Provides chip images and the table of denominations they come from. init() must run before any
 * Chip is built: it loads one sprite per value from the atlas, maps each value to its sprite index
 * and takes the common chip size from the smallest chip. divide() turns an amount into chip counts
 * using the same value table.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Chip extends VisImage {
	
	/**
	 * Maps each value to its index in chipValues and chipSprite; both arrays share the same
	 * indexes.
	 */
	public static Map<Integer, Integer> chipIndexes;
	public static int[] chipValues;
	public static int chipW, chipH;
	public static Sprite[] chipSprite;
	
	public int denomination;

	public static void init(TextureAtlas spriteAtlas) {
		chipValues = new int[] { 
			1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 
			10000, 20000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000 
		};
		chipIndexes = new HashMap<Integer, Integer>();
		chipSprite = new Sprite[chipValues.length];
		for (int i = 0; i < chipValues.length; i++) {
			chipSprite[i] = spriteAtlas.createSprite("chip_" + chipValues[i]);
			chipIndexes.put(chipValues[i], i);
		}
		chipW = (int)chipSprite[0].getWidth();
		chipH = (int)chipSprite[0].getHeight();
	}
	
	public Chip(int denomination) {
		// The denomination must be one of chipValues; otherwise the lookup returns null and
		// unboxing it throws.
		super(chipSprite[chipIndexes.get(denomination)]);
		this.denomination = denomination;
		setOrigin(Align.center);
	}
	
	/**
	 * Greedy split, largest denomination first; the map keeps descending order. 370 gives 200×1,
	 * 100×1, 50×1, 20×1. A maxDenomination above 1 skips larger chips; 100 gives 100×3, 50×1, 20×1.
	 * Zero or negative gives an empty map.
	 */
	public static Map<Integer, Integer> divide(long total, int maxDenomination) {
		Map<Integer, Integer> denominations = new LinkedHashMap<Integer, Integer>();
		long remain = total;
		for(int idx = Chip.chipValues.length - 1; idx >= 0; idx--) {
			int denomination = Chip.chipValues[idx];
			if(maxDenomination > 1 && denomination > maxDenomination) continue;
			int count = (int) (remain / denomination);
			if(count > 0)
				denominations.put(denomination, count);
			// The product is taken in long so that a large count times a large chip cannot
			// overflow int.
			remain -= (long) count * denomination;
			if(remain <= 0) break;
		}
		return denominations;
	}
}
