/*
 * Process-wide settings held in static fields: feature flags, server host and script paths, error
 * codes, asset names and package-based identifiers. Most of them are not final, so startup code
 * such as CaptureUriAds.initConstants can overwrite them before other code reads them.
 */
package com.bravotro.utils;

import android.os.AsyncTask;

public class Constants {
	public static final String PREFERENCES_PHISHINGDETECTIVE = "phishDetectivePref";	
	public static boolean enableFlurry = false;
	public static boolean enableAdd = false;
	public static boolean enableGoogleAnalytics = false;
	public static boolean isDebug = false;
	
	public static boolean useDatabase=false;
	/**
	 * Holds one of the ERROR_ codes below and starts at ERROR_NO.
	 */
	public static int ERROR = 0;
	public static final int ERROR_NO = 0;
	public static final int ERROR_CLIENTPROTOCOL= 1; //ClientProtocolException
	public static final int ERROR_IO= 2;
	public static String host = "data.example";
	
	public static boolean isValidatedFromServer =false;
	
    public  static String phishDetectiveActivity= "";
    public static String phishDetectiveContext="";
 
    /**
     * This is the default label; CaptureUriAds.initConstants replaces it with "free".
     */
    public static String version = "playpaid";
    
    /**
     * Stays null until some code assigns a task.
     */
    public static AsyncTask<?, ?, ?> licenseCheck = null;
    public static String PACKAGE_NAME = "";
    public static String LICENSE_CHECK_RESULT ="";
    public static String urlGetTarget= "/phishingdetectivedata/checktarget.php";
    public static String urlSearch= "/phishingdetectivedata/searchphish.php";
    public static final String PACKAGE_IPINFOPRO = "com.bravotro.android.ipinfodetectivepro";
    public static String URL_IPINFOPRO="market://details?id="+ PACKAGE_IPINFOPRO;
    public static final String PACKAGE_IPINFOADS = "com.bravotro.android.ipinfodetective";
    public static String URL_IPINFOADS="market://details?id="+ PACKAGE_IPINFOADS;
  //assets 
    public static final String ASSET_CHANGELOG = "CHANGELOG";
    public static final String ASSET_ABOUT = "ABOUT";
    public static final String ASSET_CREDITS = "CREDITS";
    public static final String ASSET_DISCLAIMER = "DISCLAIMER";
    public static final String ASSET_TOS = "EULA";

    public static String PhishingDetectiveContext= "com.bravotro.android.phishingdetectivelib";
    /**
     * Computed once at class load, so assigning PhishingDetectiveContext later does not update
     * this name.
     */
    public static String PhishingDetective = PhishingDetectiveContext + "."+ "PhishDetective";
}
