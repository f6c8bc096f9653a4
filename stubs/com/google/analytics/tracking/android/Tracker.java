package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Google Analytics v3's tracker: it keeps the values set on it and the hits sent. */
public class Tracker {
	private final Map<String, String> values = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void set(String key, String value) {
		values.put(key, value);
	}

	/** A hit is the values set on the tracker with the hit's own parameters over them. */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(values);
		hit.putAll(params);
		hits.add(hit);
	}

	/**
	 * getHits is not part of the library's Tracker; it exposes every hit sent.
	 */
	public List<Map<String, String>> getHits() {
		return hits;
	}
}
