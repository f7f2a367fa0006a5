/*
 * Ties a ProviderHelper to the activity lifecycle: onCreate builds and enables it, onResume
 * re-enables it, and onPause disables it. Static state is shared by every instance.
 * visibleActivity is set in onResume and reset in onPause. busy holds instance IDs, which are
 * marked in onCreate and onStart and cleared at the end of onResume, in onPause and in onDestroy.
 * isBusy reports whether any ID is still marked.
 */
package com.syvito.provider;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.syvito.android.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashSet;

/**
 * Since most of the activities tied to the provider need to do pretty much the
 * same thing, it makes sense to consolidate that code into a common place. The
 * initial common set is:
 * - providerHelper create
 * 
 */
public abstract class AbstractProviderActivity extends FragmentActivity {
    /**
     * Protected and static, so every instance and subclass reads and writes the same reference.
     */
    protected static Activity              visibleActivity = null;
	private   static int                   counterID       = 0;
    private          int                   activityID      = 0;
	private   static HashSet<Integer>      busy      	   = new HashSet<Integer>();
	
    protected ProviderHelper               providerHelper;
    private   boolean                      running = false;

    public AbstractProviderActivity()
    {
    	// Each instance takes the next number, 0 for the first and 1 for the second, so its entry
    	// in busy is distinct.
    	activityID = counterID++;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Marked before anything else, so isBusy is already true during creation; the mark stays
    	// until onResume, onPause or onDestroy removes it.
    	_markBusy();
        super.onCreate(savedInstanceState);
        
        // Start monitoring sensors.
        if(providerHelper == null)
        {
            // Built only when none exists yet; the no-argument constructor gives a helper holding
            // a single LLProvider.
            providerHelper = new ProviderHelper();
            providerHelper.onCreate();
        }
    }

    @Override
    protected void onStart() 
    {
        _markBusy();
        super.onStart();
    }

    @Override
    protected void onPause() 
    {
    	_markIdle();
        super.onPause();
        
        // disable all monitors.
        if(providerHelper != null)
        {
            providerHelper.onPause();
        }

        running = false;
        visibleActivity = null;
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        
        // Rehash the monitors.
        if(providerHelper != null)
        {
            providerHelper.onResume();
        }
        
        running = true;
        visibleActivity = this;
        
        // Load an ad if the layout contains an ad view.
        AdView adView = (AdView) findViewById(R.id.admob_layout);
        
        
        if(adView != null)
        {
            // The emulator is registered as a test device, so ads requested there are test ads.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            adView.loadAd(adRequest);
        }
        
        // Cleared only after the providers are re-enabled and the ad request has been sent.
        _markIdle();
    }
    
    @Override
    protected void onDestroy() {
        if(null != providerHelper)
        {
            providerHelper = null;
        }
        
        super.onDestroy();
        
        _markIdle();
        
    }
    
    public boolean isRunning()
    {
        return(running);
    }
    
	public static boolean isBusy()
	{
		// True while any instance's ID is still in the shared set.
		return(busy.isEmpty() == false);
	}

	public static Activity getVisibleActivity()
	{
		return(visibleActivity);
	}
	
    private void _markIdle()
    {
    	busy.remove(activityID);
    }
    
    private void _markBusy()
    {
    	busy.add(activityID);
    }    
}
