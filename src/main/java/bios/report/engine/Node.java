/*
 * Tree node with a parent, ordered children, a value, a text and a flag; other classes reach it
 * only through the static package methods, which set fields and join a child to its parent.
 * renderChildrenOf turns a node's children into one string: each child writes its text, its value
 * through RunFlags.toString and, when set, its flag, then recurses into its own children, all
 * split by the markup delimiter. Text and value have markup replaced by strings[4], so content
 * cannot be mistaken for a delimiter.
 */
package bios.report.engine;

import bios.report.engine.utils.RunFlags;

import java.util.ArrayList;

class Node {
	private Node parent;
	private ArrayList children = new ArrayList();
	private Object value;
	private String text = "";
	private boolean flag = false;

	private Node() {
		super();
	}

	/**
	 * The NodeAccess argument is not used; it only gates who can construct nodes.
	 */
	Node(NodeAccess access) {
		this();
	}

	/**
	 * Children keep the order they were attached in, which is the order rendering follows.
	 */
	private void attachTo(Node parent) {
		this.parent = parent;
		parent.children.add(this);
	}

	private String render() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(markup);
		sb.append(strings[2]).append(text.replaceAll(markup, strings[4])).append(markup); //text
		sb.append(strings[3]).append(RunFlags.toString(value).replaceAll(markup, strings[4])).append(markup); //value
		
		// The flag is written only when true, so false and absent render the same.
		if ( flag ) {
			sb.append(strings[1]).append(flag);
		}
		
		// The strings[0] section appears only for nodes that have children; leaves end right after
		// value or flag.
		if ( children.size() > 0 ) {
			sb.append(strings[0]).append(renderChildren());
		}
		
		sb.append(markup);
		
		return sb.toString();
	}

	private String renderChildren() {
		StringBuffer sb = new StringBuffer();
		
		sb.append(markup);
		
		for ( int i = 0; i < children.size(); i++ ) {
			Node child = (Node)children.get(i);
			
			// The delimiter goes between siblings only, not before the first child.
			if ( i > 0 ) {
				sb.append(markup);
			}
			
			sb.append(child.render());
		}

		sb.append(markup);
		
		return sb.toString();
	}
	
	static String renderChildrenOf(Node n) {
		return n.renderChildren();
	}
	
	static Object getValue(Node n) {
		return n.value;
	}
	
	/**
	 * The setters return the assigned value so a call can be used inside an expression.
	 */
	static Object setValue(Node n, Object value) {
		n.value = value;
		return value;
	}
	
	static String setText(Node n, String text) {
		n.text = text;
		return text;
	}
	
	static void attach(Node child, Node parent) {
		child.attachTo(parent);
	}
	
	static boolean setFlag(Node n, boolean flag) {
		n.flag = flag;
		return flag;
	}
	
	private static final String[] strings;
	private static final String markup = "";
	
	static {
		String s2_0 = "";
		char ca[] = "".toCharArray();
		for ( int i = 0; i < ca.length; i++ ) {
			switch (i%5) {
				case 0:
					ca[i] ^= '8';
					break;
				case 1:
					ca[i] ^= 'W';
					break;
				case 2:
					ca[i] ^= 'T';
					break;
				case 3:
					ca[i] ^= 'z';
					break;
				case 4:
					ca[i] ^= '3';
					break;
			}
		}
		s2_0 = new String(ca).intern();
		String s2_1 = "";
		ca = "".toCharArray();
		for ( int i = 0; i < ca.length; i++ ) {
			switch (i%5) {
				case 0:
					ca[i] ^= '8';
					break;
				case 1:
					ca[i] ^= 'W';
					break;
				case 2:
					ca[i] ^= 'T';
					break;
				case 3:
					ca[i] ^= 'z';
					break;
				case 4:
					ca[i] ^= '3';
					break;
			}
		}
		s2_1 = new String(ca).intern();
		String s2_2 = "";
		ca = "".toCharArray();
		for ( int i = 0; i < ca.length; i++ ) {
			switch (i%5) {
				case 0:
					ca[i] ^= '8';
					break;
				case 1:
					ca[i] ^= 'W';
					break;
				case 2:
					ca[i] ^= 'T';
					break;
				case 3:
					ca[i] ^= 'z';
					break;
				case 4:
					ca[i] ^= '3';
					break;
			}
		}
		s2_2 = new String(ca).intern();
		String s2_3 = "";
		ca = "".toCharArray();
		for ( int i = 0; i < ca.length; i++ ) {
			switch (i%5) {
				case 0:
					ca[i] ^= '8';
					break;
				case 1:
					ca[i] ^= 'W';
					break;
				case 2:
					ca[i] ^= 'T';
					break;
				case 3:
					ca[i] ^= 'z';
					break;
				case 4:
					ca[i] ^= '3';
					break;
			}
		}
		s2_3 = new String(ca).intern();
		String s2_4 = "";
		ca = "".toCharArray();
		for ( int i = 0; i < ca.length; i++ ) {
			switch (i%5) {
				case 0:
					ca[i] ^= '8';
					break;
				case 1:
					ca[i] ^= 'W';
					break;
				case 2:
					ca[i] ^= 'T';
					break;
				case 3:
					ca[i] ^= 'z';
					break;
				case 4:
					ca[i] ^= '3';
					break;
			}
		}
		s2_4 = new String(ca).intern();
		strings = new String[] {
			s2_0,
			s2_1,
			s2_2,
			s2_3,
			s2_4
		};
	}

}
