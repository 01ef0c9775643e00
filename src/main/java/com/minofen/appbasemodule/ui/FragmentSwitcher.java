package com.minofen.appbasemodule.ui;

import android.support.v4.app.FragmentActivity;

/**
 * Helper interface for switching and finding fragments.
 */
public interface FragmentSwitcher {

	/**
	 * Switch to the given fragment.
	 * <br><br>
	 * 
	 * @param activity 
	 * @param to
	 * @param setupRequired
	 */
	public void switchFragment(FragmentActivity activity, FragmentBase to, boolean setupRequired);
	
	/**
	 * Find the fragment with the specified tag.
	 * <br><br>
	 * 
	 * @param tag
	 * @return
	 */
	public FragmentBase findFragment(String tag);	
}
