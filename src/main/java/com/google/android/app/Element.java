package com.google.android.app;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One element of the ad service's XML answer, with its attributes and child elements.
 */
public class Element {
	private final String tag;
	private final Hashtable<String, String> attrs = new Hashtable<String, String>();
	private final Vector<Element> children = new Vector<Element>();

	private Element(String tag) {
		this.tag = tag;
	}

	/**
	 * The root element of the text, or null when it holds none.
	 */
	public static Element parse(String text) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(text));
		Vector<Element> open = new Vector<Element>();
		Element root = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				Element el = new Element(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					el.attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				if (open.isEmpty()) {
					root = el;
				} else {
					open.lastElement().children.addElement(el);
				}
				open.addElement(el);
			} else if (event == XmlPullParser.END_TAG) {
				open.removeElementAt(open.size() - 1);
			}
		}
		return root;
	}

	public static Element[] getElements(Vector<Element> children) {
		Element[] els = new Element[children.size()];
		children.copyInto(els);
		return els;
	}

	public String getTag() {
		return tag;
	}

	/**
	 * The attribute's value, or "" when it is absent.
	 */
	public String getAttr(String name) {
		String value = attrs.get(name);
		return value == null ? "" : value;
	}

	Hashtable<String, String> getAttrs() {
		return attrs;
	}

	public Vector<Element> getChildren() {
		return children;
	}
}
