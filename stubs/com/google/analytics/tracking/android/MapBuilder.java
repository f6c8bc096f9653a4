package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics v3's hit builder: it builds the map of parameters set on it. */
public class MapBuilder {
	/** utm_* query parameters and the keys that campaign data goes under. */
	private static final String[][] CAMPAIGN = {{"utm_source", "&cs"}, {"utm_medium", "&cm"}, {"utm_campaign", "&cn"},
			{"utm_term", "&ck"}, {"utm_content", "&cc"}};
	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public MapBuilder set(String key, String value) {
		map.put(key, value);
		return this;
	}

	public MapBuilder setAll(Map<String, String> params) {
		map.putAll(params);
		return this;
	}

	public MapBuilder setCampaignParamsFromUrl(String url) {
		Uri uri = Uri.parse(url);
		for (String[] param : CAMPAIGN) {
			if (uri.getQueryParameter(param[0]) != null) {
				map.put(param[1], uri.getQueryParameter(param[0]));
			}
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
