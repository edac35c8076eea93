/*
 * Stand-in for Google Analytics v3, which is not served: only the members the app calls.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public interface Tracker {
	void set(String key, String value);

	void send(Map<String, String> params);
}
