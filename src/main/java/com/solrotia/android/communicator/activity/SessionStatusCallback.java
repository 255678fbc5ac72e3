/*
 * Finishes the save once a Facebook session is usable. An open session with publish_actions gets
 * its token stored on the event and then runs CopilotSaveTask. An open session without it asks for
 * that permission, and a closed session starts a new login. Each of these steps comes back through
 * this same callback.
 */
package com.solrotia.android.communicator.activity;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;

final class SessionStatusCallback implements StatusCallback {
	private final CopilotConfigActivity activityHolder;

	SessionStatusCallback(CopilotConfigActivity activity) {
		activityHolder = activity;
	}

	@Override
	public final void call(Session session, SessionState state,
			Exception exception) {
		// On any error, the callback is detached and the token cleared, so no save runs until the
		// user presses Save again.
		if (exception != null) {
			session.removeCallback(activityHolder.sessionCallback);
			session.closeAndClearTokenInformation();

		} else {

			if (session.isOpened()) {

				if (session.isPermissionGranted("publish_actions")) {
					
					// The callback is removed before saving, so later session changes cannot start
					// a second save.
					session.removeCallback(activityHolder.sessionCallback);
					activityHolder.event.copilotToken = session.getAccessToken();
					activityHolder.event.copilotActive = true;
					new CopilotSaveTask(activityHolder).execute();
					
				} else { 

					// The permission request is made from the activity, whose onActivityResult
					// passes the result back to the session and so to this callback.
					Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
							activityHolder, "publish_actions");
					// just ask for post permissions
					newPermissionsRequest
							.setDefaultAudience(SessionDefaultAudience.EVERYONE);
					session.requestNewPublishPermissions(newPermissionsRequest);
				}

			} else if (session.isClosed()) {

				// The token is cleared before reopening, so the login UI starts a new session that
				// reports back here.
				session.closeAndClearTokenInformation();

				Session.openActiveSession(activityHolder, true,
						activityHolder.sessionCallback);

			}

		}

	}
}
