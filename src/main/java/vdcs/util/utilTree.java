package vdcs.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Ordered key/value tree. Adding a key again replaces its value in place.
 */
public class utilTree {

	protected Map<String, Object> map = new LinkedHashMap<String, Object>();

	/** The flag is the callers' (ordered); the tree always keeps insertion order. */
	public utilTree(boolean ordered) {
	}

	public void add(String key, Object value) {
		map.put(key, value);
	}

	public void remove(String key) {
		map.remove(key);
	}

	public String getItem(String key) {
		Object value = map.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	public Set<String> keys() {
		return map.keySet();
	}

	public int size() {
		return map.size();
	}
}
