/*
 * Table stepping through a list of items with its minus and plus buttons. The buttons' change
 * listeners call select, which moves the index within the list bounds, updates the value label and
 * fires a pooled ChangeEvent from the slider. getSelectedValue reads the current index, and
 * setEnabled only toggles the two buttons.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Pools;

import java.util.List;

/**
 * Steps through a list of items with a minus and a plus button; the caption and the selected
 * item's text sit between them. A change of the selection fires a ChangeEvent on the slider
 * itself (the buttons' own events bubble up through it too).
 */
public class ListSlider<T> extends Table {
	private final Button minusButton;
	private final Button plusButton;
	private final Label captionLabel;
	private final Label valueLabel;
	private final Table infoTable = new Table();
	private final List<SelectBoxItem<T>> items;
	private int selectedIndex;

	public ListSlider(Button minus, Button plus, Label caption, Label value, List<SelectBoxItem<T>> items, T selected) {
		this.minusButton = minus;
		this.plusButton = plus;
		this.captionLabel = caption;
		this.valueLabel = value;
		this.items = items;
		// With no match the index stays 0. When several items match, the last one wins.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getValue().equals(selected)) {
				selectedIndex = i;
			}
		}
		// The list must not be empty, since item 0 is read here.
		value.setText(items.get(selectedIndex).toString());

		infoTable.add(caption).row();
		infoTable.add(value);
		add(minus);
		add(infoTable).expandX();
		add(plus);

		// Each button moves the selection one step; select ignores a step past either end.
		minus.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				select(selectedIndex - 1);
			}
		});
		plus.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				select(selectedIndex + 1);
			}
		});
	}

	private void select(int index) {
		// Past either end nothing changes and no event is fired.
		if (index < 0 || index >= items.size()) {
			return;
		}
		selectedIndex = index;
		valueLabel.setText(items.get(index).toString());
		// The event is taken from the pool, fired on this slider and freed once fire returns, so
		// listeners must not keep it.
		ChangeListener.ChangeEvent changeEvent = Pools.obtain(ChangeListener.ChangeEvent.class);
		fire(changeEvent);
		Pools.free(changeEvent);
	}

	public T getSelectedValue() {
		return items.get(selectedIndex).getValue();
	}

	/**
	 * Only the buttons are disabled; the labels stay as they are.
	 */
	public void setEnabled(boolean enabled) {
		minusButton.setDisabled(!enabled);
		plusButton.setDisabled(!enabled);
	}

	public Table getInfoTable() {
		return infoTable;
	}

	public Button getMinusButton() {
		return minusButton;
	}

	public Button getPlusButton() {
		return plusButton;
	}

	public Label getCaptionLabel() {
		return captionLabel;
	}

	public Label getValueLabel() {
		return valueLabel;
	}
}
