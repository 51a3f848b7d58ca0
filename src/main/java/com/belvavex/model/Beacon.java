package com.belvavex.model;

import org.json.JSONObject;

/**
 * A beacon as the CLP server sends it; the object is kept as it came and sent back as it is
 * (ClpConfig.beaconInRange).
 */
public class Beacon {
	public final JSONObject json;

	public Beacon(JSONObject json) {
		this.json = json;
	}
}
