/*
 * Subclasses add child nodes to a "request" root in fillRequest, and getPayload serializes that
 * tree to XML through XmlTreeWriter.
 */
package unnamed;

public abstract class BaseRequest implements PhoneCodes {
	protected int type = 0;
	protected DataNode request = new DataNode("request");

	/**
	 * The root is a field, so each call refills the same node and repeated calls add the children
	 * again.
	 */
	private String buildXml() throws Exception {
		fillRequest(request);
		final XmlTreeWriter writer = new XmlTreeWriter();
		return writer.toXml(request);
	}

	public final String getPayload() throws Exception {
		return buildXml();
	}

	protected abstract void fillRequest(DataNode request);

	protected void addParam(DataNode request, String name, String val) {
		DataNode n = new DataNode(name);
		n.setValue(val);
		request.addChild(n);
	}

}
