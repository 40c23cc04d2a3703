/*
 * Shows a scrollable gallery of every style the VisUI skin holds for a fixed list of widget types.
 * Each type gets a section headed by its name, followed by one sample widget per named style.
 * addUiExample lays the samples out three per row and carries the running column count from one
 * call to the next. A section is skipped when the skin has no styles of that type. The whole grid
 * sits in a fixed-size scroll pane inside the dialog.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.LinkLabel;
import com.kotcrab.vis.ui.widget.Separator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;

public class ShowUIExampleCallback implements Callback {

	@Override
	public void call() throws Exception {
		AppDialog dialog = new AppDialog("UI Example", true) {

			@Override
			protected void createUI(Table root) {
				// Grid holding every section; it is wrapped in a scroll pane at the end because it
				// can grow far larger than the dialog.
				Table container = new Table();
				container.defaults().space(8);

				// Position within the current row; it is reset at each section so the count always
				// starts from a fresh row.
				int column = 0;
				// The null check guards the case where getAll finds no registered style of this
				// class; every section below repeats this pattern.
				ObjectMap<String, SelectBox.SelectBoxStyle> selectBoxMap = VisUI.getSkin().getAll(SelectBox.SelectBoxStyle.class);
				if (selectBoxMap != null) {
					// Headers use the skin's "validation" label style and span four columns, so
					// they stretch over the three sample cells of each row.
					container.add(new VisLabel("SelectBox", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, SelectBox.SelectBoxStyle> entry : selectBoxMap.entries()) {
						// Sample select boxes get no items; only their style is on show.
						SelectBox<Object> selectBox = new SelectBox<Object>(entry.value);
						column = addUiExample(container, selectBox, column);
					}
					// Ends a partly filled row so the next section header starts on its own line.
					container.row();
				}

				ObjectMap<String, VisTextField.VisTextFieldStyle> visTextFieldMap = VisUI.getSkin().getAll(VisTextField.VisTextFieldStyle.class);
				if (visTextFieldMap != null) {
					container.add(new VisLabel("VisTextField", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, VisTextField.VisTextFieldStyle> entry : visTextFieldMap.entries()) {
						// The style name doubles as the widget's text so each sample shows which
						// style it uses.
						VisTextField textField = new VisTextField(entry.key, entry.value);
						column = addUiExample(container, textField, column);
					}
					container.row();
				}

				ObjectMap<String, TextField.TextFieldStyle> textFieldMap = VisUI.getSkin().getAll(TextField.TextFieldStyle.class);
				if (textFieldMap != null) {
					container.add(new VisLabel("TextField", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, TextField.TextFieldStyle> entry : textFieldMap.entries()) {
						TextField textField = new TextField(entry.key, entry.value);
						column = addUiExample(container, textField, column);
					}
					container.row();
				}

				ObjectMap<String, CheckBox.CheckBoxStyle> checkBoxMap = VisUI.getSkin().getAll(CheckBox.CheckBoxStyle.class);
				if (checkBoxMap != null) {
					container.add(new VisLabel("CheckBox", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, CheckBox.CheckBoxStyle> entry : checkBoxMap.entries()) {
						CheckBox checkBox = new CheckBox(entry.key, entry.value);
						column = addUiExample(container, checkBox, column);
					}
					container.row();
				}

				ObjectMap<String, VisCheckBox.VisCheckBoxStyle> visCheckBoxMap = VisUI.getSkin().getAll(VisCheckBox.VisCheckBoxStyle.class);
				if (visCheckBoxMap != null) {
					container.add(new VisLabel("VisCheckBox", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, VisCheckBox.VisCheckBoxStyle> entry : visCheckBoxMap.entries()) {
						VisCheckBox checkBox = new VisCheckBox(entry.key, entry.value);
						column = addUiExample(container, checkBox, column);
					}
					container.row();
				}

				ObjectMap<String, VisTextButton.VisTextButtonStyle> visTextButtonMap = VisUI.getSkin().getAll(VisTextButton.VisTextButtonStyle.class);
				if (visTextButtonMap != null) {
					container.add(new VisLabel("VisTextButton", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, VisTextButton.VisTextButtonStyle> entry : visTextButtonMap.entries()) {
						VisTextButton textButton = new VisTextButton(entry.key, entry.value);
						column = addUiExample(container, textButton, column);
					}
					container.row();
				}

				ObjectMap<String, TextButton.TextButtonStyle> textButtonMap = VisUI.getSkin().getAll(TextButton.TextButtonStyle.class);
				if (textButtonMap != null) {
					container.add(new VisLabel("TextButton", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, TextButton.TextButtonStyle> entry : textButtonMap.entries()) {
						TextButton textButton = new TextButton(entry.key, entry.value);
						column = addUiExample(container, textButton, column);
					}
					container.row();
				}

				ObjectMap<String, Button.ButtonStyle> buttonMap = VisUI.getSkin().getAll(Button.ButtonStyle.class);
				if (buttonMap != null) {
					container.add(new VisLabel("Button", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, Button.ButtonStyle> entry : buttonMap.entries()) {
						// A plain Button has no text of its own, so a label with the style name is
						// added inside it.
						Button button = new Button(entry.value);
						button.add(new VisLabel(entry.key));
						column = addUiExample(container, button, column);
					}
					container.row();
				}

				ObjectMap<String, Slider.SliderStyle> sliderMap = VisUI.getSkin().getAll(Slider.SliderStyle.class);
				if (sliderMap != null) {
					container.add(new VisLabel("Slider", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, Slider.SliderStyle> entry : sliderMap.entries()) {
						// Vertical slider from 0 to 100 in steps of 1.
						VisSlider slider = new VisSlider(0, 100, 1, true, entry.value);
						column = addUiExample(container, slider, column);
						// addUiExample only sets the cell width, so the height is set here to give
						// the vertical slider room for its track.
						container.getCell(slider).height(160);
					}
					container.row();
				}

				ObjectMap<String, VisImageButton.VisImageButtonStyle> imageButtonMap = VisUI.getSkin().getAll(VisImageButton.VisImageButtonStyle.class);
				if (imageButtonMap != null) {
					container.add(new VisLabel("VisImageButton", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, VisImageButton.VisImageButtonStyle> entry : imageButtonMap.entries()) {
						// Image buttons and separators are shown without their style name.
						VisImageButton button = new VisImageButton(entry.value);
						column = addUiExample(container, button, column);
					}
					container.row();
				}

				ObjectMap<String, Separator.SeparatorStyle> separatorMap = VisUI.getSkin().getAll(Separator.SeparatorStyle.class);
				if (separatorMap != null) {
					container.add(new VisLabel("Separator", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, Separator.SeparatorStyle> entry : separatorMap.entries()) {
						Separator separator = new Separator(entry.value);
						column = addUiExample(container, separator, column);
					}
					container.row();
				}

				ObjectMap<String, LinkLabel.LinkLabelStyle> linkLabelMap = VisUI.getSkin().getAll(LinkLabel.LinkLabelStyle.class);
				if (linkLabelMap != null) {
					container.add(new VisLabel("LinkLabel", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, LinkLabel.LinkLabelStyle> entry : linkLabelMap.entries()) {
						LinkLabel linkLabel = new LinkLabel(entry.key, entry.value);
						// Link labels and plain labels center their text.
						linkLabel.setAlignment(Align.center);
						column = addUiExample(container, linkLabel, column);
					}
					container.row();
				}

				ObjectMap<String, Label.LabelStyle> labelMap = VisUI.getSkin().getAll(Label.LabelStyle.class);
				if (labelMap != null) {
					container.add(new VisLabel("Label", "validation")).colspan(4).grow().row();
					column = 0;
					for (ObjectMap.Entry<String, Label.LabelStyle> entry : labelMap.entries()) {
						Label label = new Label(entry.key, entry.value);
						label.setAlignment(Align.center);
						column = addUiExample(container, label, column);
					}
					container.row();
				}

				// Fixed 880x480 viewport with 8 padding around it; content beyond that size
				// scrolls.
				VisScrollPane scrollPane = new VisScrollPane(container);
				root.pad(8).add(scrollPane).size(880, 480);
			}
		};

		GU.showDialog(dialog);
	}

	/**
	 * Adds the child in a 280-wide cell without stretching it, then advances the column and ends
	 * the row after the third widget. For example, column 2 becomes 3, row() is called and 0 is
	 * returned. Callers must store the result, or the count is lost between calls.
	 */
	private int addUiExample(Table table, Actor child, int column) {
		table.add(child).width(280).fill(false);
		column++;
		if (column >= 3) {
			table.row();
			column = 0;
		}

		return column;
	}

}
