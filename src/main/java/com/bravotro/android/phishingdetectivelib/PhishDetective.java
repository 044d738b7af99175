/*
 * Runs a screen that fetches phishing data from a server in the background and shows it in one
 * ListView, either as a list of targets with counts or as individual findings. The shared
 * `settings` object and the static `STATE` decide what is fetched. `savePref` sets `STATE` from
 * whether the search string is empty and persists the settings. Control runs from
 * `startGetHTTPAsync` to `GetHTTPAsync`, which builds the URL and reads the reply. Then
 * `populateTargetList` parses the JSON, fills the adapters and advances the paging offset.
 * Scrolling near the end repeats the cycle for the next page, and subclasses supply the ad and
 * page-view hooks.
 */
package com.bravotro.android.phishingdetectivelib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravotro.utils.Constants;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement `requestAd` and `pageView`. The activity itself listens for clicks on
 * the search button through `onClick`.
 */
public abstract class PhishDetective extends Activity implements
		OnClickListener {

	Button buttonSearch;
	EditText searchStrEditText;
	Settings settings;
	/**
	 * `populateTargetList` nulls one of `targetAdapter` and `searchAdapter` whenever it fills the
	 * other. The list's item click handler checks them in order to decide whether a tap opens a
	 * target or acts on a finding.
	 */
	TargetAdapter targetAdapter = null;
	/**
	 * `targetData` and `searchData` are the backing lists the adapters wrap. Later pages are
	 * appended to them and the adapter is only notified, so clearing them empties what the list
	 * shows.
	 */
	ArrayList<TargetData> targetData = null;
	SearchAdapter searchAdapter = null;
	ArrayList<SearchData> searchData = null;
	private ListView listViewTarget;
	/**
	 * This holds the running fetch. `startGetHTTPAsync` cancels it before starting another, so a
	 * newer request replaces an older one.
	 */
	public AsyncTask<Void, Void, String> myAsyncGetHTTP = null;

	/**
	 * These keys are written together by `savePref` and read back by `loadPref`.
	 */
	protected static final String PREFERENCE_TARGET_NAME = "targetName";
	protected static final String PREFERENCE_STATE = "appState";
	protected static final String PREFERENCE_SEARCH_STR = "searchStr";
	protected static final String PREFERENCE_LIMT_START = "limitStart";
	protected static final String PREFERENCE_SKIPMESSAGE = "skipMessage";
	public SharedPreferences preferences;
	TextView tvFoundNr;
	TextView tvTargetFilterName;
	private static final int STATE_GET_TARGET = 0;
	private static final int STATE_SEARCH = 1;
	/**
	 * `STATE` is static, so it is shared by every instance and outlives a single activity.
	 * `savePref` and `loadPref` set it, and a `hostUrl` extra in `onCreate` does too.
	 * `doInBackground`, `onPostExecute` and `populateTargetList` read it to choose the URL and the
	 * parsing branch.
	 */
	private static int STATE;
	ProgressBar progressB;
	public CheckBox dontShowAgain;
	ImageView imageHome;

	@Override
	protected void onStart() {
		super.onStart();
		// The page-view hook is implemented by the subclass.
		pageView("/enteringProgram");
	}

	@Override
	protected void onStop() {
		super.onStop();
		pageView("/exitProgram");
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		eula();
		preferences = getSharedPreferences(Constants.PREFERENCES_PHISHINGDETECTIVE,
				Context.MODE_PRIVATE);
		settings = new Settings();
		targetData = new ArrayList<TargetData>();
		searchData = new ArrayList<SearchData>();

		// `loadPref` restores the filter, search string, offset, skip flag and `STATE`. The offset
		// is then forced to 0 so the first fetch always starts at the first row, whatever offset
		// was stored.
		loadPref();
		settings.limitStart = 0;
		super.onCreate(savedInstanceState);

		/* leave fullscreen */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_phish_detective);

		tvFoundNr = (TextView) findViewById(R.id.textViewFoundNr);
		tvTargetFilterName = (TextView) findViewById(R.id.textViewTarget);
		searchStrEditText = (EditText) findViewById(R.id.editTextSearchStr);
		// A search saved in preferences is shown again in the input field.
		if (!settings.searchStr.equals("")) {
			searchStrEditText.setText(settings.searchStr);
		}

		progressB = (ProgressBar) findViewById(R.id.progressBar1);
		progressB.setVisibility(View.GONE);

		imageHome = (ImageView) findViewById(R.id.imageHome);
		imageHome.setVisibility(View.GONE);

		// The home icon returns to the unfiltered list of all targets from its first page.
		imageHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				resetAll();
			}
		});

		listViewTarget = (ListView) findViewById(R.id.myListTarget);
		listViewTarget.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In target mode a tap opens that target. The filter becomes its name, and the
				// search and paging are cleared. `savePref` then sets `STATE` to
				// `STATE_GET_TARGET` because the search string is empty. The fetch sends
				// `?target=`, and because the filter is no longer "all", `populateTargetList`
				// shows that target's findings.
				if (targetAdapter != null) {
					settings.targetFilter = targetAdapter.getItem(position).targetName;
					settings.searchStr = "";
					settings.limitStart = 0;
					settings.recordsTotal = 0;
					savePref();// save current search

					// The scroll position is saved as the first visible index plus that row's top
					// offset in pixels. `onPostExecute` restores it with `setSelectionFromTop`
					// when the all-targets list is reloaded, so returning home keeps the place.
					settings.currentPos = listViewTarget.getFirstVisiblePosition();
					View v = listViewTarget.getChildAt(0);
					settings.currentPosTop = (v == null) ? 0 : v.getTop();
					startGetHTTPAsync(settings.searchStr);
					pageView("/ViewTarget " + settings.targetFilter);
				} else if (searchAdapter != null) {
					onClickListReaction(searchAdapter.getItem(position));
				} else {
					Toast.makeText(PhishDetective.this, "Adapter null",
							Toast.LENGTH_SHORT).show();
				}
				// The ad hook runs after every tap, whichever branch ran.
				requestAd();
			}
		});

		listViewTarget.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed, so it has no effect here.
				return false;
			}
		});

		listViewTarget.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page loads when scrolling stops, the last visible row is within 11 rows
				// of the end, and fewer rows are shown than the server's total. For example, with
				// 50 rows shown and 120 in total, it fires once the last visible index is 39 or
				// more. The offset for that page was set by `populateTargetList`.
				if (scrollState == SCROLL_STATE_IDLE
						&& listViewTarget.getLastVisiblePosition() >= listViewTarget
								.getCount() - 1 - 10
						&& listViewTarget.getCount() < settings.recordsTotal) {
					startGetHTTPAsync(settings.searchStr);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		buttonSearch = (Button) findViewById(R.id.buttonCheck);
		buttonSearch.setOnClickListener(this);

		// A `hostUrl` extra overrides the restored search. It searches that host across all
		// targets by setting `STATE` directly, without calling `savePref`.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("hostUrl")) {
				settings.searchStr = extras.getString("hostUrl");
				settings.targetFilter = "all";
				STATE = STATE_SEARCH;
				searchStrEditText.setText(settings.searchStr);
			}
		}

		// The initial fetch uses either the restored search or the one passed in the intent.
		startGetHTTPAsync(settings.searchStr);
	}

	/**
	 * The first choice hands the finding's `url` to an external app. The second opens `detailsUrl`
	 * in a browser, but only outside the "free" version. It also needs `skipMessage` to be exactly
	 * "checked"; otherwise the warning dialog is shown first.
	 */
	protected void onClickListReaction(final SearchData data) {
		CharSequence[] items = { "Lookup address using IP info Detective",
				"Visit details page( only screenshot, to be safe)" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("What to do?");

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					pageView("/startIpDetectiveIntent");
					startIpDetectiveIntent(data);
				} else if (item == 1) {
					pageView("/VisitDetails");
					if (Constants.version.equals("free")) {
						onlyProFeatureDialog();
					} else {
						if (settings.skipMessage.equals("checked")) {
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW, Uri
											.parse(data.detailsUrl));
							startActivity(browserIntent);
						} else {
							warningVisitDialog(data);
						}
					}
				}
			}
		}).show();
	}

	/**
	 * Both buttons copy the checkbox into `skipMessage` and persist it, so "don't show again" is
	 * saved even on Cancel. Only Ok opens the browser. `dontShowAgain` is rebound to the new
	 * checkbox each time the dialog is built.
	 */
	public void warningVisitDialog(final SearchData data) {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		LayoutInflater adbInflater = LayoutInflater.from(this);
		View checkboxLayout = adbInflater.inflate(R.layout.checkbox, null);
		dontShowAgain = (CheckBox) checkboxLayout.findViewById(R.id.skip);
		adb.setView(checkboxLayout);
		adb.setTitle("Attention");
		adb.setMessage(Html
				.fromHtml("A page with only the screenshot of the phishing site will be opened in your browser. The page is hosted by PhishTank.com. You are not redirected to the actual phishing page. It is not recommended to visit such pages. Some phishing sites do more than collect information under false pretenses; they try to install badware/malware or otherwise attack visitors. If you plan to visit such a site you must take all the precautions needed."));
		adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int which) {
				settings.skipMessage = "NOT checked";
				if (dontShowAgain.isChecked())
					settings.skipMessage = "checked";
				savePref();
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(data.detailsUrl));
				startActivity(browserIntent);
			}
		});
		adb.setNegativeButton("Cancel", new AlertDialog.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int which) {
				settings.skipMessage = "NOT checked";
				if (dontShowAgain.isChecked())
					settings.skipMessage = "checked";
				savePref();
			}
		});
		adb.show();
	}

	/**
	 * Opens the store page for the pro package. The page view is only reported when analytics is
	 * enabled.
	 */
	public void buyNow() {
		if(Constants.enableGoogleAnalytics)
			pageView("/buyPro");
		Intent marketIntent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.bravotro.android.phishingdetectivepro"));
		startActivity(marketIntent);
	}

	public void onlyProFeatureDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("Notice");
		adb.setMessage(Html.fromHtml("This feature is available only in pro version."));
		adb.setPositiveButton("Buy", new AlertDialog.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int which) {
				buyNow();
			}
		});
		adb.setNegativeButton("Not now", new AlertDialog.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		adb.show();
	}

	/**
	 * Looks for the package in `PACKAGE_IPINFOPRO` first and in `PACKAGE_IPINFOADS` second. A null
	 * launch intent counts as not installed. An installed package with `versionCode` 25 or lower
	 * gets an update prompt. A newer one is launched with the finding's `url` in the `PHISH_URL`
	 * extra.
	 */
	public void startIpDetectiveIntent(final SearchData data) {
		Intent intent = getPackageManager().getLaunchIntentForPackage(
				Constants.PACKAGE_IPINFOPRO);
		PackageInfo packInfo = null;
		// `packFound` stays true unless neither package has a launch intent, which is the only
		// case that shows the install chooser below.
		boolean packFound = true;

		try {
			packInfo = getPackageManager().getPackageInfo(
					Constants.PACKAGE_IPINFOPRO, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		if (intent != null) {
			if (packInfo.versionCode <= 25) {
				dialogUpdateIPInfo(
						"Installed version of IP info Detective Pro is too old. Please update to latest version.",
						Constants.URL_IPINFOPRO);
			} else {
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("PHISH_URL", data.url);
				intent.setType("text/plain");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				setResult(Activity.RESULT_OK, intent);
				startActivity(intent);
			}
		}

		else {
			Intent secondIntend = getPackageManager()
					.getLaunchIntentForPackage(
							Constants.PACKAGE_IPINFOADS);
			PackageInfo packInfoAds = null;

			try {
				packInfoAds = getPackageManager().getPackageInfo(
						Constants.PACKAGE_IPINFOADS, 0);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			if (secondIntend != null) {
				if (packInfoAds.versionCode <= 25) {
					dialogUpdateIPInfo(
							"Installed version of IP info Detective is too old. Please update to latest version.",
							Constants.URL_IPINFOADS);
				} else {
					secondIntend.addCategory(Intent.CATEGORY_DEFAULT);
					secondIntend.putExtra("PHISH_URL", data.url);
					secondIntend.setType("text/plain");
					secondIntend.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					setResult(Activity.RESULT_OK, secondIntend);
					startActivity(secondIntend);
				}
			} else {
				packFound = false; // gives the choice: free or pro version
			}
		}

		if (packFound == false) {
			String[] ipInfoApplications = { "IP info Detective Pro",
					"IP info Detective ad-suported" };

			AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
			downloadDialog.setCancelable(true);
			downloadDialog
					.setTitle("IP info detective required. Please install one:");
			downloadDialog.setItems(ipInfoApplications,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							// Index 0 maps to `URL_IPINFOPRO` and index 1 to `URL_IPINFOADS`. Any
							// other index leaves `uri` null, and nothing is started.
							Uri uri = null;
							if (item == 0)
								uri = Uri.parse(Constants.URL_IPINFOPRO); // IP Info detective pro
							else if (item == 1)
								uri = Uri.parse(Constants.URL_IPINFOADS); // IP Info detective ads

							if (uri != null) {
								Intent intent = new Intent(
										Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						}
					});
			downloadDialog.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int i) {
						}
					});
			downloadDialog.show();
		}
	}

	/**
	 * Shows `msg` with Close and Update buttons. Update opens `url` in whatever app handles it.
	 */
	public void dialogUpdateIPInfo(String msg, final String url) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("");
		alert.setMessage(msg);

		alert.setNegativeButton("Close",
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

		alert.setPositiveButton("Update",
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int whichButton) {

						Uri uri = Uri.parse(url);
						if (uri != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}
				});

		alert.create().show();
	}

	/**
	 * Returns to the first page of all targets. Both adapters are cleared and dropped so
	 * `populateTargetList` builds a fresh one. `savePref` sets `STATE` to `STATE_GET_TARGET`
	 * because the search string is now empty.
	 */
	protected void resetAll() {
		settings.targetFilter = "all";
		settings.limitStart = 0;
		settings.searchStr = "";
		settings.recordsTotal = 0;
		savePref();
		if (targetAdapter != null) {
			targetAdapter.clear();
			targetAdapter = null;
		}
		if (searchAdapter != null) {
			searchAdapter.clear();
			searchAdapter = null;
		}
		startGetHTTPAsync(settings.searchStr);
	}

	private void startGetHTTPAsync(String searchStr) {
		if (myAsyncGetHTTP != null) {
			myAsyncGetHTTP.cancel(true);
			myAsyncGetHTTP = null;
		}
		// When offline, no task runs. The home icon is shown so the user has a way to retry.
		if (isOnline()) {
			myAsyncGetHTTP = new GetHTTPAsync(searchStr).execute();
		} else {
			messageDialog("No Internet Connection! This program needs an active internet connection.");
			imageHome.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs on a background thread and reads `settings` and `STATE` at run time. It reports its
	 * outcome through the static `Constants.ERROR`, which `onPostExecute` checks before using the
	 * result.
	 */
	class GetHTTPAsync extends AsyncTask<Void, Void, String> {
		String errorMessage = "";
		String searchStr = "";

		public GetHTTPAsync(String searchStrP) {
			searchStr = searchStrP;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// A finishing activity gets no UI updates.
			if (!isFinishing()) {
				progressB.setVisibility(View.VISIBLE);
				imageHome.setVisibility(View.GONE);
			}
		}

		protected String doInBackground(Void... params) {
			StringBuilder builder = new StringBuilder();

			try {
				// get versionNumber
				PackageInfo pinfo = null;
				try {
					pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				} catch (NameNotFoundException e1) {
					e1.printStackTrace();
				}
				int versionNumber;
				if (pinfo != null) {
					versionNumber = pinfo.versionCode;
				} else {
					versionNumber = 0;
				}

				HttpClient hc = new DefaultHttpClient();
				String completeURL = "";

				HttpResponse rp = null;
				searchStr = URLEncoder.encode(searchStr, "UTF-8");
				int setLimitLenght = settings.limitLenght; 
				
				
				// The page length is trimmed for the last page once the total is known; a total of
				// 0 means it is not known yet. For example, with `limitStart` 40, length 25 and
				// total 50: 65 > 50, so the length becomes 25 - 15 = 10.
				if (settings.limitStart + settings.limitLenght > settings.recordsTotal
						&& settings.recordsTotal != 0) {
					setLimitLenght = settings.limitLenght
							- (settings.limitStart + settings.limitLenght
									- settings.recordsTotal);
				}
				
				// `STATE` and the filter give four URL shapes. The first-run list of all targets
				// asks for 100 more rows than the page length and carries the version info. A
				// target filter adds the encoded target name. Search mode uses `urlSearch` and
				// adds the encoded `settings.searchStr` as `sp`.
				switch (STATE) {
				case STATE_GET_TARGET:
					if (settings.targetFilter.equals("all")) { // for first run
						
						setLimitLenght = settings.limitLenght + 100;
						completeURL = ("http://" + Constants.host
								+ Constants.urlGetTarget
								+ "?versionNumber=" + versionNumber + "&version="
								+ Constants.version + "&&limitStart="
								+ settings.limitStart + "&&limitLenght="
								+ setLimitLenght);
						
					} else {
						
						completeURL = ("http://" + Constants.host
								+ Constants.urlGetTarget + "?target="
								+ URLEncoder.encode(settings.targetFilter, "UTF-8")
								+ "&&limitStart=" + settings.limitStart
								+ "&&limitLenght=" + setLimitLenght);
					}
					break;
				case STATE_SEARCH:
					if (settings.targetFilter.equals("all")) { // search in all
						
						completeURL = ("http://"
								+ Constants.host
								+ Constants.urlSearch
								+ "?limitStart="
								+ settings.limitStart
								+ "&&limitLenght="
								+ setLimitLenght
								+ "&&sp=" + URLEncoder.encode(settings.searchStr, "UTF-8"));

					} else { // search in certain target
						
						completeURL = ("http://" + Constants.host
								+ Constants.urlSearch + "?target="
								+ URLEncoder.encode(settings.targetFilter, "UTF-8")
								+ "&&limitStart=" + settings.limitStart
								+ "&&limitLenght=" + setLimitLenght
								+ "&&sp=" + URLEncoder.encode(settings.searchStr, "UTF-8"));
					}
					break;
				}
				// Parameters travel in the URL of a POST. The body is read line by line and joined
				// without line breaks. `ERROR` becomes `ERROR_NO` only on HTTP 200.
				HttpPost post = new HttpPost(completeURL);
				rp = hc.execute(post);
				if (rp != null) {
					if (rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = rp.getEntity();
						InputStream content = entity.getContent();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(content));
						String line;
						while ((line = reader.readLine()) != null) {
							builder.append(line);
						}
						reader.close();
						Constants.ERROR = Constants.ERROR_NO;
					} else {
						Constants.ERROR = Constants.ERROR_CLIENTPROTOCOL;
					}
					hc.getConnectionManager().shutdown();
				} else {
					return "";
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Constants.ERROR = Constants.ERROR_CLIENTPROTOCOL;
			} catch (IOException e) {
				e.printStackTrace();
				Constants.ERROR = Constants.ERROR_IO;

			}
			return builder.toString();
		}

		protected void onPostExecute(String result) {
			if (!isFinishing()) {
				super.onPostExecute(result);
				// A successful read goes to `populateTargetList`. The settings are saved only if
				// parsing succeeded, and for the all-targets list the scroll position from the
				// last target tap is then restored.
				if (Constants.ERROR == Constants.ERROR_NO) {
					requestAd();
					switch (STATE) {
					case STATE_GET_TARGET:
						if (populateTargetList(result)) {
							savePref();
							if (listViewTarget != null
									&& listViewTarget.getAdapter() != null
									&& settings.targetFilter.equals("all")) {
								if (settings.currentPos > listViewTarget
										.getAdapter().getCount()) {
									listViewTarget.scrollBy(0,
											settings.currentPos);
								}
								listViewTarget.setSelectionFromTop(
										settings.currentPos,
										settings.currentPosTop);
							}

						}
						break;

					case STATE_SEARCH:
						if (populateTargetList(result)) {
							savePref();
						}
						break;
					}
					progressB.setVisibility(View.GONE);
				} else {
					requestAd();
					progressB.setVisibility(View.GONE);
					imageHome.setVisibility(View.VISIBLE);
					message("Error connecting to server. Please try again later.");
				}
			}
		}

		/**
		 * A cancelled fetch hides the progress bar and shows the home icon so the user can start
		 * over.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressB.setVisibility(View.GONE);
			imageHome.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns true only after the JSON has been parsed. An empty result returns false silently,
	 * and "0" means nothing matched: it shows a dialog and returns false. Target mode applies when
	 * the filter is "all" and `STATE` is `STATE_GET_TARGET`; all other cases build findings. Both
	 * modes expect `totalRowsArr.totalRows` and a `rowsArr` array.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SimpleDateFormat")
	private boolean populateTargetList(String result) {

		if (!result.equals("")) {
			if (result.equals("0")) {
				messageDialog("Nothing found for '" + settings.searchStr
						+ "' in target " + settings.targetFilter
						+ " while searching the database.");
				// The home icon appears only when no target list is on screen, giving the user a
				// way back.
				if (targetAdapter == null) {
					imageHome.setVisibility(View.VISIBLE);
				}
			} else {

				try {
					if (settings.targetFilter.equals("all")
							&& STATE == STATE_GET_TARGET) {

						if (searchAdapter != null) {
							try {
							searchAdapter.clear();
							searchData.clear();
							}catch(Exception e1){
								e1.printStackTrace();
							}
							searchAdapter = null;
						}
						
						// An offset of 0 means a fresh list, so the old rows are dropped. Later
						// pages append to `targetData`.
						if (targetAdapter != null && settings.limitStart==0) {
							if (targetData != null) {
								targetData.clear();
							}
							targetAdapter.clear();
						}
						JSONObject jsonObjectEngine = new JSONObject(result);
						JSONObject jsonTotalRowsObject = jsonObjectEngine
								.optJSONObject("totalRowsArr");
						// `recordsTotal` drives both the scroll-paging check and the last-page
						// trim in `doInBackground`.
						settings.recordsTotal = jsonTotalRowsObject
								.optInt("totalRows");
						JSONArray jsonArray = jsonObjectEngine
								.getJSONArray("rowsArr");

						tvFoundNr.setText("Found "
								+ Integer.toString(settings.recordsTotal)
								+ " targets");

						if (settings.targetFilter.equals("all")) {
							if (settings.searchStr.equals("")) {
								tvTargetFilterName
										.setText("All phishing targets");
							} else {
								tvTargetFilterName
										.setText("All phishing targets");
							}
							imageHome.setVisibility(View.GONE);
						} else {
							if (settings.searchStr.equals("")) {
								tvTargetFilterName.setText("Target: "
										+ settings.targetFilter);
							} else {
								tvTargetFilterName.setText("Target: "
										+ settings.targetFilter + " matching '"
										+ settings.searchStr + "'");
							}
							imageHome.setVisibility(View.VISIBLE);
						}

						for (int i = 0; i < jsonArray.length(); i++) {
							TargetData targetDataObj = new TargetData();
							targetDataObj.phishNumber = jsonArray
									.getJSONObject(i).getString("theCount");
							targetDataObj.targetName = jsonArray
									.getJSONObject(i).getString("target");
							targetData.add(targetDataObj);
						}

						// On the first page a new adapter is created and attached. On later pages
						// the existing adapter over the same `targetData` list is only notified.
						if (targetAdapter != null) {
							try {
							if (settings.limitStart == 0) {
								targetAdapter = new TargetAdapter(this,
										R.layout.targetrow, targetData);
								listViewTarget.setAdapter(targetAdapter);
							} else {
								targetAdapter.notifyDataSetChanged();
							}
							}
							catch (Exception e){
								e.printStackTrace();
							}
						} else {
							targetAdapter = new TargetAdapter(this,
									R.layout.targetrow, targetData);
							listViewTarget.setAdapter(targetAdapter);
						}
					} else {
						// Showing findings replaces the target list entirely, so the target
						// adapter and its rows are discarded.
						if (targetAdapter != null) {
							try {
							targetAdapter.clear();
							targetData.clear();
							}catch(Exception e){
								e.printStackTrace();
							}
							targetAdapter = null;
						}
						
						// An offset of 0 starts a fresh result list; otherwise the rows of this
						// page are appended.
						if (settings.limitStart == 0) {
							searchData.clear();
							if (searchAdapter != null) {
								searchAdapter.clear();
							}
						}
						JSONObject jsonObjectEngine = new JSONObject(result);
						JSONObject jsonTotalRowsObject = jsonObjectEngine
								.optJSONObject("totalRowsArr");
						settings.recordsTotal = jsonTotalRowsObject
								.optInt("totalRows");
						JSONArray jsonArray = jsonObjectEngine
								.getJSONArray("rowsArr");

						tvFoundNr.setText("Found "
								+ Integer.toString(settings.recordsTotal)
								+ " active and verified phishings");

						if (settings.targetFilter.equals("all")) {
							tvTargetFilterName.setText("Target:All");
							if (settings.searchStr.equals("")) {
								imageHome.setVisibility(View.GONE);
							} else {
								imageHome.setVisibility(View.VISIBLE);
								tvTargetFilterName.setText("Target:All"
										+ " matching '" + settings.searchStr
										+ "'");
							}

						} else {
							if (settings.searchStr.equals("")) {
								tvTargetFilterName.setText("Target: "
										+ settings.targetFilter);
							} else {
								tvTargetFilterName.setText("Target: "
										+ settings.targetFilter + " matching '"
										+ settings.searchStr + "'");
							}
							imageHome.setVisibility(View.VISIBLE);
						}

						for (int i = 0; i < jsonArray.length(); i++) {
							SearchData searchDataObj = new SearchData();

							searchDataObj.addedOn = jsonArray.getJSONObject(i)
									.getString("submission_time");
							searchDataObj.detailsUrl = jsonArray.getJSONObject(
									i).getString("phish_detail_url");

							// Rows are numbered across pages. With `limitStart` 20, the first row
							// of the page is labelled "21. " followed by the target.
							searchDataObj.targetName = Integer
									.toString(settings.limitStart + i + 1)
									+ ". "
									+ jsonArray.getJSONObject(i).getString(
											"target");
							searchDataObj.url = jsonArray.getJSONObject(i)
									.getString("url");

							searchDataObj.verifiedOn = jsonArray.getJSONObject(
									i).getString("verification_time");

							searchData.add(searchDataObj);
						}

						if (searchAdapter != null) {
							try {
							if (settings.limitStart == 0) {
								searchAdapter = new SearchAdapter(this,
										R.layout.rowfindings, searchData);
								listViewTarget.setAdapter(searchAdapter);
								searchAdapter.notifyDataSetChanged();
							} else {
								searchAdapter.notifyDataSetChanged();
							}
							}catch(Exception e){
								e.printStackTrace();
							}
						} else {
							searchAdapter = new SearchAdapter(this,
									R.layout.rowfindings, searchData);
							listViewTarget.setAdapter(searchAdapter);
						}
					}
					// Advances the offset to the number of rows now in the list, but only while
					// the server reports more. For example, with 50 of 120 shown, the next request
					// starts at 50. Once all rows are loaded the offset is left unchanged.
					if (settings.recordsTotal > listViewTarget.getCount()) {
						settings.limitStart = listViewTarget.getCount();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					message("Error connecting to server. Please try again later.");
					return false;
				}
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public void messageDialog(String theMsg) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("");
		alert.setMessage(theMsg);

		alert.setNegativeButton("Close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.create().show();
	}

	/**
	 * `STATE` is derived from the search string before anything is stored. The five commits are
	 * chained with `&&`, so a failed commit skips the remaining writes and the method returns
	 * false. `recordsTotal` and the scroll position are not persisted.
	 */
	public boolean savePref() {
		boolean result = false;
		if (settings.searchStr.equals("")) {
			STATE = STATE_GET_TARGET;
		} else {
			STATE = STATE_SEARCH;
		}

		if (preferences.edit()
				.putString(PREFERENCE_TARGET_NAME, settings.targetFilter)
				.commit()
				&& preferences.edit().putInt(PREFERENCE_STATE, STATE).commit()
				&& preferences
						.edit()
						.putString(PREFERENCE_SEARCH_STR, settings.searchStr)
						.commit()
				&& preferences
						.edit()
						.putInt(PREFERENCE_LIMT_START, settings.limitStart)
						.commit()
				&& preferences
						.edit()
						.putString(PREFERENCE_SKIPMESSAGE, settings.skipMessage)
						.commit()) {
			result = true;
		}
		return result;
	}

	/**
	 * A missing key gives filter "all", an empty search, offset 0, `STATE_GET_TARGET` and "not
	 * checked". Only the exact value "checked" skips the visit warning.
	 */
	public void loadPref() {
		settings.targetFilter = preferences.getString(PREFERENCE_TARGET_NAME,
				"all");

		settings.searchStr = preferences.getString(PREFERENCE_SEARCH_STR, "");
		settings.limitStart = preferences.getInt(PREFERENCE_LIMT_START, 0);
		STATE = preferences.getInt(PREFERENCE_STATE, STATE_GET_TARGET);
		settings.skipMessage = preferences.getString(PREFERENCE_SKIPMESSAGE,
				"not checked");
	}

	public void message(String theMsg) {
		Toast.makeText(this, theMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// An empty field is rejected. Otherwise the search runs within the current target filter
		// from offset 0. `savePref` switches `STATE` to `STATE_SEARCH`.
		if (v.getId() == buttonSearch.getId()) {
			if (searchStrEditText.getText().toString().equals("")) {
				message("Search string is empty!");
			} else {
				settings.searchStr = searchStrEditText.getText().toString();
				settings.limitStart = 0;
				savePref();

				imageHome.setVisibility(View.VISIBLE);
				startGetHTTPAsync(settings.searchStr);
			}
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as online. No active network counts as
		// offline.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and asks for confirmation before `finish()`.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
			return ask4Exit();

		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	public boolean ask4Exit() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Leave the program");
		alert.setMessage("Exit?");
		alert.setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});

		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		// No dialog is shown while finishing. The method still returns true, so the back key stays
		// consumed.
		if (!isFinishing()) {
			alert.create().show();
		}
		return true;
	}

	public void eula() {
		Eula.show(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		// The "free" version gets the menu variant that includes the remove-ads item.
		if (Constants.version.equals("free"))
			inflater.inflate(R.menu.mainmenuads, menu);
		else
			inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each info item shows a text asset named in `Constants`. The remove-ads item starts the
		// purchase flow. The superclass result is returned in every case.
		if (item.getItemId() == R.id.itemChangeLog) {
			showDialogInfo(this, "Change Log", Constants.ASSET_CHANGELOG);
		} else if (item.getItemId() == R.id.itemAboutThis) {
			showDialogInfoWithLink(this, "About", Constants.ASSET_ABOUT);
		} else if (item.getItemId() == R.id.itemDisclaimer) {
			showDialogInfo(this, "Disclaimer", Constants.ASSET_DISCLAIMER);
		} else if (item.getItemId() == R.id.itemTOS) {
			showDialogInfo(this, "Terms of Service & Privacy Policy", Constants.ASSET_TOS);
		} else if (item.getItemId() == R.id.itemCredits) {
			showDialogInfo(this, "Credits", Constants.ASSET_CREDITS);
		} else if (item.getItemId() == R.id.itemRemoveAds) {
			buyNow();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the asset and turns its URLs, emails and phone numbers into spans. The message view
	 * only becomes clickable once the dialog is shown, because only then does the TextView exist.
	 */
	static boolean showDialogInfoWithLink(final Activity activity,
			String title, String asset_data) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (activity instanceof OnChangeLogOk) {
							((OnChangeLogOk) activity).onChangeLogOk();
						}
					}
				});

		SpannableString s = new SpannableString(readAboutText(activity,
				asset_data));
		Linkify.addLinks(s, Linkify.ALL);

		builder.setMessage(s);
		final AlertDialog d = builder.create();
		d.show();
		// Make the textview clickable. Must be called after show()
		((TextView) d.findViewById(android.R.id.message))
				.setMovementMethod(LinkMovementMethod.getInstance());
		return true;
	}

	// show information AlertDialog
	static boolean showDialogInfo(final Activity activity, String title,
			String asset_data) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (activity instanceof OnChangeLogOk) {
							((OnChangeLogOk) activity).onChangeLogOk();
						}
					}
				});

		builder.setMessage(readAboutText(activity, asset_data));
		AlertDialog d = builder.create();
		d.show();

		return true;
	}

	/**
	 * Each asset line is kept with a trailing newline. An I/O failure yields empty text, and the
	 * reader is closed in `finally` whether or not reading succeeded.
	 */
	static CharSequence readAboutText(Activity activity,
			String asset_data) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(activity.getAssets()
					.open(asset_data)));
			String line;
			StringBuilder buffer = new StringBuilder();
			while ((line = in.readLine()) != null)
				buffer.append(line).append('\n');
			return buffer;
		} catch (IOException e) {
			return "";
		} finally {
			closeStream(in);
		}
	}

	/**
	 * A null stream is skipped, and errors while closing are ignored.
	 */
	private static void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				// Already closed
			}
		}
	}

	private interface OnChangeLogOk {
		public void onChangeLogOk();
	}

	/**
	 * Called after each list tap and after each fetch completes, successful or not.
	 */
	public abstract void requestAd();

	/**
	 * Receives path-like names such as "/enteringProgram" or "/ViewTarget " followed by the target
	 * name.
	 */
	public abstract void pageView(String string);

}
