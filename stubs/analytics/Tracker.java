/*
 * Stand-in for an analytics service. No analytics service is rebuilt or reached: page views are
 * only written to the log, under the tag "Analytics".
 */
package analytics;

import android.util.Log;

public class Tracker {

	public static void trackPageView(String page) {
		Log.i("Analytics", page);
	}
}
