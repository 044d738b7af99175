/*
 * Mutable holder of defaults: filter, search string, start 0, length 50, total count and two
 * positions.
 */
package com.bravotro.android.phishingdetectivelib;

public class Settings {
    public  String targetFilter = "all";
   public String searchStr = "";
   public int limitStart = 0;
   public int limitLenght = 50;
   public String  skipMessage= "not checked";
   public int recordsTotal= 0;
   
   public int currentPos=0;
   public int currentPosTop=0;



}
