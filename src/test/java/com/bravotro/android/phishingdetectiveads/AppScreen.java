package com.bravotro.android.phishingdetectiveads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravotro.android.phishingdetectivelib.PhishDetective;
import com.bravotro.android.phishingdetectivelib.R;
import com.bravotro.utils.Constants;

import dataserver.DataServer;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app's screens in Robolectric against the data server stand-in on a free port of this
 * machine, and reads what they show. Shared by the tests and the start command.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScreen {
	protected DataServer server;

	@Before
	public void startServer() throws Exception {
		// A fixed zone keeps the formatted dates in assertions the same on every machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Port 0 takes a free port; Constants.host must point at it before any screen starts.
		server = new DataServer(0);
		Constants.host = "127.0.0.1:" + server.port();
		// Every test starts with the EULA accepted so no dialog covers the screen; tests of the
		// dialog call acceptEula(false).
		acceptEula(true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void acceptEula(boolean accepted) {
		// The key must match the one Eula reads.
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(Constants.PREFERENCES_PHISHINGDETECTIVE, Context.MODE_PRIVATE)
				.edit().putBoolean("eulaAccepted", accepted).commit();
	}

	/** Starts the main screen as the launcher does, or with the given intent, and waits for its list. */
	protected static PhishingDetectiveAds start(Intent intent) throws Exception {
		PhishingDetectiveAds activity = Robolectric.buildActivity(PhishingDetectiveAds.class, intent).setup().get();
		await(activity);
		return activity;
	}

	/** Waits for the screen's request and runs its result on the main thread. */
	protected static void await(PhishDetective activity) throws Exception {
		// get blocks until the request ends, or throws after 10 seconds; idling the main looper
		// then runs what is queued there.
		activity.myAsyncGetHTTP.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list's row at the position, as a user does. */
	protected static void clickRow(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.myListTarget);
		// The row view is built afresh for the click, and the position is also passed as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types the text into the search field and presses the check button. */
	protected static void search(PhishDetective activity, String text) throws Exception {
		((TextView) activity.findViewById(R.id.editTextSearchStr)).setText(text);
		activity.findViewById(R.id.buttonCheck).performClick();
		await(activity);
	}

	/** Scrolls the list to its last row and lets it go, then waits for the rows that it fetches. */
	protected static void scrollToEnd(PhishDetective activity) throws Exception {
		ListView list = activity.findViewById(R.id.myListTarget);
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is called by hand with SCROLL_STATE_IDLE after setSelection has moved the
		// list to its end.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(activity);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list's rows, each row's texts joined by " | ". */
	protected static List<String> rows(Activity activity) {
		ListView list = activity.findViewById(R.id.myListTarget);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// A null convertView builds every row, so rows off screen are read too; every child
			// must be a TextView or the cast fails.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			List<String> texts = new ArrayList<>();
			for (int child = 0; child < row.getChildCount(); child++) {
				texts.add(((TextView) row.getChildAt(child)).getText().toString());
			}
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}
}
