/*
 * Package-private fields carry one response's body, length, status and metadata for code in this
 * package to fill; only the body and the status code have public getters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * statusCode defaults to -1 and label to an empty string. data, contentType and charset start
 * null.
 */
public class HttpResponse {
	byte data[];
	long contentLength;
	String label = "";
	String contentType;
	String charset;
	int statusCode = -1;
	ArrayList<String> items = new ArrayList<String>(1);
	HashMap<String,List<String>> headers = new HashMap<String, List<String>>(6);
	
	public byte[] getData() {
		return data;
	}
	public int getStatusCode() {
		return statusCode;
	}
	
}
