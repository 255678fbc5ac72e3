package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Play services analytics' GoogleAnalytics (shipped as the short name `c`).
 * Nothing is sent: it hands out trackers that drop their hits.
 */
public class c {

	private static c instance;

	/** getInstance */
	public static c a(Context context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	/** Starts automatic reporting; nothing to start here. */
	public void f() {
	}

	/** setDryRun */
	public void a(boolean dryRun) {
	}

	/** getLogger */
	public Logger d() {
		return new Logger();
	}

	/** newTracker */
	public l a(String trackingId) {
		return new l();
	}

	/** The analytics logger. */
	public static class Logger {
		/** setLogLevel */
		public void a(int level) {
		}
	}
}
