/*
 * Runs the program's start under Robolectric against StandInServer: builds the launcher, takes the
 * Intent it started, and builds that screen from it. The main looper is then drained so work the
 * screen posted has run before printing. The output is the screen's class name and title, then
 * every visible text view in depth-first order labelled field, button or text. Nothing is
 * asserted; the output is for reading.
 */
package com.solrotia.android.communicator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.solrotia.android.communicator.activity.LauncherActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import stubs.server.StandInServer;

/** The README's start: does what a launcher does and prints the screen the program hands on to. */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		// The class is loaded from the Intent's component, so whichever screen the launcher
		// chooses gets built, with the Intent passed along so its extras reach the screen.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle() + "\"");
		print(screen.getWindow().getDecorView());
	}

	/**
	 * Returning on a view that is not VISIBLE also skips its whole subtree. EditText is tested
	 * before clickable because both are TextViews. An empty text falls back to the hint, and
	 * String.valueOf prints "null" when there is no hint.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
			String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
			System.out.println("  " + kind + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
