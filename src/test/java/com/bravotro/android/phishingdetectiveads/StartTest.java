/*
 * Covers what the main screen does around its list: the licence dialog on a fresh install, the
 * options menu's asset texts and store link, and the exit confirmation on the back key.
 */
package com.bravotro.android.phishingdetectiveads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;

import com.bravotro.android.phishingdetectivelib.R;
import com.bravotro.utils.Constants;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

/** The EULA, the options menu and the back key. */
public class StartTest extends AppScreen {

	@Test
	public void eulaIsAskedUntilAcceptedAndRefuseCloses() throws Exception {
		// Clears the flag the base class set, so the dialog appears.
		acceptEula(false);
		PhishingDetectiveAds refused = start(new Intent());
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("License agreement", shadowOf(eula).getTitle());
		assertTrue(shadowOf(eula).getMessage().toString().startsWith("Terms of Service & Privacy Policy"));
		click(eula, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(refused.isFinishing());
		PhishingDetectiveAds cancelled = start(new Intent());
		// Cancelling the dialog, as the back key would, also finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cancelled.isFinishing());

		PhishingDetectiveAds accepted = start(new Intent());
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertFalse(accepted.isFinishing());
		// Reset here so the null below proves the accepted start showed no new dialog.
		ShadowAlertDialog.reset();
		start(new Intent());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void menuItemsShowTheirAssetsAndRemoveAdsOpensTheStore() throws Exception {
		PhishingDetectiveAds activity = start(new Intent());
		int[] items = { R.id.itemChangeLog, R.id.itemAboutThis, R.id.itemDisclaimer, R.id.itemTOS, R.id.itemCredits };
		String[] assets = { "CHANGELOG", "ABOUT", "DISCLAIMER", "EULA", "CREDITS" };
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
			// Each message must equal its asset file exactly, read as UTF-8.
			assertEquals(new String(activity.getAssets().open(assets[i]).readAllBytes(), StandardCharsets.UTF_8),
					message.toString());
			if (items[i] == R.id.itemAboutThis) {
				// About's text is a Spanned that carries exactly one link span.
				assertEquals(1, ((Spanned) message).getSpans(0, message.length(), URLSpan.class).length);
			}
		}

		Menu free = new RoboMenu(activity);
		activity.onCreateOptionsMenu(free);
		assertNotNull(free.findItem(R.id.itemRemoveAds));
		// With the paid version, the menu drops Remove ads but keeps the other items, as Credits
		// shows.
		Constants.version = "playpaid";
		Menu paid = new RoboMenu(activity);
		activity.onCreateOptionsMenu(paid);
		assertNull(paid.findItem(R.id.itemRemoveAds));
		assertNotNull(paid.findItem(R.id.itemCredits));

		// Remove ads opens the pro app's store page.
		shadowOf(activity).clickMenuItem(R.id.itemRemoveAds);
		assertEquals("market://details?id=com.bravotro.android.phishingdetectivepro",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backKeyAsksAndYesCloses() throws Exception {
		PhishingDetectiveAds activity = start(new Intent());
		// Back returns true, meaning the key is consumed and the confirm dialog is shown instead
		// of the screen closing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the program", shadowOf(exit).getTitle());
		assertEquals("Exit?", shadowOf(exit).getMessage());
		click(exit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
