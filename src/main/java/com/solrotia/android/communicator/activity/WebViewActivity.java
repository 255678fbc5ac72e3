/*
 * Shows the bundled container.html page in a WebView and, after each page load, runs a list of
 * scripts supplied in the launching intent. onCreate reads the title, scripts, scroll-bar flags
 * and screen name from extras whose keys are string resources. It then sets up the WebView with
 * JavaScript on and loads the page last. The WebViewClient injects the scripts, reading entries
 * under js/ from assets through readAsset. onResume logs the screen name to analytics.
 */
package com.solrotia.android.communicator.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solrotia.android.communicator.IdResources;
import com.solrotia.android.communicator.LayoutIds;
import com.solrotia.android.communicator.ResourceIds;
import com.solrotia.android.communicator.util.AnalyticsHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebViewActivity extends Activity implements View.OnClickListener {

	WebView webView;
	private String screenName;
	
	Resources resources;

	/**
	 * Reads a UTF-8 asset into one string, joining its lines with no separators, and returns an
	 * empty string on any error.
	 */
	final String readAsset(String assetName) {
		
		try {
			InputStream input = getAssets().open(assetName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			
			String line = null;
			StringBuilder builder = new StringBuilder();
			
			while ((line = reader.readLine()) != null) {
			    builder.append(line);
			}

			reader.close();				
			
			return builder.toString();				
		} 
		catch (Exception ex) {
			// A script that fails to load is skipped.
			return "";
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.screen_webview);
		
		resources = this.getResources();
		
		Bundle extras = getIntent().getExtras();

		String title = extras.getString(resources.getString(ResourceIds._EXTRA_WV_TITLE));
		final String[] scripts = extras.getStringArray(resources.getString(ResourceIds._EXTRA_WV_SCRIPTS));
		// getBoolean returns false for a missing key, so the scroll bars are off unless the intent
		// asks for them.
		Boolean hScroll = extras.getBoolean(resources.getString(ResourceIds._EXTRA_WV_HORIZ_SCROLL));
		Boolean vScroll = extras.getBoolean(resources.getString(ResourceIds._EXTRA_WV_VERT_SCROLL));
		
		this.screenName = extras.getString(resources.getString(ResourceIds._EXTRA_WV_SCREEN_NAME));

		if (title != null) {
			((TextView)findViewById(IdResources.wv_title)).setText(title);
		}

		webView = (WebView)findViewById(IdResources.wv_container);

		webView.setVerticalScrollBarEnabled(vScroll);
		webView.setHorizontalScrollBarEnabled(hScroll);
		
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient());
		
		webView.setWebViewClient(new WebViewClient(){
		    @Override
		    public final void onPageFinished(WebView view, String url){
				// Runs on every finished page load, so the scripts are injected again each time,
				// in array order. Entries that do not start with js/ are run as inline code.
				for (String scriptTag : scripts) {
					if (webView != null) {
						
						// if the tag begins with js/ then it's assumed to be a file
						
						String finalScriptTag = scriptTag.startsWith("js/") ? readAsset(scriptTag) : scriptTag;
						
						webView.loadUrl("javascript: " + finalScriptTag);	
					}
				}
		    }});
		
		// Loaded after the clients are set, so the first onPageFinished injects the scripts.
		webView.loadUrl("file:///android_asset/container.html");
		
	}

	@Override    
	protected void onResume() {
		super.onResume();
		
		if (this.screenName != null) {
			AnalyticsHelper.logScreen(this.screenName);
		}
	}	
	
	@Override
	public void onClick(View v) {
	}
}
