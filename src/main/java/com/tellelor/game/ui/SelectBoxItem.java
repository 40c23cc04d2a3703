package com.tellelor.game.ui;

/**
 * A value shown in a select box or slider under its text.
 */
public class SelectBoxItem<T> {
	private final String text;
	private final T value;

	public SelectBoxItem(String text, T value) {
		this.text = text;
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return text;
	}
}
