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
	     * Finishes every registered activity. The list keeps its references, since clear() only
	     * runs when it is already empty.
	     */
	    public static void finishActivity() {  
	        for (Activity activity : activities) {  
	        	activity.finish();  
	        }  
	        if(activities.size() == 0){
	        	activities.clear();  
	        }
	    } 
}
