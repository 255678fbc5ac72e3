package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

/**
 * Stand-in for the Facebook Android SDK 3.x WebDialog. The feed dialog shows the post's fields as
 * text with Share and Cancel buttons; Share completes with a post_id, Cancel with an error.
 */
public class WebDialog extends Dialog {
    private final Bundle parameters;
    private OnCompleteListener onCompleteListener;

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    WebDialog(Context context, Bundle parameters) {
        super(context);
        this.parameters = parameters;
        setTitle("Facebook");
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText(parameters.getString("name") + "\n" + parameters.getString("description") + "\n"
                + parameters.getString("link") + "\n" + parameters.getString("picture"));
        content.addView(text);
        Button shareButton = new Button(context);
        shareButton.setText("Share");
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                share();
            }
        });
        content.addView(shareButton);
        Button cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancel();
            }
        });
        content.addView(cancelButton);
        setContentView(content);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // Cancel reports a plain FacebookException rather than the SDK's
                // FacebookOperationCanceledException, so instanceof checks for cancellation fail
                // here.
                if (onCompleteListener != null) onCompleteListener.onComplete(null, new FacebookException("User canceled"));
            }
        });
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    /** Share: completes as a posted feed story. */
    public void share() {
        Bundle values = new Bundle();
        values.putString("post_id", "stand-in-post");
        // The dialog stays shown after Share, while the SDK's dialog dismisses itself on
        // completion.
        if (onCompleteListener != null) onCompleteListener.onComplete(values, null);
    }

    public static class FeedDialogBuilder {
        private final Context context;
        private final Bundle parameters;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            // The session is ignored here; the SDK's builder uses it for the access token.
            this.context = context;
            this.parameters = parameters;
        }

        public WebDialog build() {
            return new WebDialog(context, parameters);
        }
    }
}
