/*
 * Checks the path from a link opened with the app to the main screen's search. It then checks the
 * "What to do?" choices on the first result: starting an installed IP info app, offering the store
 * when none fits, and the pro-only notice in the free version. Installed apps are faked through
 * Robolectric's package manager.
 */
package com.bravotro.android.phishingdetectiveads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.bravotro.android.phishingdetectivelib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** A link opened with the app, and what to do with a result. */
public class ResultTest extends AppScreen {
	private static final String IPINFO_PRO = "com.bravotro.android.ipinfodetectivepro";

	/**
	 * The capture screen must finish itself. The intent it started, which carries the link's host,
	 * then opens the main screen and waits for its results.
	 */
	private static PhishingDetectiveAds openLink(String link) throws Exception {
		CaptureUriAds capture = Robolectric.buildActivity(CaptureUriAds.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
		assertTrue(capture.isFinishing());
		return start(shadowOf(capture).getNextStartedActivity());
	}

	/** Taps the first result and picks the item of "What to do?"; returns the dialog that follows. */
	private static AlertDialog whatToDo(PhishingDetectiveAds activity, int item) {
		clickRow(activity, 0);
		assertEquals("What to do?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Idling lets the choice's handler run, so the dialog it opens is the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String nextStartedLink(PhishingDetectiveAds activity) {
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	/**
	 * Registers the package with a version code and a launcher activity, so a launcher lookup for
	 * that package finds it.
	 */
	private static void install(PhishingDetectiveAds activity, String packageName, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		packages.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void linkOpenedWithTheAppSearchesItsHost() throws Exception {
		PhishingDetectiveAds activity = openLink("http://login.bank.example/x");
		assertEquals("login.bank.example", text(activity, R.id.editTextSearchStr));
		assertEquals("Target:All matching 'login.bank.example'", text(activity, R.id.textViewTarget));
		assertEquals(3, rows(activity).size());
		// The server matches the host as a substring of each URL, so only rows containing
		// login.bank.example are listed.
		assertTrue(rows(activity).get(2).startsWith("3. Example Bank | http://login.bank.example/session3/"));
	}

	@Test
	public void lookupStartsTheInstalledIpInfoAppOrOffersTheStore() throws Exception {
		PhishingDetectiveAds activity = openLink("http://login.bank.example/x");
		AlertDialog install = whatToDo(activity, 0);
		// Nothing is installed yet, so the first choice offers the store; its first item leads to
		// the pro app's page.
		assertEquals("IP info detective required. Please install one:", shadowOf(install).getTitle());
		shadowOf(install).clickOnItem(0);
		assertEquals("market://details?id=" + IPINFO_PRO, nextStartedLink(activity));

		install(activity, "com.bravotro.android.ipinfodetective", 26);
		whatToDo(activity, 0);
		assertEquals("com.bravotro.android.ipinfodetective",
				shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

		// Pro version 25 is refused as too old even though the other app at 26 is installed, so
		// the pro app is checked first.
		install(activity, IPINFO_PRO, 25);
		AlertDialog update = whatToDo(activity, 0);
		assertTrue(shadowOf(update).getMessage().toString().contains("too old"));

		// Reinstalling at 26 replaces version 25. The pro app is then started with the first
		// result's URL as PHISH_URL.
		install(activity, IPINFO_PRO, 26);
		whatToDo(activity, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(IPINFO_PRO, started.getComponent().getPackageName());
		assertEquals("http://login.bank.example/session1/verify.php", started.getStringExtra("PHISH_URL"));
	}

	@Test
	public void visitDetailsInTheFreeVersionShowsTheProNotice() throws Exception {
		PhishingDetectiveAds activity = openLink("http://login.bank.example/x");
		AlertDialog notice = whatToDo(activity, 1);
		assertEquals("This feature is available only in pro version.", shadowOf(notice).getMessage().toString());
		click(notice, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.bravotro.android.phishingdetectivepro", nextStartedLink(activity));
	}
}
