/*
 * Checks behaviour outside the normal path: no network, a stopped server, the target and search
 * restored on the next start, and the banner and analytics log.
 */
package com.bravotro.android.phishingdetectiveads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.bravotro.android.phishingdetectivelib.R;
import com.bravotro.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** No network, server errors, the state kept across starts, and the ads and analytics. */
public class StateTest extends AppScreen {

	@Test
	public void noNetworkShowsTheDialog() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		// Built directly rather than with start(), so nothing waits on a request.
		PhishingDetectiveAds activity = Robolectric.buildActivity(PhishingDetectiveAds.class).setup().get();
		assertEquals("No Internet Connection! This program needs an active internet connection.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageHome).getVisibility());
	}

	@Test
	public void serverErrorShowsTheToastAndStillLoadsTheBanner() throws Exception {
		// Stopping the server first makes the screen's request fail.
		server.stop();
		PhishingDetectiveAds activity = start(new Intent());
		assertEquals("Error connecting to server. Please try again later.", ShadowToast.getTextOfLatestToast());
		// The banner still reads Ad after the failed request.
		assertEquals("Ad", text(activity, R.id.adBanner));
	}

	@Test
	public void targetAndSearchComeBackOnTheNextStart() throws Exception {
		PhishingDetectiveAds first = start(new Intent());
		clickRow(first, 0);
		await(first);
		search(first, "secure-bank1");

		PhishingDetectiveAds next = start(new Intent());
		assertEquals("Target: Example Bank matching 'secure-bank1'", text(next, R.id.textViewTarget));
		assertEquals("secure-bank1", text(next, R.id.editTextSearchStr));
		// The search matches by substring, so secure-bank1 also finds URLs such as secure-bank12,
		// within Example Bank only.
		assertEquals(11, rows(next).size());
	}

	@Test
	public void bannerLoadsAfterAResultAndPageViewsReachAnalyticsWhenEnabled() throws Exception {
		PhishingDetectiveAds activity = start(new Intent());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adBanner).getVisibility());
		// Page views are logged under the Analytics tag; the first entry is the page view from the
		// start.
		assertEquals("/enteringProgram", ShadowLog.getLogsForTag("Analytics").get(0).msg);

		activity.pageView("/shown");
		// This is a static switch, so the later pageView call here logs nothing.
		Constants.enableGoogleAnalytics = false;
		activity.pageView("/hidden");
		assertEquals(2, ShadowLog.getLogsForTag("Analytics").size());
		assertEquals("/shown", ShadowLog.getLogsForTag("Analytics").get(1).msg);
	}
}
