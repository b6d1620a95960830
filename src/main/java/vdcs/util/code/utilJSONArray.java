/*
 * Wraps an org.json array as a list of utilJSONObject rows built once in the constructor. Later
 * reads and changes act on that list, not on the source array.
 */
package vdcs.util.code;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of JSON objects, e.g. the rows of a response table.
 */
public class utilJSONArray {

	protected List<utilJSONObject> items = new ArrayList<utilJSONObject>();

	public utilJSONArray() {
	}

	/**
	 * A null array gives an empty list, and a non-object element becomes an empty utilJSONObject.
	 */
	public utilJSONArray(JSONArray array) {
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(new utilJSONObject(array.optJSONObject(i)));
		}
	}

	public int size() {
		return items.size();
	}

	public utilJSONObject getJSONObject(int index) {
		return items.get(index);
	}

	public Object get(int index) {
		return items.get(index);
	}

	public void add(utilJSONObject obj) {
		items.add(obj);
	}

	public void remove(int index) {
		items.remove(index);
	}

	public void remove(utilJSONObject obj) {
		items.remove(obj);
	}
}
