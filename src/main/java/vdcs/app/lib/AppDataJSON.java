/*
 * Loads a response string into the inherited fields of AppDataI (content, obj, objData) and into
 * its own head and tables, then answers lookups from them. Head fields come from head, plain
 * fields and vars from data, and tables come back as utilJSONArray or utilTable wrappers. The
 * numeric getters convert the text of a data field.
 */
package vdcs.app.lib;

import org.json.JSONException;
import org.json.JSONObject;

import vdcs.app.AppDataI;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilCommon;
import vdcs.util.utilTable;

/**
 * Parses the API's answer: {"head":{"code","status","message"},"data":{...},"tables":{"list":[...]}}.
 * Head code "1" is success. Absent fields read as "", absent tables as null.
 */
public class AppDataJSON extends AppDataI {

	protected utilJSONObject head;

	protected JSONObject tables;

	@Override
	public void loader(String data) {
		// The raw text is kept even when it cannot be parsed.
		content = data;
		JSONObject root;
		try {
			root = new JSONObject(data);
		} catch (JSONException e) {
			// A body that is not JSON becomes an empty object, so every later lookup sees absent
			// fields and isSucceed() returns false.
			root = new JSONObject();
		}
		obj = new utilJSONObject(root);
		// optJSONObject returns null when head or data is missing or is not an object; the wrapper
		// then reads its fields as "".
		head = new utilJSONObject(root.optJSONObject("head"));
		objData = new utilJSONObject(root.optJSONObject("data"));
		tables = root.optJSONObject("tables");
	}

	@Override
	public boolean isSucceed() {
		// Only a head code equal to the text "1" counts as success; "" or "0" fails.
		return getHead("code").equals("1");
	}

	@Override
	public String getHead(String field) {
		return head.getString(field);
	}

	@Override
	public String get(Object field) {
		return objData.getString(String.valueOf(field));
	}

	@Override
	public String getString(Object field) {
		return get(field);
	}

	@Override
	public double getDouble(Object field) {
		return utilCommon.toNum(get(field));
	}

	@Override
	public long getInt(Object field) {
		// The cast drops any fraction, so a value of 3.9 gives 3.
		return (long) utilCommon.toNum(get(field));
	}

	@Override
	public String getVar(String function) {
		return get(function);
	}

	@Override
	public double getVarNum(String function) {
		return getDouble(function);
	}

	@Override
	public long getVarInt(String function) {
		return getInt(function);
	}

	@Override
	public Object queryTable(String table) {
		// Returns null when there are no tables or when the named entry is not an array.
		if (tables == null || tables.optJSONArray(table) == null) return null;
		return new utilJSONArray(tables.optJSONArray(table));
	}

	@Override
	public Object queryTableList() {
		return queryTable("list");
	}

	@Override
	public utilTable getTable(String table) {
		// A missing table reaches utilTable as null.
		return new utilTable((utilJSONArray) queryTable(table));
	}

	@Override
	public utilTable getTableList() {
		return getTable("list");
	}
}
