/*
 * Builds and reads the forms for creating and configuring a table. fillFormElements creates
 * widgets named after their attributes, and layoutFormElements places them under localized
 * captions. The dialog buttons read values back by widget name through extractAttr. A creation
 * submits the attributes and the chosen bet index to zone.createTable. A configuration sends a
 * CONFIG message, but only when the current player owns the table. Subclasses extend the attribute
 * list and the option captions through getAttrNames, getAttrDesc and the createSelectBox helpers.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class AbstractTableBuilder implements ITableBuilder
{
	protected Zone zone;
	
	public AbstractTableBuilder(Zone zone)
	{
		this.zone = zone;
	}
	
	@SuppressWarnings("unchecked")
	public String extractAttr(Table contentTable, String name)
	{
		String value = null;
		Actor control = contentTable.findActor(name);
		if (control instanceof SelectBox)
		{
			SelectBox<SelectBoxItem<Object>> selBox = (SelectBox<SelectBoxItem<Object>>)control;
			value = String.valueOf(selBox.getSelected().getValue());
		}
		else if (control instanceof TextField)
		{
			TextField textField = (TextField)control;
			value = textField.getText();
		}
		else if (control instanceof VisTextField)
		{
			VisTextField textField = (VisTextField)control;
			value = textField.getText();
		}
		return value;
	}
	
	public void fillAttrs(Table contentTable, Map<String, String> attrs)
	{
		// Attributes whose widget is absent yield null and are skipped. Present ones overwrite any
		// existing entry with the same key.
		for (String name: getAttrNames())
		{
			String value = extractAttr(contentTable, name);
			if (value != null)
				attrs.put(name, value);
		}
	}
	
	/**
	 * betAmt is deliberately absent, because creation passes the selected bet index separately to
	 * createTable. Overrides can append names for their extra widgets.
	 */
	protected LinkedList<String> getAttrNames()
	{
		LinkedList<String> attrList = new LinkedList<String>();
		attrList.add("formattedName");
		attrList.add("password");
		return attrList;
	}
	
	public Map<String, String> extractAttrs(Table contentTable)
	{
		Map<String, String> map = new HashMap<String, String>();
		fillAttrs(contentTable, map);
		return map;
	}
	
	protected String getAttrValue(Map<String, String> attrs, String attrName, String def)
	{
		// A null map returns def without any lookup.
		return attrs == null ? def : StringUtil.nvl(attrs.get(attrName), def);
	}
	
	protected void disableElement(Map<String, Actor> formElements, String key)
	{
		// Absent keys are ignored. Only VisTextField and SelectBox controls are disabled; other
		// actor types stay as they are.
		Actor control = formElements.get(key);
		if (control == null)
			return;
		if (control instanceof VisTextField)
		{
			VisTextField textField = (VisTextField)control;
			textField.setReadOnly(true);
			textField.setDisabled(true);
		}
		else if (control instanceof SelectBox)
		{
			SelectBox<?> selBox = (SelectBox<?>)control;
			selBox.setDisabled(true);
		}
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, Actor> fillFormElements(Map<String, String> attrs, boolean editable)
	{
		// The LinkedHashMap keeps the widgets in insertion order.
		Map<String, Actor> formElements = new LinkedHashMap<String, Actor>();
		// table name
		VisTextField txtFormattedName = new VisTextField(getAttrValue(attrs, "formattedName", ""));
		txtFormattedName.setName("formattedName");
		// password
		VisTextField txtPassword = new VisTextField(getAttrValue(attrs, "password", ""));
		txtPassword.setPasswordCharacter('*');
		txtPassword.setPasswordMode(true);
		txtPassword.setName("password");
		// bet amounts
		final Array<SelectBoxItem<Object>> items = new Array<SelectBoxItem<Object>>();
		final String moneyUnit = GU.getString("MONEY_UNIT");
		final double rate = GU.getCPlayer().getEntranceRate();
		final long balance = GU.getCPlayer().getCurrencyAvailableBalance();
		// The first bet amount is always offered. Each later one is offered only while the balance
		// covers amount times rate, and the loop stops at the first unaffordable amount. For
		// example, with amounts 100, 500 and 1000, rate 2 and balance 1500, the 1000 option needs
		// 2000, so only 100 and 500 appear. Each item's value is its index i, not the amount.
		for (int i = 0; i < zone.betAmounts.size(); i++)
		{
			if ((i > 0) && (balance < (zone.betAmounts.get(i) * rate)))
				break;
			items.add(new SelectBoxItem<Object>(StringUtil.formatMoney(zone.betAmounts.get(i)) + " " + moneyUnit, i));
		}
		// The default selection falls back to 3 when attrs has no betAmt.
		SelectBox<SelectBoxItem<Object>> cboBetAmt = UI.createSelectBox(items, StringUtil.parseInt(getAttrValue(attrs, "betAmt", "3")));
		cboBetAmt.setName("betAmt");
		// Non-null attrs means an existing table is being configured. The bet amount is then
		// always locked, and the name and password are editable only when editable is true. For
		// creation, with null attrs, every control stays enabled.
		if (attrs != null)
		{
			txtFormattedName.setReadOnly(!editable);
			txtFormattedName.setDisabled(!editable);
			txtPassword.setReadOnly(!editable);
			txtPassword.setDisabled(!editable);
			cboBetAmt.setDisabled(true);
		}
		
		formElements.put("formattedName", txtFormattedName);
		formElements.put("password", txtPassword);
		formElements.put("betAmt", cboBetAmt);
		
		return formElements;
	}
	
	public void layoutFormElements(Table table, Map<String, Actor> formElements)
	{
		// Name and password share the first row at a fixed width. Calling row() after the password
		// cell puts the bet amount on its own growing row.
		table.defaults().space(16, 24, 16, 24);
		float controlWidth = getControlWidth();
		Cell cell = addInputControl(table, "TABLE_NAME", formElements.get("formattedName"));
		cell.width(controlWidth);
		cell = addInputControl(table, "PASSWORD", formElements.get("password"));
		cell.width(controlWidth).row();
		cell = addInputControl(table, "BET_AMT", formElements.get("betAmt"));
		cell.grow();
	}
	
	public Cell addInputControl(Table container, String title, Actor control)
	{
		VisLabel lblTitle = new VisLabel(GU.getString(title), "input");
		VerticalGroup vg = new VerticalGroup().space(4).grow();
		vg.addActor(lblTitle);
		vg.addActor(control);
		return container.add(vg);
	}
	
	public void showCreationForm(final String roomID, final Callback callback)
	{
		// Passing null attrs gives empty fields and fully enabled controls.
		final Map<String, Actor> formElements = this.fillFormElements(null, false);
		
		AppDialog dialog = new AppDialog(GU.getString("CREATE_TABLE"), false)
		{
			protected void createUI(Table contentTable)
			{
				layoutFormElements(contentTable, formElements);
				
				addButton("CREATE_TABLE", 1, new Callback()
				{
					public void call()
					{
						Table contentTable = getContentTable();
						SelectBox<?> cboBetAmt = (SelectBox<?>)contentTable.findActor("betAmt");
						if (cboBetAmt == null)
							return;
						// The selected value is the bet list index set in fillFormElements. It is
						// cast to Integer and then narrowed to a byte for createTable.
						int betAmount = (Integer)((SelectBoxItem<?>)cboBetAmt.getSelected()).getValue();
						Map<String, String> attrs = extractAttrs(contentTable);
						
						try
						{
							zone.createTable(roomID, (byte)betAmount, attrs, callback);
						}
						catch (Exception ex)
						{
							// Failures are routed to GU.handleException so they do not escape the
							// button callback.
							GU.handleException(ex);
						}
					}
				});
				
				addButton("CANCEL", 0, null);
			}
		};
		GU.showDialog(dialog);
	}
	
	public void showConfigurationForm(final AbstractGameTable table)
	{
		// The form is pre-filled from the player's stored table attributes. Fields are editable
		// only for the owner.
		final Map<String, Actor> formElements = this.fillFormElements(GU.getCPlayer().getTableAttrs(), table.currentPlayerIsTableOwner());
		
		AppDialog dialog = new AppDialog(GU.getString("TABLE_CONFIGURATION"), false)
		{
			protected void createUI(Table contentTable)
			{
				layoutFormElements(contentTable, formElements);
				// Non-owners get a read-only dialog with no buttons added here.
				if (table.currentPlayerIsTableOwner())
				{
					addButton("UPDATE", 1, new Callback()
					{
						public void call()
						{
							try
							{
								Table contentTable = getContentTable();
								OutboundMessage msg = new OutboundMessage("CONFIG");
								// The leading byte is the pair count and must equal the number of
								// name/value pairs written after it.
								msg.writeByte((byte)2);
								msg.writeAscii("formattedName");
								msg.writeString(extractAttr(contentTable, "formattedName"));
								msg.writeAscii("password");
								msg.writeString(extractAttr(contentTable, "password"));
								GU.send(msg, new DefaultResponseHandler(), true, true);
							}
							catch (Exception ex)
							{
								GU.handleException(ex);
							}
						}
					});
				}
			}
		};
		GU.showDialog(dialog);
	}
	
	protected SelectBox createSelectBox(int[] intValues, String attrName, Map<String, String> attrs, int defIntValue)
	{
		String[] strValues = new String[intValues.length];
		for (int i = 0; i < intValues.length; i++)
			strValues[i] = this.getAttrDesc(attrName, String.valueOf(intValues[i]));
		return createSelectBox(intValues, strValues, attrName, attrs, defIntValue);
	}
	
	protected SelectBox createSelectBox(int[] intValues, String[] strValues, String attrName, Map<String, String> attrs, int defIntValue)
	{
		Array<SelectBoxItem<Object>> array = new Array<SelectBoxItem<Object>>();
		for (int i = 0; i < intValues.length; i++)
			array.add(new SelectBoxItem<Object>(strValues[i], intValues[i]));
		int defSelectedValue = defIntValue;
		// A value stored in attrs under attrName overrides defIntValue as the initial selection.
		if (attrs != null)
		{
			String attrSelectedValue = attrs.get(attrName);
			if (attrSelectedValue != null)
				defSelectedValue = StringUtil.parseInt(attrSelectedValue);
		}
		SelectBox<?> cboValue = UI.createSelectBox(array, defSelectedValue);
		cboValue.setName(attrName);
		return cboValue;
	}
	
	public String getAttrDesc(String attrName, String defValue)
	{
		return defValue;
	}
	
	protected float getControlWidth()
	{
		return 113.74999f;
	}
}
