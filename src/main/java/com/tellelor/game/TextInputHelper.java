/*
 * Prompts for text, optionally hiding the input, and hands the result to a callback.
 */
package com.tellelor.game;

import com.tellelor.game.callback.ArgCallback;

public interface TextInputHelper {
	void prompt(String title, String text, boolean hideInput, ArgCallback<String> callback);
}
