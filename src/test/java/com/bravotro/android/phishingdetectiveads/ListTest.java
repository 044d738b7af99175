/*
 * Drives the main screen against the local data server. It covers the opening list of targets with
 * their counts, paging on scroll, an opened target's phishings, searches in all targets and in
 * one, and the home icon. Each expected number follows from the server's rows plus any rows the
 * test adds.
 */
package com.bravotro.android.phishingdetectiveads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bravotro.android.phishingdetectivelib.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The targets list, an opened target with its paging, search and the home icon. */
public class ListTest extends AppScreen {

	@Test
	public void targetsListShowsEachTargetWithItsCount() throws Exception {
		PhishingDetectiveAds activity = start(new Intent());
		assertEquals("Found 3 targets", text(activity, R.id.textViewFoundNr));
		assertEquals("All phishing targets", text(activity, R.id.textViewTarget));
		assertEquals(Arrays.asList("Example Bank | Active Phishing: 52", "Example Mail | Active Phishing: 5",
				"Example Pay | Active Phishing: 3"), rows(activity));
	}

	@Test
	public void scrollingTheTargetsListAddsOnlyTheNextTargets() throws Exception {
		// Each added row has its own target, so each adds one target with a count of one.
		for (int i = 1; i <= 200; i++) {
			server.rows.add(new String[] { "http://site" + i + ".example/", "", "", "", "Target " + i });
		}
		PhishingDetectiveAds activity = start(new Intent());
		// Only 150 of the 203 targets show before scrolling.
		assertEquals(150, rows(activity).size());
		scrollToEnd(activity);
		assertEquals(203, rows(activity).size());
		// The server sorts targets by count, highest first, and the stable sort keeps equal counts
		// in insertion order. That gives Example Bank 52, Example Mail 5, Example Pay 3, then
		// Target 1 to Target 200, so index 202 is Target 200.
		assertEquals("Target 200 | Active Phishing: 1", rows(activity).get(202));
	}

	@Test
	public void openTargetListsItsPhishingsAndFetchesMoreNearTheEnd() throws Exception {
		PhishingDetectiveAds activity = start(new Intent());
		clickRow(activity, 0);
		await(activity);
		assertEquals("Target: Example Bank", text(activity, R.id.textViewTarget));
		assertEquals("Found 52 active and verified phishings", text(activity, R.id.textViewFoundNr));
		// Only the first 50 of the 52 phishings load; scrolling to the end fetches the last 2.
		assertEquals(50, rows(activity).size());
		assertEquals("1. Example Bank | http://login.bank.example/session1/verify.php"
				+ " | Added on: 01 May 2024, 10:20 | Verified on: 01 May 2024, 11:05", rows(activity).get(0));

		scrollToEnd(activity);
		assertEquals(52, rows(activity).size());
		assertEquals("52. Example Bank | http://secure-bank49.example/account/update"
				+ " | Added on: 16 May 2024, 07:20 | Verified on: 16 May 2024, 08:05", rows(activity).get(51));
	}

	@Test
	public void searchInAllTargetsAndInTheOpenOne() throws Exception {
		PhishingDetectiveAds activity = start(new Intent());
		// An empty string gives a toast instead of a search.
		search(activity, "");
		assertEquals("Search string is empty!", ShadowToast.getTextOfLatestToast());

		search(activity, "login");
		assertEquals("Target:All matching 'login'", text(activity, R.id.textViewTarget));
		assertEquals("Found 8 active and verified phishings", text(activity, R.id.textViewFoundNr));

		search(activity, "nowhere");
		// When nothing matches, the server answers "0" instead of JSON, and the screen shows this
		// dialog.
		assertEquals("Nothing found for 'nowhere' in target all while searching the database.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		activity.findViewById(R.id.imageHome).performClick();
		await(activity);
		clickRow(activity, 0);
		await(activity);
		// Now the search is scoped to the opened target, so only Example Bank's login URLs remain.
		search(activity, "login");
		assertEquals("Target: Example Bank matching 'login'", text(activity, R.id.textViewTarget));
		assertEquals(3, rows(activity).size());
	}

	@Test
	public void homeImageBringsBackAllTargets() throws Exception {
		PhishingDetectiveAds activity = start(new Intent());
		search(activity, "mail");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageHome).getVisibility());
		activity.findViewById(R.id.imageHome).performClick();
		await(activity);
		assertEquals("Found 3 targets", text(activity, R.id.textViewFoundNr));
		assertEquals(3, rows(activity).size());
		assertEquals(View.GONE, activity.findViewById(R.id.imageHome).getVisibility());
	}
}
