package com.syvito.provider;

import android.os.Bundle;

import com.google.android.maps.MapActivity;

/**
 * Since most of the activities tied to the provider need to do pretty much the
 * same thing, it makes sense to consolidate that code into a common place. The
 * initial common set is:
 * - providerHelper create
 * 
 */
public abstract class AbstractProviderActivityMap extends MapActivity {
    
    protected ProviderHelper               providerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Start monitoring sensors.
        if(providerHelper == null)
        {
            providerHelper = new ProviderHelper();
            providerHelper.onCreate();
        }
    }


    @Override
    protected void onPause() 
    {
        super.onPause();
        
        // disable all monitors.
        if(providerHelper != null)
        {
            providerHelper.onPause();
        }
        
        // This clears the shared field, so getVisibleActivity() returns null after a map screen
        // pauses.
        AbstractProviderActivity.visibleActivity = null;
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
        
        // Map screens are reported through AbstractProviderActivity.getVisibleActivity() as well.
        AbstractProviderActivity.visibleActivity = this;
    }
    
    @Override
    protected void onDestroy() {
        if(null != providerHelper)
        {
            providerHelper = null;
        }
        
        super.onDestroy();
    }
}
