/*
 * Asks for the licence until it is accepted. If the stored flag is already set, it returns at
 * once; otherwise a dialog shows the terms-of-service asset. Accept stores the flag, while Refuse
 * or dismissing the dialog finishes the calling activity.
 */
package com.bravotro.android.phishingdetectivelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.bravotro.utils.Constants;

/**
 * Shows the licence agreement (asset EULA) until it is accepted; Refuse closes the activity.
 */
public class Eula {
	private static final String PREFERENCE_EULA_ACCEPTED = "eulaAccepted";

	public static void show(final Activity activity) {
		final SharedPreferences preferences = activity.getSharedPreferences(
				Constants.PREFERENCES_PHISHINGDETECTIVE, Context.MODE_PRIVATE);
		// A missing flag reads as false, so a fresh install always sees the dialog.
		if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false)) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("License agreement");
		builder.setCancelable(true);
		builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// commit() writes at once, so the next show() in this process skips the dialog.
				preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
			}
		});
		builder.setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		// The dialog is cancelable, so the back key can close it; closing it that way counts as
		// refusing.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		builder.setMessage(PhishDetective.readAboutText(activity, Constants.ASSET_TOS));
		builder.show();
	}
}
