/*
 * Wraps android.util.Base64: encoding produces a single line with no line breaks, and decoding
 * turns any failure into null.
 */
package unnamed;

import android.util.Base64;

public class Base64Util {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Returns null when the text is null or not Base64.
	 */
	public static byte[] decode(String text) {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (Exception e) {
			return null;
		}
	}
}
