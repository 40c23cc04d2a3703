/*
 * Single-method interface through which callers pass an int orientation to an implementation.
 */
package com.tellelor.game;

public interface OrientationHelper {
	void setOrientation(int orientation);
}
