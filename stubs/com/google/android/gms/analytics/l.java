package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for Google Play services analytics' Tracker (shipped as the short name `l`). Hits are
 * dropped.
 */
public class l {

	/** Turns on exception reporting. */
	public void a() {
	}

	/** Turns on automatic activity tracking. */
	public void b() {
	}

	/** setScreenName */
	public void a(String screenName) {
	}

	/** send */
	public void a(Map<String, String> hit) {
	}
}
