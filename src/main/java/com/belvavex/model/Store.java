package com.belvavex.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store as the CLP server sends it: {"id":…, "weight":…}. A store without a weight has weight 0.
 */
public class Store {
	private int id;
	public double weight;

	public Store(JSONObject json) throws JSONException {
		id = json.getInt("id");
		weight = json.optDouble("weight", 0);
	}

	public int getId() {
		return id;
	}
}
