/*
 * Implemented by widgets that lay themselves out again on resize, such as NakedDialog.
 */
package com.tellelor.game.ui;

public interface AppResizeAware {
	void resize(boolean orientationChanged);
}
