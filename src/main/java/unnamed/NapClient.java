package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;

/*
 * NAP网络服务接口
 */
public class NapClient {
	private Context context;
	private BaseRequest requestBuilder; // 请求参数
	private String url; // url地址
	private byte[] signature; // 附加在请求数据之后,为空时不附加

	/*
	 * 构造函数
	 * 
	 * @param url url地址,为空时使用默认地址
	 * 
	 * @param requestBuilder 请求参数
	 */
	public NapClient(Context context, ClientConfig config, String url, BaseRequest requestBuilder) {
		this.context = context;
		this.requestBuilder = requestBuilder;
		this.url = url;
		if (this.url == null) {
			this.url = defaultUrl();
		}
	}

	/**
	 * Returns data unchanged when ext is null, otherwise a new array with ext after data; for
	 * example 3 bytes plus 2 bytes give 5.
	 */
	private byte[] appendBytes(byte[] data, byte[] ext) {
		if (ext != null) {
			byte[] merged = new byte[data.length + ext.length];
			System.arraycopy(data, 0, merged, 0, data.length);
			System.arraycopy(ext, 0, merged, data.length, ext.length);
			data = merged;
		}
		return data;
	}

	private static String defaultUrl() {
		return "http://api.example/napcontrol/NAPServlet";
	}

	/**
	 * 执行网络请求
	 **/
	public XmlResponseParser execute() {
		// Any exception, from building the payload, sending or parsing, ends in a null result
		// instead of propagating.
		try {
			String xml = requestBuilder.getPayload();
			byte[] payload = null;
			try {
				payload = xml.getBytes("UTF-8");
				if (null != signature) {
					payload = appendBytes(payload, signature);
				}
			} catch (Exception e) {
				e.printStackTrace();
				payload = null;
			}

			HttpRequest request = HttpRequest.create(url, HttpRequest.HttpMethod.POST, payload, null);
			HttpResponse response = NetHttpClient.requestWithRetry(context, request);
			if (response != null) {
				// Only status 200 with a non-empty body is parsed; every other outcome,
				// including a null response, returns null.
				if (response.getStatusCode() == HttpURLConnection.HTTP_OK && response.getData().length > 0) {
					XmlResponseParser parser = new XmlResponseParser();
					parser.parse(new ByteArrayInputStream(response.getData()));
					// A body that doesn't parse leaves no root and ends in null, as a failure.
					return parser.root != null ? parser : null;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
}
