/*
 * Parses an XML stream into a DataNode tree with XmlTreeParser and keeps its root. findNode
 * searches that tree depth-first by tag name, and subclasses can react to a parsed root through
 * onRootParsed.
 */
package unnamed;

import java.io.InputStream;

public class XmlResponseParser implements PhoneCodes {
	/**
	 * Searches in preorder, checking each child's name before descending into it, and returns the
	 * first match. A null root falls back to the parsed root, and the result is null when neither
	 * exists or no node matches.
	 */
	public DataNode findNode(DataNode root, String tag) {
		if (root == null)
			root = this.root;
		if (root == null)
			return null;
		if (root.getName().equals(tag))
			return root;
		for (int i = 0; i < root.getChildCount(); i++) {
			DataNode node = root.getChild(i);
			if (node.getName().equals(tag))
				return node;
			if (node.getChildCount() <= 0)
				continue;
			node = findNode(node, tag);
			if (node != null)
				return node;
		}
		return null;
	}

	/**
	 * Each row pairs a server error code with its message text.
	 */
	private static String ERROR_MESSAGES[][] = {
		{ "1102", "服务器内部错误" }, { "1104", "网元错误，请用(移动梦网)cmwap或(联通无限)uniwap进行连接。" },
		{ "1216", "账户错误" }, { "1211", "错误的城市代码" },
		{ "1214", "错误的渠道号" }, { "1218", "报文错误" },
		{ "1105", "报文错误" }, { "1221", "品牌或运营商错误" },
		{ "1228", "运营商错误" }, { "1406", "由指令名找不到对应的指令" },
		{ "1229", "网络错误" }, { "1406", "网络错误" },
		{ "1407", "配置错误" }, { "2102", "网络错误" },
		{ "2031", "网络错误" }, { "1223", "命令错误" },
		{ "2022", "初始化失败" }, { "2023", "初始化失败" },
		{ "1315", "品牌更换超出次数" }
	};
	protected DataNode root;

	/**
	 * Empty hook, called only from parseStream when parsing produced a non-null root.
	 */
	public void onRootParsed(DataNode node) {
	}

	private void parseStream(InputStream stream) throws Exception {
		XmlTreeParser parser = new XmlTreeParser();
		this.root = parser.parse(stream);
		if (this.root != null)
			onRootParsed(this.root);
	}

	public final void parse(InputStream stream) throws Exception {
		parseStream(stream);
	}
}
