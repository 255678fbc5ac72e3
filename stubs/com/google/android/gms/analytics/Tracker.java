package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for Google Play services analytics' Tracker. Hits are dropped.
 */
public class Tracker {

	/**
	 * Unlike Play services, installs no crash handler.
	 */
	public void enableExceptionReporting() {
	}

	public void enableAutoActivityTracking() {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
