/*
 * Declares no methods, so any class may implement it as it stands.
 */
package com.tellelor.game;

public interface GalleryChooser {
}
