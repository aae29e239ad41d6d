/*
 * Named tree node holding an optional string value, a type byte and ordered children, built with
 * addChild and read back by index or by name.
 */
package unnamed;

import java.util.Vector;

public class DataNode {

	private byte type = 0;
	private String name;
	private String value;

	private Vector<DataNode> children;

	public DataNode(String n) {
		this.name = n;
	}

	public String getName() {
		return name;
	}

	public DataNode(String n, String v) {
		this.name = n;
		this.value = v;
	}

	public DataNode() {

	}

	public DataNode getChild(int position) {
		// Returns null for an out-of-range index, including when no child was ever added.
		if (children == null || position < 0 || position >= children.size()) {
			return null;
		}
		return children.elementAt(position);
	}

	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String v) {
		this.value = v;
	}

	public void addChild(DataNode child) {
		if (children == null) {
			// The child list is created on the first add, so a leaf node holds no list at all.
			children = new Vector<DataNode>();
		}
		children.addElement(child);
	}

	/**
	 * Names are compared ignoring case and the first match in insertion order wins; a null name
	 * throws once any child exists.
	 */
	public DataNode findChild(String name) {
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				DataNode node = children.elementAt(i);
				if (name.equalsIgnoreCase(node.getName())) {
					return node;
				}
			}
		} else {
			return null;
		}
		return null;
	}

	public String getChildValue(String childName) {
		DataNode node = findChild(childName);
		// Returns null both when no child has that name and when the child has no value set.
		return node == null ? null : node.getValue();
	}

}
