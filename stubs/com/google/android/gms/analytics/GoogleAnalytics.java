package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services analytics' GoogleAnalytics. Nothing is sent: it hands out
 * trackers that drop their hits.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	public static GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	/** Starts automatic activity reports; nothing to start here. */
	public void enableAutoActivityReports() {
	}

	public void setDryRun(boolean dryRun) {
	}

	public Logger getLogger() {
		return new Logger();
	}

	/**
	 * Ignores the tracking id, which Play services binds the tracker to.
	 */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}

	/** The analytics logger. */
	public static class Logger {
		public void setLogLevel(int level) {
		}
	}
}
