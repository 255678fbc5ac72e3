package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil: Play services are always reported
 * available (0, SUCCESS).
 */
public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		// Always false; Play services calls missing, outdated or disabled services recoverable.
		return false;
	}

	/** The error dialog. */
	public static Dialog getErrorDialog(int errorCode, Activity activity) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
	}
}
