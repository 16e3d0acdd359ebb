/*
 * Holds a token and version pair and converts it to and from JSON. It reads one object from a
 * string or a JSONObject, and it writes a collection as a JSON array of objects with "token" and
 * "version" keys.
 */
package com.torretro.android.core.model;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bookplate {

	private String token;
	private Integer version;

	public Bookplate() {
	}

	public Bookplate(final String token, final Integer version) {
		this.token = token;
		this.version = version;
	}

	/**
	 * Parses the text and hands the result to deserialize. Malformed JSON throws JSONException.
	 */
	public static Bookplate desearialize(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		return deserialize(json);
	}

	public static Bookplate deserialize(JSONObject json) throws JSONException {

		// Both keys are required. The org.json getString and getInt calls throw JSONException when
		// a key is missing.
		String token = json.getString("token");
		Integer version = json.getInt("version");
		return new Bookplate(token, version);

	}

	/**
	 * Keeps the collection's iteration order, and an empty collection gives "[]".
	 */
	public static String serialize(Collection<Bookplate> bookplates) throws JSONException {

		JSONArray toReturn = new JSONArray();

		for (Bookplate bookplate : bookplates) {
			JSONObject json = new JSONObject();
			json.put("token", bookplate.getToken());
			json.put("version", bookplate.getVersion());
			toReturn.put(json);
		}

		return toReturn.toString();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
}
