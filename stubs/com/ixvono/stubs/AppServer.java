/*
 * Stand-in for the app maker's servers, which can't be had: the NAP service (XML over HTTP POST:
 * register, feedback, open-app usage, update check, SMS query command) and the speed test
 * (download and report). A small HTTP server on this machine that the app reaches as its HTTP
 * proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>, or useAsHttpProxy() in the same
 * JVM): requests come with absolute URIs naming the app's hosts and are answered by their path.
 * It forwards nothing, and refuses requests for the WAP gateways 10.0.0.172 and 10.0.0.200.
 * Its data (newest client version, query commands per carrier and brand) is set
 * through its methods, and what the app sends it is kept for reading back.
 */
package com.ixvono.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AppServer implements HttpHandler {

	/** A feedback as the server received it, its text decoded. */
	public static final class Feedback {
		public final String uid;
		public final String contact;
		public final String text;

		Feedback(String uid, String contact, String text) {
			this.uid = uid;
			this.contact = contact;
			this.text = text;
		}
	}

	/** An open-app usage upload: the OPEN_APP text and its opens per day. */
	public static final class UsageUpload {
		public final String uid;
		public final String openApp;
		public final String reqTime;
		public final Map<String, Integer> opensByDay;

		UsageUpload(String uid, String openApp, String reqTime, Map<String, Integer> opensByDay) {
			this.uid = uid;
			this.openApp = openApp;
			this.reqTime = reqTime;
			this.opensByDay = opensByDay;
		}
	}

	private static final String[] WAP_GATEWAYS = { "10.0.0.172", "10.0.0.200" };
	private static final Pattern VERSION_NUMBER = Pattern.compile("[0-9]+(\\.[0-9]+)*");
	private static final Pattern USAGE_ENTRY = Pattern.compile("([0-9]{4}-[0-9]{2}-[0-9]{2}),([0-9]+)");

	private HttpServer server;
	private ExecutorService executor;

	private String newestVersion;
	private String versionMessage;
	private String versionPage;
	private String downloadPath;
	private long fileSize;
	private String releaseDate;
	private final Map<String, String[]> commands = new HashMap<String, String[]>();
	private long downloadSize = 1024 * 1024;

	private long nextUid = 100001;
	private final Map<String, String> uids = new LinkedHashMap<String, String>();
	private final List<Feedback> feedbacks = new ArrayList<Feedback>();
	private final List<UsageUpload> usageUploads = new ArrayList<UsageUpload>();
	private final List<Map<String, String>> speedReports = new ArrayList<Map<String, String>>();
	private final List<String> downloads = new ArrayList<String>();

	/**
	 * Starts listening on 127.0.0.1.
	 * 
	 * @param port the port, or 0 for any free one (getPort tells which)
	 */
	public AppServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Points this JVM's HttpURLConnection at the server (http.proxyHost / http.proxyPort). */
	public void useAsHttpProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
	}

	/**
	 * The newest client version the update check offers to clients older than it.
	 * 
	 * @param version as the client names its own, e.g. "ANDROIDNET_2.2.0"; null offers none
	 * @param message the short text of the update notification (sent Base64-coded as Message, as
	 *            the service decodes it)
	 * @param page the text of the update dialog, lines parted by the two characters \f as the app
	 *            reads them (sent Base64-coded as MessagePage)
	 */
	public synchronized void setNewestVersion(String version, String message, String page,
			String downloadPath, long fileSize) {
		this.newestVersion = version;
		this.versionMessage = message;
		this.versionPage = page;
		this.downloadPath = downloadPath;
		this.fileSize = fileSize;
		// The release date sent to clients is the day this method runs, in yyyy-MM-dd form, not a
		// date that belongs to the version.
		this.releaseDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * The balance-query command for a carrier and brand, as the app asks for them (e.g. "CMCC",
	 * "30000").
	 */
	public synchronized void setCommand(String carrier, String brand, String cmdId, String cmdName,
			String cmdContent, String cmdPort, String cmdFeeInLee) {
		commands.put(carrier + "/" + brand,
				new String[] { cmdId, cmdName, cmdContent, cmdPort, cmdFeeInLee });
	}

	public synchronized long getDownloadSize() {
		return downloadSize;
	}

	/** The UIDs given, by device (IMEI|IMSI|WifiMac|Mac3G). */
	public synchronized Map<String, String> getUids() {
		return new LinkedHashMap<String, String>(uids);
	}

	public synchronized List<Feedback> getFeedbacks() {
		return new ArrayList<Feedback>(feedbacks);
	}

	public synchronized List<UsageUpload> getUsageUploads() {
		return new ArrayList<UsageUpload>(usageUploads);
	}

	/** Each speed-test report's query parameters, in order. */
	public synchronized List<Map<String, String>> getSpeedReports() {
		return new ArrayList<Map<String, String>>(speedReports);
	}

	/** The site of each speed-test download asked for. */
	public synchronized List<String> getDownloads() {
		return new ArrayList<String>(downloads);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost()
					: exchange.getRequestHeaders().getFirst("Host");
			for (String gateway : WAP_GATEWAYS) {
				if (host != null && host.startsWith(gateway)) {
					send(exchange, 403, null, null);
					return;
				}
			}
			String path = uri.getPath();
			if (path.equals("/napcontrol/NAPServlet") || path.equals("/bizcontrol/ACServlet")
					|| path.equals("/osscontrol/upgrade.htm")) {
				handleNap(exchange);
			} else if (path.equals("/napcontrol/FTServlet")) {
				String site = queryParams(uri.getRawQuery()).get("site");
				synchronized (this) {
					downloads.add(site);
				}
				exchange.getResponseHeaders().set("Location",
						"http://" + host + "/speedtest/" + (site != null ? site : "test") + ".dat");
				send(exchange, 302, null, null);
			} else if (path.startsWith("/speedtest/")) {
				sendDownload(exchange);
			} else if (path.equals("/1.html")) {
				Map<String, String> report = queryParams(uri.getRawQuery());
				synchronized (this) {
					speedReports.add(report);
				}
				send(exchange, 200, "text/html; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
			} else {
				send(exchange, 404, null, null);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			exchange.close();
		}
	}

	private void handleNap(HttpExchange exchange) throws IOException {
		Map<String, String> req;
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body)).getDocumentElement();
			req = fields(root);
		} catch (Exception e) {
			send(exchange, 400, null, null);
			return;
		}
		String msgType = req.get("MsgType");
		if (msgType == null) {
			send(exchange, 400, null, null);
			return;
		}
		String reply;
		synchronized (this) {
			if (msgType.equals("register")) {
				reply = register(req);
			} else if (msgType.equals("feedBack")) {
				reply = feedback(req);
			} else if (msgType.equals("userActivity")) {
				reply = usage(req);
			} else if (msgType.equals("WlClientVersionUpdateService")) {
				reply = updateCheck(req);
			} else if (msgType.equals("queryCmdInfo")) {
				reply = queryCmdInfo(req);
			} else {
				reply = response(msgType, "1218", null, "");
			}
		}
		byte[] data = reply.getBytes(StandardCharsets.UTF_8);
		String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gz = new GZIPOutputStream(zipped);
			gz.write(data);
			gz.close();
			data = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		send(exchange, 200, "text/xml; charset=utf-8", data);
	}

	/** One UID per device; a request that names no device at all gets a new one. */
	private String register(Map<String, String> req) {
		String device = value(req, "IMEI") + "|" + value(req, "IMSI") + "|"
				+ value(req, "WifiMac") + "|" + value(req, "Mac3G");
		String uid = device.equals("|||") ? null : uids.get(device);
		if (uid == null) {
			uid = String.valueOf(nextUid++);
			uids.put(device.equals("|||") ? device + uid : device, uid);
		}
		return response("register", "0", null, element("UID", uid));
	}

	private String feedback(Map<String, String> req) {
		String text;
		try {
			text = new String(Base64.getDecoder().decode(value(req, "FeedBackContent")),
					StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return response("feedBack", "1218", null, "");
		}
		feedbacks.add(new Feedback(value(req, "UID"), value(req, "MSISDN"), text));
		return response("feedBack", "0", null, "");
	}

	/** OPEN_APP holds "yyyy-MM-dd,opens;" per day. */
	private String usage(Map<String, String> req) {
		String openApp = value(req, "OPEN_APP");
		Map<String, Integer> opens = new LinkedHashMap<String, Integer>();
		for (String entry : openApp.split(";")) {
			if (entry.length() == 0)
				continue;
			Matcher m = USAGE_ENTRY.matcher(entry);
			if (!m.matches())
				return response("userActivity", "1218", null, "");
			opens.put(m.group(1), Integer.valueOf(m.group(2)));
		}
		usageUploads.add(new UsageUpload(value(req, "UID"), openApp, value(req, "REQ_TIME"),
				Collections.unmodifiableMap(opens)));
		return response("userActivity", "0", null, "");
	}

	/** 1310 with the newest version when it is newer than the request's ClientVersion, else 1312. */
	private String updateCheck(Map<String, String> req) {
		String type = "WlClientVersionUpdateService";
		if (newestVersion == null
				|| compareVersions(newestVersion, value(req, "ClientVersion")) <= 0) {
			return response(type, "0", "1312", "");
		}
		String message = Base64.getEncoder().encodeToString(versionMessage.getBytes(StandardCharsets.UTF_8));
		String page = Base64.getEncoder().encodeToString(versionPage.getBytes(StandardCharsets.UTF_8));
		String version = element("VersionNumber", newestVersion)
				+ element("VersionSize", String.valueOf(fileSize))
				+ element("ReleaseDate", releaseDate)
				+ element("Message", message)
				+ element("MessagePage", page)
				+ "<DownloadFile>" + element("DownloadPath", downloadPath)
				+ element("FileSize", String.valueOf(fileSize)) + "</DownloadFile>";
		return response(type, "0", "1310", "<ClientVersion>" + version + "</ClientVersion>");
	}

	/** 5001 with the command for the carrier and brand asked, 5002 when there is none. */
	private String queryCmdInfo(Map<String, String> req) {
		String[] cmd = commands.get(value(req, "Carrier") + "/" + value(req, "Brand"));
		if (cmd == null) {
			return response("queryCmdInfo", "0", "5002", "");
		}
		String command = element("CmdID", cmd[0]) + element("CmdName", cmd[1])
				+ element("CmdContent", cmd[2]) + element("CmdPort", cmd[3])
				+ element("CmdFeeInLee", cmd[4]);
		return response("queryCmdInfo", "0", "5001", "<Command>" + command + "</Command>");
	}

	private void sendDownload(HttpExchange exchange) throws IOException {
		long size = getDownloadSize();
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, size);
		OutputStream out = exchange.getResponseBody();
		byte[] chunk = new byte[8192];
		for (int i = 0; i < chunk.length; i++) {
			chunk[i] = (byte) i;
		}
		for (long left = size; left > 0; left -= chunk.length) {
			out.write(chunk, 0, (int) Math.min(left, chunk.length));
		}
		out.close();
	}

	private static void send(HttpExchange exchange, int code, String contentType, byte[] body)
			throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** The request's fields: each child element of the root and its text. */
	private static Map<String, String> fields(Element root) {
		Map<String, String> fields = new HashMap<String, String>();
		NodeList children = root.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && !fields.containsKey(child.getNodeName())) {
				fields.put(child.getNodeName(), child.getTextContent());
			}
		}
		return fields;
	}

	private static String value(Map<String, String> req, String name) {
		String v = req.get(name);
		return v == null ? "" : v;
	}

	/** The query's name=value pairs as sent (not decoded), in order. */
	private static Map<String, String> queryParams(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return params;
	}

	/** Compares the last dotted number in each, e.g. "ANDROIDNET_2.10.0" > "ANDROIDNET_2.9.1". */
	static int compareVersions(String a, String b) {
		int[] x = versionParts(a);
		int[] y = versionParts(b);
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? x[i] : 0;
			int q = i < y.length ? y[i] : 0;
			if (p != q)
				return p < q ? -1 : 1;
		}
		return 0;
	}

	private static int[] versionParts(String version) {
		String last = "0";
		Matcher m = VERSION_NUMBER.matcher(version);
		while (m.find()) {
			last = m.group();
		}
		String[] parts = last.split("\\.");
		int[] nums = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			nums[i] = Integer.parseInt(parts[i]);
		}
		return nums;
	}

	private static String response(String msgType, String ret, String status, String children) {
		return "<?xml version='1.0' encoding='UTF-8' ?><response>" + element("MsgType", msgType)
				+ element("Return", ret) + (status != null ? element("Status", status) : "")
				+ children + "</response>";
	}

	private static String element(String name, String value) {
		if (value == null)
			return "<" + name + " />";
		return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</" + name + ">";
	}

	/** Starts the server on the given port (default 8089) until the process ends. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		AppServer server = new AppServer().start(port);
		System.out.println("AppServer on 127.0.0.1:" + server.getPort()
				+ " (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort() + ")");
	}
}
