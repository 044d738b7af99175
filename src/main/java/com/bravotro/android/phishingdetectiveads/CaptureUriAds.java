/*
 * Sets this build's global flags in Constants before the inherited activity startup runs: ads and
 * analytics on, Flurry and debug off, and activity names derived from the installed package.
 */
package com.bravotro.android.phishingdetectiveads;

import android.content.Context;
import android.os.Bundle;

import com.bravotro.android.phishingdetectivelib.CaptureUri;
import com.bravotro.utils.Constants;

public class CaptureUriAds extends CaptureUri {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the inherited startup code already sees these values.
        initConstants(this);
		super.onCreate(savedInstanceState);

	}
	
	

    public static void initConstants(Context context) {
        Constants.isDebug = false;
        Constants.enableFlurry = false;
    	Constants.enableAdd =true;
    	Constants.enableGoogleAnalytics =true;
    	Constants.version = "free";
    	
    	if(Constants.isDebug){
    		Constants.version="debug";
    	}
        
        Constants.phishDetectiveContext = context.getPackageName();
        Constants.phishDetectiveActivity = Constants.phishDetectiveContext +"." +"PhishingDetectiveAds";
		}
		
		
	}
