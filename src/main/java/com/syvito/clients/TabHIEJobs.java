/*
 * Tab that opens ActivityHIEJobs, passing the tab's imagePath inside a one-element string array,
 * and then marks itself as the current tab. It reports that it needs the database and is always
 * OK. It also holds a Theme that callers set and read back.
 */
package com.syvito.clients;

import android.app.Activity;
import android.content.Intent;

import com.syvito.android.AbstractTab;
import com.syvito.android.R;
import com.syvito.common.Theme;
import com.syvito.helper.StringHelper;

import org.jsonx.JSONObject;

public class TabHIEJobs extends AbstractTab {
	public static final String TAB_ID = "HIEJobsTab";
	public static final String THEME_NAME = "Positions Vacant";
	
	private Theme currentTheme;
	
	public TabHIEJobs(JSONObject tabd) {
		// Uses R.drawable.top_youtube as the icon; subclasses choose their own through the
		// protected constructor.
		super(tabd,R.drawable.top_youtube);
   }

	protected TabHIEJobs(JSONObject tabd,int _iconID) {
		super(tabd,_iconID);
   }
   
   public boolean needsDB() {
      return true;
   }

   public boolean isOK() {
		return true;
	}
   
    public void startActivity(Activity _currentActivity) {
      Intent next = new Intent();
      next.setClass(_currentActivity, ActivityHIEJobs.class);
      // The extra is a String array built from the imagePath value and passed through
      // StringHelper.unnulled.
      next.putExtra(HIHelper.IKEY_IMAGE_PATH,
    		  StringHelper.unnulled(new String[]{
    		  getString("imagePath", (String)null)
    	  }));
      _currentActivity.startActivity(next);
      // The tab is marked current after the activity launch is requested.
      makeCurrentTab();
   }

   public void setCurrentTheme(Theme _theme) {
	   currentTheme = _theme;
   }

   public Theme getCurrentTheme() {
	   return currentTheme;
   }
}
