package com.janrain.android.engage.types;

import java.util.HashMap;

/**
 * Stand-in for the Janrain Engage library's JRDictionary: a map of strings and nested dictionaries.
 */
public class JRDictionary extends HashMap<String, Object> {

	public JRDictionary getAsDictionary(String key) {
		return (JRDictionary) get(key);
	}

	public String getAsString(String key) {
		return (String) get(key);
	}
}
