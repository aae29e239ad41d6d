package unnamed;

import java.util.ArrayList;

public final class HttpRequest{
	public enum HttpMethod{
		GET,
		POST,
		HEAD
	}
	
    String url;

    HttpMethod method = HttpMethod.GET;

    byte[] body;

    ArrayList<Pair<String, String>> headers;

    String contentType;
    /**
     * The body is copied, so later changes to data do not affect the request. Any body turns GET
     * into POST, while HEAD is kept.
     */
    private HttpRequest(String url, byte[] data,HttpMethod method , String contentType) {
        this.url = url;
        this.method = method;

        if (data != null) {
            this.body = new byte[data.length];
            System.arraycopy(data, 0, body, 0, body.length);

            if (this.method == HttpMethod.GET) {
                this.method = HttpMethod.POST;
            }
        }

        this.contentType = contentType;
    }

    /**
     * Returns null for a null url or a POST without data. A POST without a content type, or a GET
     * with data that becomes one, gets form-urlencoded.
     */
    public static HttpRequest create(String url,HttpMethod method, byte[] data, String contentType) {
        HttpRequest request = null;

        // not valid: 1) url null; 2) POST method with null data
        if (url != null && (method != HttpMethod.POST||data != null)) {
            if (contentType == null && (method==HttpMethod.POST || method==HttpMethod.GET && data != null)) {
                contentType = "application/x-www-form-urlencoded";
            }

            request = new HttpRequest(url, data,method, contentType);
        }

        return request;
    }
}
