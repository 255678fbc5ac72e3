package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services analytics' HitBuilders.ScreenViewBuilder (shipped as the short
 * name `f`): it gathers the screen hit's fields in a map.
 */
public class f {

	private final Map<String, String> hit = new HashMap<String, String>();

	/** setCustomDimension */
	public f a(int index, String dimension) {
		hit.put("cd" + index, dimension);
		return this;
	}

	/** build */
	public Map<String, String> a() {
		return hit;
	}
}
