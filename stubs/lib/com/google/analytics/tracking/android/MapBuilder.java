/*
 * Stand-in for Google Analytics v3's hit builder: builds the hit's fields as a map.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private Map<String, String> map = new HashMap<String, String>();

	/**
	 * Private here, unlike the library's public set(key, value) for adding fields.
	 */
	private MapBuilder put(String key, String value) {
		map.put(key, value);
		return this;
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().put("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().put("&t", "event").put("&ec", category).put("&ea", action).put("&el", label)
				.put("&ev", value == null ? null : value.toString());
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
