package com.solrotia.android.communicator.activity;

import android.content.DialogInterface;

/**
 * Confirm button: opens the donation page at once if the event is loaded, otherwise marks the
 * redirect as pending.
 */
final class GiveNowActivity$1$1 implements DialogInterface.OnClickListener {
	final GiveNowActivity$1 outer;

	GiveNowActivity$1$1(final GiveNowActivity$1 outer2) {
		outer = outer2;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int id) {
		if ( outer.activity.event != null ) {
			outer.activity.openDonationPage();
		}
		else {
			// event not loaded yet; redirect once it is
			outer.activity.redirectPending = true;
		}
	}
}
