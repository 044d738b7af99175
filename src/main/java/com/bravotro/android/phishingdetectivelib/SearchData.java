/*
 * Public-field record of one search result, all strings, rendered by SearchAdapter.
 */
package com.bravotro.android.phishingdetectivelib;

public class SearchData {

	public String detailsUrl;
	public String addedOn;
	public  String targetName;
	public String url;
	public String verifiedOn;
}
