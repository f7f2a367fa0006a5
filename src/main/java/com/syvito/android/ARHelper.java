/*
 * Decides whether the augmented-reality view may be offered. It requires a current tab that is not
 * a search tab, the app's AR setting switched on, GPS support, and at least one of that tab's
 * locations within the configured maximum AR range.
 */
package com.syvito.android;

import android.view.Surface;

import com.syvito.common.Location;
import com.syvito.provider.OrientationProvider;

public class ARHelper
{
  public static boolean isARAvailable() { 
    AbstractTab tab = AbstractTab.getCurrentTab();
    // Each condition is negated inside one expression, so any single failing check (no current
    // tab, search tab, AR disabled, no GPS, nothing in range) makes the result false.
    return (!(tab==null || tab.isSearch() || (!App.instanceApp.augmentedRealityEnabled()) ||  
              !DABLL.isGPSSupported() ||  !isLocationsInRangeForAR()));
  }
  
  /**
   * Only Surface.ROTATION_270 passes; ROTATION_90, the other landscape rotation, returns false.
   */
  public static boolean isValidLandscape() {
    return OrientationProvider.getRotation()==Surface.ROTATION_270;
  }    

  // True if any location of the current tab lies within the AR range
  public static boolean isLocationsInRangeForAR()
  { 
    boolean isLocationsInRangeForAR=false;
    
    AbstractTab tab=AbstractTab.getCurrentTab();
    
    if (tab!=null)    
    {
     
      for (Location l : tab.getLocations())
      {
        // The comparison is inclusive, so a location exactly at the maximum range counts. An empty
        // location list leaves the result false.
        if ((DABLL.getDistanceToLocation(l)<=App.instanceApp.getArRangeMax())) 
        {
          isLocationsInRangeForAR=true;
          break;
        }
      }       
    }
        
    return isLocationsInRangeForAR;
  }
  
}
