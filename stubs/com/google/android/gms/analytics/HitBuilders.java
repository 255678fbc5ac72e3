package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services analytics' HitBuilders: each builder gathers a hit's fields in
 * a map.
 */
public class HitBuilders {

	/** The fields of an event hit. */
	public static class EventBuilder {

		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			hit.put("value", Long.toString(value));
			return this;
		}

		public EventBuilder setCustomDimension(int index, String dimension) {
			hit.put("cd" + index, dimension);
			return this;
		}

		/**
		 * Returns the builder's live map, so later setters change built hits; Play services
		 * returns a copy.
		 */
		public Map<String, String> build() {
			return hit;
		}
	}

	/** The fields of a screen hit. */
	public static class ScreenViewBuilder {

		private final Map<String, String> hit = new HashMap<String, String>();

		public ScreenViewBuilder setCustomDimension(int index, String dimension) {
			hit.put("cd" + index, dimension);
			return this;
		}

		public Map<String, String> build() {
			return hit;
		}
	}
}
