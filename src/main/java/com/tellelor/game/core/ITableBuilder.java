package com.tellelor.game.core;

import com.tellelor.game.callback.Callback;

import com.tellelor.game.place.Place;

/**
 * One per game: the zone keeps it as tb to describe table attributes, to configure a table and to
 * build the game's table place.
 */
public interface ITableBuilder
{
	String getAttrDesc(String attrName, String value);
	
	void showCreationForm(String roomID, Callback callback);

	void showConfigurationForm(AbstractGameTable table);
	
	AbstractGameTable createGameTable(String code, Place returnPlace);
}
