/*
 * Turns a DataNode tree back into a UTF-8 XML string. It writes each node depth-first as a start
 * tag, then its value, then its children in index order, then the end tag.
 */
package unnamed;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class XmlTreeWriter {
	private XmlSerializer serializer;

	private void writeNode(DataNode node) throws IOException {
		serializer.startTag(null, node.getName());
		String str = node.getValue();
		if (node.getValue() != null) {
			// Type 0 is written as escaped text, and any other type as a CDATA section, matching
			// the parser's 0/1 types.
			if (node.getType() == 0) {
				serializer.text(str);
			} else {
				serializer.cdsect(str);
			}
		}
		int count = node.getChildCount();
		if (node.getChildCount() > 0) {
			for (int i = 0; i < count; i++) {
				writeNode(node.getChild(i));
			}
		}
		serializer.endTag(null, node.getName());
	}

	public final String toXml(DataNode dataNode) throws Exception {
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			serializer = Xml.newSerializer();
			try {
				serializer.setOutput(output, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			serializer.startDocument("UTF-8", null);
			writeNode(dataNode);
			serializer.endDocument();
			byte[] data = output.toByteArray();
			output.close();
			return new String(data, "UTF-8");
		} finally {
			// The serializer is cleared even when writing throws, so each call builds its own.
			serializer = null;
		}
	}
}
