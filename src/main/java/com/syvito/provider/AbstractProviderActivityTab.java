package com.syvito.provider;

import android.app.TabActivity;
import android.os.Bundle;

/**
 * The tab-host variant of AbstractProviderActivity: the same providerHelper lifecycle for
 * activities that hold tabs.
 */
public abstract class AbstractProviderActivityTab extends TabActivity {
    
    /**
     * A subclass may set this before super.onCreate to use its own helper.
     */
    protected ProviderHelper               providerHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Start monitoring sensors, unless the subclass has created its own helper already.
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
        
        // Between a pause and the next resume no activity counts as visible.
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
        
        // Set after super.onResume, which resumes the tab contents, so the tab host itself is
        // the visible activity.
        AbstractProviderActivity.visibleActivity = this;
    }
    
    @Override
    protected void onDestroy() {
        if(null != providerHelper)
        {
            // The helper gets no call here; Android pauses an activity before destroying it, so
            // onPause has already disabled the monitors.
            providerHelper = null;
        }
        
        super.onDestroy();
    }
}
