/*
 * Plain record pairing a target name with its phishing count, kept as a string for display.
 */
package com.bravotro.android.phishingdetectivelib;

public class TargetData {

	public  String targetName;
	public String phishNumber;
	
	public TargetData(){}
	public TargetData(String targetName, String phishNumber){
		this.targetName = targetName;
		this.phishNumber = phishNumber;
	}
}
