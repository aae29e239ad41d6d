package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * index defaults to -1 and label to an empty string. data, key and tag start null.
 */
public class CacheHeader {
	byte data[];
	long timestamp;
	String label = "";
	String key;
	String tag;
	int index = -1;
	ArrayList<String> items = new ArrayList<String>(1);
	HashMap<String,List<String>> itemsByGroup = new HashMap<String, List<String>>(6);
	
	public byte[] getData() {
		return data;
	}
	public int getIndex() {
		return index;
	}
	
}
