package com.tellelor.game.core.playingcard.tienlen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

import java.util.LinkedList;
import java.util.Map;

/**
 * Tables choose their number of seats, 2 to 4 ("maxNumberOfSlot"), when they are created.
 */
public class TableBuilder extends AbstractTableBuilder {
	public TableBuilder(Zone zone) {
		super(zone);
	}

	@Override
	protected LinkedList<String> getAttrNames() {
		LinkedList<String> attrNames = super.getAttrNames();
		attrNames.add("maxNumberOfSlot");
		return attrNames;
	}

	@Override
	public Map<String, Actor> fillFormElements(Map<String, String> attrs, boolean editable) {
		Map<String, Actor> formElements = super.fillFormElements(attrs, editable);
		formElements.put("maxNumberOfSlot", createSelectBox(new int[] {2, 3, 4}, "maxNumberOfSlot", attrs, 4));
		// The seats of an existing table are fixed.
		if (attrs != null) {
			disableElement(formElements, "maxNumberOfSlot");
		}
		return formElements;
	}

	@Override
	public void layoutFormElements(Table table, Map<String, Actor> formElements) {
		super.layoutFormElements(table, formElements);
		addInputControl(table, "MAX_NUMBER_OF_SLOT", formElements.get("maxNumberOfSlot"));
	}

	/**
	 * Only the number of seats is shown; the other attributes (the password among them) are not.
	 */
	@Override
	public String getAttrDesc(String attrName, String value) {
		return attrName.equals("maxNumberOfSlot") ? GU.getString("MAX_NUMBER_OF_SLOT." + value) : "";
	}

	@Override
	public AbstractGameTable createGameTable(String code, Place returnPlace) {
		return new GameTable(code, GU.isInDevMode(), returnPlace);
	}
}
