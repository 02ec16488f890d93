package bios.report.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The children of one node of a report definition, such as its data sets or its parameters.
 */
public class NodeList {

	private List children = new ArrayList();

	public void addChild(Object child) {
		children.add(child);
	}

	public List getChildren() {
		return children;
	}
}
