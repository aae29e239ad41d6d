/*
 * Builds a tree of DataNode objects from an XML stream using the platform pull parser. parse
 * creates the parser, and parseDocument walks its events. A start tag makes a node that becomes a
 * child of the stack's top node, or the root when the stack is empty. An end tag pops the stack.
 * Text and CDATA set the value and a type (0 for text, 1 for CDATA) on the innermost open node.
 * parse returns null when any exception escapes.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlTreeParser {
	private XmlPullParser parser;
	private Stack<DataNode> nodeStack;
	private DataNode rootNode;

	private void parseDocument() throws IOException, XmlPullParserException {
		nodeStack = new Stack<DataNode>();
		int eventType;
		eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			try {
				if (eventType == XmlPullParser.START_TAG) {
					startElement(parser.getName());
				} else {
					if (eventType == XmlPullParser.TEXT) {
						addText((byte) 0);

					} else {
						if (eventType == XmlPullParser.END_TAG) {
							endElement(parser.getName());

						} else {
							if (eventType == XmlPullParser.CDSECT) {
								addText((byte) 1);
							}
						}
					}
				}
				try {
					eventType = parser.next();
				} catch (Exception e) {
					// A broken document fails the parse rather than repeating the last event.
					throw e;
				}

			} catch (Throwable e) {
				// The stack is dropped on both failure and success, so it lives only for one
				// parse.
				nodeStack = null;
				throw e;
			}
		}
		nodeStack = null;
	}

	/**
	 * Whitespace-only text, text outside every element, and a failing whitespace check are all
	 * ignored.
	 */
	private void addText(byte type) {
		try {
			if (parser.isWhitespace()) {
				return;
			}
		} catch (XmlPullParserException e) {
			return;
		}
		String str = parser.getText();
		if (str == null | str.length() == 0) {
			return;
		}
		if (nodeStack.size() == 0) {
			return;
		}
		DataNode node = nodeStack.peek();
		node.setValue(str);
		node.setType(type);
	}

	public DataNode parse(InputStream input) throws IOException,
			XmlPullParserException {
		try {
			parser = Xml.newPullParser();
			try {
			    // A failure here is only printed, and parsing still goes ahead.
			    parser.setInput(input, "UTF-8");
			} catch (Exception e) {
			    e.printStackTrace();
			} 
			parseDocument();
			parser = null;
			System.gc();
			return rootNode;
		} catch (Exception e) {
			return null;
		}
	}

	protected void startElement(String name) {
		DataNode node = new DataNode(name);
		if (nodeStack.size() > 0) {
			nodeStack.peek().addChild(node);
		} else {
			rootNode = node;
		}
		nodeStack.push(node);
	}

	protected void endElement(String name) {
		// The name is not checked against the open node. The innermost element is popped.
		nodeStack.pop();
	}
}
