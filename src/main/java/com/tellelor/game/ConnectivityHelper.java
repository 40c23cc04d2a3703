/*
 * Reports whether the device currently has a network connection.
 */
package com.tellelor.game;

public interface ConnectivityHelper {
	boolean isNetworkConnected();
}
