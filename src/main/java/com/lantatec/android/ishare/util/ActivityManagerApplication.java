/*
 * Keeps a static list of activities that callers register with addActivity, so finishActivity can
 * finish them all at once and empty the list. The class has no removal method, and the same
 * activity may be added twice.
 */
package com.lantatec.android.ishare.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class ActivityManagerApplication extends Application{
	 private static List<Activity> activities = new LinkedList<Activity>();  
	  
	    public static void addActivity(Activity activity) {  
	        activities.add(activity);  
	    }  
	      
	    /**
	     * Finishes every registered activity and empties the list.
	     */
	    public static void finishActivity() {  
	        for (Activity activity : activities) {  
	        	activity.finish();  
	        }  
	        activities.clear();  
	    } 
}
