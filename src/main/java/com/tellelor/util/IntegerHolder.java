/*
 * Wraps one int in a public field that holders can change in place.
 */
package com.tellelor.util;

public class IntegerHolder {
	public int value;

	public IntegerHolder(int value) {
		this.value = value;
	}
}
