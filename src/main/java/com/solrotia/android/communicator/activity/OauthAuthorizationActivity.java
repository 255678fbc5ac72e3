/*
 * Loads the OAuth authorization URL from Skin in a web view and checks each navigation that
 * reaches shouldOverrideUrlLoading. A URL starting with the configured redirect URI is not loaded;
 * its code query parameter is read instead. The activity then finishes with RESULT_OK and the code
 * under a resource-defined key, or with RESULT_CANCELED if the code is missing or empty. All other
 * URLs go through default WebViewClient handling.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.util.Skin;

/**
 * Shows the OAuth authorization page in a web view and returns the received code.
 *
 */
public class OauthAuthorizationActivity extends Activity {
	private WebView webView;
	String authCodeKey;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        authCodeKey = this.getResources().getString(ResourceIds._EXTRA_OAUTH_AUTH_CODE);
        
        setContentView(LayoutIds.screen_oauthauthorization);
        
        webView = (WebView)findViewById(IdResources.oaa_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                boolean result = false;
                // This is a prefix match: the redirect URI followed by ?code=abc returns abc,
                // while a redirect that has only an error parameter has no code and cancels.
                if (url.startsWith(Skin.getOauthRedirectUri())) {
                    // Return code.
                    result = true;
                    final String code = Uri.parse(url).getQueryParameter("code");
                    if (!TextUtils.isEmpty(code)) {
                        final Intent intent = new Intent();
                        intent.putExtra(authCodeKey, code);
                        setResult(RESULT_OK, intent);
                    } else {
                        setResult(RESULT_CANCELED);
                    }
                    finish();
                } else {
                    // The default returns false, so the web view loads the page itself.
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
        webView.loadUrl(Skin.getOauthAuthUrl());
    }

}
