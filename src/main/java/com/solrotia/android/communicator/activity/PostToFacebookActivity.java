/*
 * Posts a link to a Facebook feed through the SDK's feed dialog. onCreate reads the link URL,
 * description, title and image URL from the intent extras, finishing at once if there are no
 * extras. It then either attaches statusCallback to an open active session or opens a new session
 * with that callback. When the callback sees an opened session, it builds the feed dialog from the
 * four values. onComplete dismisses the dialog, shows a toast if a post id came back, and
 * finishes. onActivityResult forwards login results to the active session, which drives
 * statusCallback during login.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.util.AnalyticsHelper;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;

public class PostToFacebookActivity extends Activity implements OnCompleteListener {
    String linkUrl;
    String linkDescription;
    String linkTitle;
    String imageUrl;

    Resources resources;

    WebDialog feedDialog;

    /**
     * The callback removes itself before acting, so later state changes do not build a second
     * dialog. On an error it clears the token and ends the screen. On a closed session it clears
     * the token and opens a fresh session with itself as the callback.
     */
    Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public final void call(Session session, SessionState state, Exception exception) {
            if (exception != null) {
                session.removeCallback(statusCallback);
                session.closeAndClearTokenInformation();
                PostToFacebookActivity.this.finish();
            } else if (session.isOpened()) {
                session.removeCallback(statusCallback);
                Bundle feedParams = new Bundle();
                feedParams.putString("link", linkUrl);
                feedParams.putString("description", linkDescription);
                feedParams.putString("picture", imageUrl);
                feedParams.putString("name", linkTitle);
                feedParams.putString("caption", " ");
                // The actions value is JSON-like text in single quotes, naming one "Donate" action
                // that points at the same link.
                feedParams.putString("actions", "{'name':'Donate','link':'" + linkUrl + "'}");

                feedDialog = new WebDialog.FeedDialogBuilder(PostToFacebookActivity.this, Session.getActiveSession(), feedParams)
                        .build();
                feedDialog.setOnCompleteListener(PostToFacebookActivity.this);
                feedDialog.show();
            } else if (session.isClosed()) {
                session.closeAndClearTokenInformation();
                Session.openActiveSession(PostToFacebookActivity.this, true, statusCallback);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        if (session != null)
            session.onActivityResult(PostToFacebookActivity.this, requestCode, resultCode, data);
    }

    @Override
    public void onComplete(Bundle values, FacebookException error) {
        // Runs whenever the dialog ends, and the screen finishes in every case; only a returned
        // post_id counts as a successful post.
        feedDialog.dismiss();
        String postId = values != null ? values.getString("post_id") : null;
        if (postId != null) {
            Toast.makeText(this, "Message Posted!", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.logScreen("facebook");

        resources = getResources();

        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            linkUrl = extras.getString(resources.getString(ResourceIds._EXTRA_FB_LINK_URL));
            linkDescription = extras.getString(resources.getString(ResourceIds._EXTRA_FB_LINK_DESC));
            linkTitle = extras.getString(resources.getString(ResourceIds._EXTRA_FB_LINK_TITLE));
            imageUrl = extras.getString(resources.getString(ResourceIds._EXTRA_FB_IMAGE_URL));
        } else {
            // nothing to post without the link extras
            finish();
            return;
        }

        Session session = Session.getActiveSession();
        if (session != null) {
            if (session.isOpened()) {
                // The callback is added before refreshPermissions, so any state change the refresh
                // causes reaches it.
                session.addCallback(statusCallback);
                session.refreshPermissions();
            } else {
                // Clearing the token of a closed or failed-login session first means that
                // openActiveSession, with login UI allowed, starts a new login.
                if (session.isClosed() || (session.getState() == SessionState.CLOSED_LOGIN_FAILED)) session.closeAndClearTokenInformation();
                Session.openActiveSession(this, true, statusCallback);
            }
        } else {
            Session.openActiveSession(this, true, statusCallback);
        }
    }
}
