/*
 * Single-argument counterpart of Callback; call may throw any checked exception.
 */
package com.tellelor.game.callback;

public interface ArgCallback<T> {
	void call(T arg) throws Exception;
}
