package com.tellelor.dic;

import java.util.ArrayList;
import java.util.List;

/**
 * A named node with a value (null when the text gives none) and ordered children. Paths name a
 * node below this one, their parts joined by dots.
 */
public class DicNode {
	protected String nodeName;
	protected String value;
	protected final List<DicNode> childList = new ArrayList<DicNode>();

	public DicNode(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getValue() {
		return value;
	}

	public List<DicNode> getChildList() {
		return childList;
	}

	/** The node at the path, or null. */
	public DicNode getChild(String path) {
		DicNode node = this;
		for (String name : path.split("\\.")) {
			DicNode found = null;
			for (DicNode child : node.childList) {
				if (child.nodeName.equals(name)) {
					found = child;
					break;
				}
			}
			if (found == null) {
				return null;
			}
			node = found;
		}
		return node;
	}

	/** The value at the path; the path itself when there is no such node. */
	public String getString(String path) {
		DicNode node = getChild(path);
		return node == null ? path : node.value;
	}

	/** The value at the path with "<%p0>" replaced by p0. */
	public String getString(String path, String p0) {
		return getString(path).replace("<%p0>", p0);
	}

	/** The value at the path with "<%p0>" and "<%p1>" replaced by p0 and p1. */
	public String getString(String path, String p0, String p1) {
		return getString(path, p0).replace("<%p1>", p1);
	}

	/** The node at the path, made with its missing parents when absent. */
	protected DicNode createChild(String path) {
		DicNode node = this;
		for (String name : path.split("\\.")) {
			DicNode child = node.getChild(name);
			if (child == null) {
				child = new DicNode(name);
				node.childList.add(child);
			}
			node = child;
		}
		return node;
	}
}
