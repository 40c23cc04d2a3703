/*
 * Implemented by screens that can fetch their shown data again.
 */
package com.tellelor.game;

public interface DataReloadable {
	void reloadData();
}
