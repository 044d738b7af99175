package com.bravotro.android.phishingdetectiveads;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.bravotro.android.phishingdetectivelib.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command, not a test: opens the app from its launcher, or with -Dlink=URL as a
 * link opened with it, against the data server stand-in, and prints what the main screen shows.
 */
public class Start extends AppScreen {

	/**
	 * Marked as a test so it runs under Robolectric with the server set up by AppScreen.
	 */
	@Test
	public void run() throws Exception {
		// Without -Dlink the app starts as from the launcher.
		String link = System.getProperty("link", "");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (!link.isEmpty()) {
			// The link goes through CaptureUriAds, so the main screen gets the hostUrl extra.
			CaptureUriAds capture = Robolectric.buildActivity(CaptureUriAds.class,
					new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
			intent = shadowOf(capture).getNextStartedActivity();
		}
		PhishingDetectiveAds activity = start(intent);
		System.out.println(text(activity, R.id.textViewFoundNr));
		System.out.println(text(activity, R.id.textViewTarget));
		for (String row : rows(activity)) {
			System.out.println(row);
		}
	}
}
