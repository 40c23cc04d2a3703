package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;

import java.util.List;

/**
 * Tabs built from a settings node, named by its "Name": one tab per child of "Children", each
 * made by GU.createDynamicPanel. parameters[parameterOffset], when given, names the tab to open; the
 * rest goes on to the tab's own panel.
 */
public class DynamicTabbedPanel extends TabbedPanel {
	private final DicNode settings;
	private final String[] parameters;
	private final int parameterOffset;

	public DynamicTabbedPanel(DicNode settings, String[] parameters, int parameterOffset) {
		super(settings.getString("Name"), parameters != null && parameterOffset < parameters.length ? parameters[parameterOffset] : null,
				settings.getChild("Children").getChildList().get(0).getNodeName());
		this.settings = settings;
		this.parameters = parameters;
		this.parameterOffset = parameterOffset;
	}

	@Override
	public String[] getTabNames() {
		List<DicNode> children = settings.getChild("Children").getChildList();
		String[] names = new String[children.size()];
		for (int i = 0; i < names.length; i++) names[i] = children.get(i).getNodeName();
		return names;
	}

	@Override
	public Actor createTabPanel(String tabName) throws Exception {
		return GU.createDynamicPanel(settings.getChild("Children." + tabName), parameters, parameterOffset + 1);
	}

	@Override
	public boolean showExclusiveInTabbedDialog() {
		return settings.getChild("Exclusive") != null;
	}
}
