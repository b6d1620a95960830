package vdcs.util.code;

import org.json.JSONObject;

/**
 * One JSON object. Keys are plain and may contain dots ("store.name"); an absent key reads as "".
 */
public class utilJSONObject {

	protected JSONObject json;

	public utilJSONObject(JSONObject json) {
		this.json = json == null ? new JSONObject() : json;
	}

	public String getString(String key) {
		Object value = json.opt(key);
		return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
	}
}
