// Stand-in for outside code: VisButton, a plain Button styled from VisUI's skin, which the served
// VisUI 1.5.0 does not have.
package com.kotcrab.vis.ui.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.kotcrab.vis.ui.VisUI;

public class VisButton extends Button {

	public VisButton() {
		super(VisUI.getSkin());
	}

	public VisButton(String styleName) {
		super(VisUI.getSkin(), styleName);
	}

	public VisButton(ButtonStyle style) {
		super(style);
	}
}
