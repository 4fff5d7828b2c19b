package com.hh.frame.json;

import org.json.JSONObject;

/**
 * Stand-in for the maker's json module: a JSON object kept in an org.json JSONObject.
 */
public class JsonObject {
	private final JSONObject o;

	public JsonObject() {
		this(new JSONObject());
	}

	JsonObject(JSONObject o) {
		this.o = o;
	}

	public JsonObject asObject() {
		return this;
	}

	public JsonObject set(String name, String value) {
		o.put(name, value);
		return this;
	}

	public JsonObject set(String name, int value) {
		o.put(name, value);
		return this;
	}

	public String getString(String name) {
		return o.optString(name, null);
	}

	public int getInt(String name) {
		return o.getInt(name);
	}

	public boolean contains(String name) {
		return o.has(name);
	}

	public String toPrettyString() {
		return o.toString(2);
	}
}
