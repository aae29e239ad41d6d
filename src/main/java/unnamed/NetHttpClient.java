/*
 * Sends HTTP requests over the active network and returns a filled HttpResponse. requestWithRetry
 * checks connectivity and calls doRequest up to three times. doRequest picks how to open the
 * connection from the network type, the operator checks in ApnHelper and whether a WAP APN is in
 * use. writeRequest then sends headers and body, and readResponse plus readAll collect the headers
 * and a possibly gzip-decoded body. The static wapRetried flag is shared by all calls.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixvono.free.core.ApnHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetHttpClient {
	/**
	 * When true during a WAP request that returns 200 or 206, doRequest clears it and reissues the
	 * whole request through requestWithRetry instead of reading the body.
	 */
	private static boolean wapRetried = false;

	/**
	 * Calls a getApType method on the NetworkInfo by reflection; if the method is missing,
	 * getMethod throws, the exception is printed and null is returned.
	 */
	private static String getApnType(NetworkInfo apnInfo) {
		String apnType = null;
		try {
			Method m = apnInfo.getClass().getMethod("getApType");
			if (m == null) {
				return null;
			} else {
				apnType = (String) m.invoke(apnInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return apnType;
	}

	/**
	 * Replaces scheme, user info and host with the fixed prefix, keeping port, path and query: a
	 * URL with port 8080, path "/a" and query "x=1" becomes the prefix followed by ":8080/a?x=1".
	 * A URL that already contains the prefix is returned unchanged.
	 */
	public static final String rewriteUrl(String url) {
		if (url.indexOf("http://10.0.0.172") <= -1) {
			StringBuffer sb = new StringBuffer();
			sb.append("http://10.0.0.172");
			URI uri = URI.create(url);
			if (uri.getPort() != -1) {
				sb.append(":" + uri.getPort());
			}
			sb.append(uri.getPath());
			if (uri.getQuery() != null) {
				sb.append('?');
				sb.append(uri.getQuery());
			}
			url = sb.toString();
		}
		return url;
	}

	/**
	 * Matches header names case-insensitively and returns the first value; the null key that
	 * HttpURLConnection uses for the status line is skipped, and a matching name with no values
	 * gives null.
	 */
	private static String getHeaderValue(String key, HttpURLConnection httpUrlConnection){
		if (key != null) {
			key = key.toLowerCase();
			Iterator<Map.Entry<String, List<String>>> iterator = httpUrlConnection.getHeaderFields().entrySet().iterator();
			Map.Entry<String, List<String>> entry = null;
			while (iterator.hasNext()) {
				entry = iterator.next();
				if (entry.getKey() != null && entry.getKey().toLowerCase().equals(key)) {
					if (entry.getValue() != null && entry.getValue().size() > 0) {
						return entry.getValue().get(0);
					} else {
						break;
					}
				}
			}
		}
		return null;
	}

	public static HttpResponse requestWithRetry(Context context, HttpRequest request) {
		Holder<Throwable> error = new Holder<Throwable>(null);
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null without trying when there is no active network or it is not connected.
		if (connManager.getActiveNetworkInfo() == null) {
			return null;
		} else if (connManager.getActiveNetworkInfo().isConnected()) {
			// Makes up to three attempts. The loop stops on an unknown host, a timeout or a null
			// response, and returns the first response with status 200; a 206 response is neither
			// returned nor ends the loop, so another attempt follows.
			for (int i = 0; i < 3; i++) {
				HttpResponse response = doRequest(context, request, error);
				if (!(error.getValue() instanceof UnknownHostException)) {
					if (!(error.getValue() instanceof SocketTimeoutException)) {
						if (response == null) {
							break;
						} else if (response != null && response.statusCode == HttpURLConnection.HTTP_OK) {
							return response;
						}
					} else {
						break;
					}
				} else {
					break;
				}
			}
		}
		return null;
	}

	/**
	 * Runs one request. Returns a filled HttpResponse on status 200 or 206, and null on any other
	 * status or failure. UnknownHostException and SocketTimeoutException go into the holder so the
	 * caller can stop retrying; other exceptions are only printed.
	 */
	private static HttpResponse doRequest(Context context, HttpRequest request, Holder<Throwable> holder) {
		HttpURLConnection urlConn = null;
		// This one reading decides both the URL rewriting and the X-Online-Host header further
		// down.
		boolean wapUsed = ApnHelper.isUsingWapApn(context);
		NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (netInfo == null) {
			return null;
		} else {
			int netType = netInfo.getType();
			try {
				HttpResponse response = new HttpResponse();
				// A mobile network on an operator that is neither Cmcc nor Unicom connects
				// directly, or through a fixed HTTP proxy on port 80 when a Telecom operator uses
				// a ctwap APN. For Cmcc or Unicom, a WAP APN rewrites the URL to the fixed host,
				// and on an Ophone platform the matching network feature is requested first. Other
				// network types connect directly.
				if (netType == ConnectivityManager.TYPE_MOBILE) {
					if (!ApnHelper.isCmccOperator(context) && !ApnHelper.isUnicomOperator(context)) {
						if (netType == ConnectivityManager.TYPE_MOBILE && ApnHelper.isTelecomOperator(context)) {
							URL url = new URL(request.url);
							if (ApnHelper.isCtwapApn(context)) {
								urlConn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
										new InetSocketAddress("10.0.0.200", 80)));
							} else {
								urlConn = (HttpURLConnection) url.openConnection();
							}
						} else {
							URL url = new URL(request.url);
							urlConn = (HttpURLConnection) url.openConnection();
							urlConn.setDoInput(true);
						}
					} else {
						String url = request.url;
						if (wapUsed) {
							if (ApnHelper.isOphonePlatform(context)) {
								enableNetworkFeature(context, "wap");
							}
							url = NetHttpClient.rewriteUrl(url);
						} else {
							if (ApnHelper.isOphonePlatform(context)) {
								enableNetworkFeature(context, "internet");
							}
						}
						URL urlObj = new URL(url);
						urlConn = (HttpURLConnection) urlObj.openConnection();
						urlConn.setDoInput(true);
					}
				} else {
					URL url = new URL(request.url);
					urlConn = (HttpURLConnection) url.openConnection();
					urlConn.setDoInput(true);
				}
				// Allows 30 seconds to connect and 90 seconds per read; a timeout surfaces as
				// SocketTimeoutException, which ends the retry loop.
				urlConn.setConnectTimeout(30 * 1000);
				urlConn.setReadTimeout(90 * 1000);
				// This static setting of HttpURLConnection affects every connection in the
				// process, not only urlConn.
				HttpURLConnection.setFollowRedirects(true);
				if (wapUsed) {
					// The rewritten URL points at the fixed host, so this header carries the
					// original host name.
					urlConn.setRequestProperty("X-Online-Host", extractHost(request.url));
				}
				writeRequest(urlConn, request);
				response.statusCode = urlConn.getResponseCode();
				if (response.statusCode == HttpURLConnection.HTTP_OK
						|| response.statusCode == HttpURLConnection.HTTP_PARTIAL) {
					if (wapUsed && wapRetried) {
						wapRetried = false;
						return requestWithRetry(context, request);
					} else {
						readResponse(urlConn, response);
						response.data = readAll(urlConn.getInputStream());
						// The body is read in full first; GzipUtil.decompress replaces it when
						// Content-Encoding mentions gzip.
						String encoding = NetHttpClient.getHeaderValue("content-encoding", urlConn);
						if (encoding != null && encoding.indexOf("gzip") > -1) {
							response.data = GzipUtil.decompress(response.data);
						}
						return response;
					}
				}
			} catch (UnknownHostException e) {
				holder.setValue(e);
			} catch (SocketTimeoutException e) {
				holder.setValue(e);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// urlConn is still null when an exception occurs before a connection is opened;
				// the empty catch absorbs the NullPointerException from disconnect.
				try {
					urlConn.disconnect();
				} catch (Exception e) {
				}
			}
			return null;
		}
	}

	/**
	 * Sets the fixed headers, then the request's own headers, which can override them, then the
	 * method. For POST it also writes the body with its length, so body must be non-null.
	 */
	public static void writeRequest(HttpURLConnection conn, HttpRequest request) throws IOException {
		conn.setRequestProperty("Http-version", "HTTP/1.1");
		conn.setRequestProperty("Accept-Encoding", "gzip");

		if (request.headers != null) {
			for (Pair<String, String> pair : request.headers) {
				conn.setRequestProperty(pair.key, pair.value);
			}
		}
		conn.setRequestMethod(request.method.toString());
		if (request.method == HttpRequest.HttpMethod.POST) {
			conn.setRequestProperty("Content-Type", request.contentType);
			conn.setRequestProperty("Content-Length", "" + request.body.length);
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(request.body);
			out.flush();
			out.close();
		}
	}

	/**
	 * Copies all headers and takes the charset from Content-Type: "text/xml; charset=GBK" gives
	 * "GBK", a type without "charset=" gives "utf-8", and a null type leaves charset untouched.
	 */
	public static void readResponse(HttpURLConnection conn, HttpResponse response) {
		Set<Map.Entry<String, List<String>>> entries = conn.getHeaderFields().entrySet();
		for (Map.Entry<String, List<String>> me : entries) {
			response.headers.put(me.getKey(), new ArrayList<String>(me.getValue()));
		}
		response.contentType = conn.getContentType();
		response.contentLength = conn.getContentLength();
		if (response.contentType != null) {
			int pos = response.contentType.indexOf("charset=");
			if (pos > -1) {
				String charset = response.contentType.substring(pos + "charset=".length());
				if (charset != null) {
					response.charset = charset;
				}
			} else {
				response.charset = "utf-8";
			}
		}
	}

	/**
	 * Returns true at once when the active network is connected Wi-Fi. Otherwise it looks for a
	 * connected network whose APN type equals fType, asks the system to start that mobile feature,
	 * and checks the same array again. Throws NullPointerException when there is no active
	 * network.
	 */
	public static boolean enableNetworkFeature(Context ctx, String fType) {
		ConnectivityManager cManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mi = null;
		if (!cManager.getActiveNetworkInfo().isConnected()
				|| cManager.getActiveNetworkInfo().getType() != ConnectivityManager.TYPE_WIFI) {
			NetworkInfo[] networks = cManager.getAllNetworkInfo();
			for (NetworkInfo network : networks) {
				mi = network;
				String apnType = getApnType(mi);
				if (mi.isConnected() && fType.equals(apnType)) {
					return true;
				}
			}

			cManager.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, fType);
			for (NetworkInfo localNetworkInfo : networks) {
				mi = localNetworkInfo;
				String apnType = getApnType(mi);
				if (mi.isConnected() && fType.equals(apnType)) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Copies the stream in 128-byte chunks until end of stream; a null stream raises IOException,
	 * which the generic catch in doRequest turns into a null response.
	 */
	private static byte[] readAll(InputStream stream) throws IOException {
		byte[] buf = new byte[128];
		if (stream == null) {
			throw new IOException();
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream(8192);
			int count;
			while ((count = stream.read(buf)) != -1) {
				out.write(buf, 0, count);
			}

			return out.toByteArray();
		}
	}

	/**
	 * Returns only the host part, or null when the URL has none; URI.create throws
	 * IllegalArgumentException on invalid syntax.
	 */
	public static String extractHost(String urlStr) {
		URI uri = URI.create(urlStr);
		return uri.getHost();
	}

}
