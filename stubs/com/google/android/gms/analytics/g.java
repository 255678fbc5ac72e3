package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services analytics' HitBuilders.EventBuilder (shipped as the short name
 * `g`): it gathers the event's fields in a map.
 */
public class g {

	private final Map<String, String> hit = new HashMap<String, String>();

	/** setCategory */
	public g a(String category) {
		hit.put("category", category);
		return this;
	}

	/** setAction */
	public g b(String action) {
		hit.put("action", action);
		return this;
	}

	/** setLabel */
	public g c(String label) {
		hit.put("label", label);
		return this;
	}

	/** setValue */
	public g a(long value) {
		hit.put("value", Long.toString(value));
		return this;
	}

	/** setCustomDimension */
	public g a(int index, String dimension) {
		hit.put("cd" + index, dimension);
		return this;
	}

	/** build */
	public Map<String, String> a() {
		return hit;
	}
}
