/*
 * Launcher screen of the free version. It builds on the shared main screen, and it loads the ad
 * banner and records page views only when the matching switches in Constants are on.
 */
package com.bravotro.android.phishingdetectiveads;

import android.os.Bundle;

import ads.AdBanner;
import analytics.Tracker;

import com.bravotro.android.phishingdetectivelib.PhishDetective;
import com.bravotro.android.phishingdetectivelib.R;
import com.bravotro.utils.Constants;

/**
 * The launcher activity of the free, ad-supported version.
 */
public class PhishingDetectiveAds extends PhishDetective {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This runs before super.onCreate, so the shared screen's own setup already sees its
		// effect.
		CaptureUriAds.initConstants(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void requestAd() {
		if (Constants.enableAdd)
			((AdBanner) findViewById(R.id.adBanner)).loadAd();
	}

	@Override
	public void pageView(String string) {
		if (Constants.enableGoogleAnalytics)
			Tracker.trackPageView(string);
	}
}
