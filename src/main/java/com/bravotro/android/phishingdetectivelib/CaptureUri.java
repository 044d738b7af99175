package com.bravotro.android.phishingdetectivelib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bravotro.utils.Constants;

/**
 * Takes a link opened with the app and starts the main screen searching for the link's host.
 */
public class CaptureUri extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		// The target screen is named through Constants rather than a class reference.
		intent.setClassName(Constants.phishDetectiveContext, Constants.phishDetectiveActivity);
		Uri uri = getIntent().getData();
		// A link with no host still opens the main screen, just without the hostUrl extra.
		if (uri != null && uri.getHost() != null) {
			intent.putExtra("hostUrl", uri.getHost());
		}
		startActivity(intent);
		// Finishing leaves no screen of this activity behind.
		finish();
	}
}
