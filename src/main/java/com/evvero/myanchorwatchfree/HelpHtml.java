/*
 * Displays the bundled HTML help page in a WebView with built-in zoom controls and an ad banner.
 * While the screen exists, it listens for the broadcast action registered in onCreate through a
 * receiver built with this activity, and that receiver is unregistered in onDestroy. The ad view
 * is paused and resumed in step with the activity lifecycle.
 */
package com.evvero.myanchorwatchfree;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HelpHtml extends Activity {
    WebView helpWebView;
    /**
     * Constructed with this activity when the instance is created. It is registered in onCreate
     * and released in onDestroy.
     */
    public BroadcastReceiver terminateReceiver = new ActivityCloseReceiver(this);
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.helphtml);
	    helpWebView = (WebView)findViewById(R.id.html_help_text);
	    helpWebView.loadUrl("file:///android_asset/MyAnchorWatchHelpText.html");
	    helpWebView.getSettings().setBuiltInZoomControls(true);
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)this.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        // Only broadcasts carrying this exact action string reach terminateReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("mawffa_anchor_attention_terminate");
	    registerReceiver(terminateReceiver, filter);
	}

    @Override
    public void onDestroy() {
        // Unregistering a receiver that is not registered throws, so failures here are ignored and
        // cleanup continues.
        try {
            unregisterReceiver(terminateReceiver);
        } catch (Exception e) {
        }
        try {
            AdView adView = (AdView)this.findViewById(R.id.adView);
            adView.destroy();
        } catch (Exception e) {
        }
        super.onDestroy();
    }
    
    @Override
	public void onPause() {
	    super.onPause();
        AdView adView = (AdView)this.findViewById(R.id.adView);
        adView.pause();
	}   

    @Override
    public void onResume() {
        super.onResume();
        AdView adView = (AdView)this.findViewById(R.id.adView);
        adView.resume();
    }
	        
}
