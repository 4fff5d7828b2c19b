package com.hh.frame.json;

import org.json.JSONObject;

/**
 * Stand-in for the maker's json module, handing on to org.json.
 */
public class Json {
	public static JsonObject parse(String json) {
		return new JsonObject(new JSONObject(json));
	}
}
