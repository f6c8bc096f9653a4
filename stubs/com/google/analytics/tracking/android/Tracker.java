package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics v3's tracker: it keeps the values set on it. */
public class Tracker {
	private final Map<String, String> values = new HashMap<String, String>();

	public void set(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}
}
