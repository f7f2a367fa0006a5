/*
 * Narrows the theme tab to coupons: its root themes are those of ltype coupon, and it accepts
 * navigation only to locations of that ltype.
 */
package com.syvito.android;

import com.syvito.common.Location;
import com.syvito.common.Theme;

import java.util.List;

import org.jsonx.JSONObject;

/**
 * Theme tab for coupons.
 */
public class TabCoupons extends TabThemes {

    public TabCoupons(JSONObject _tabd) {
        super(_tabd, R.drawable.top_coupons);
        // ActivityLocationsTab names the list after the tab's ltype
        setString("ltype", "coupon");
    }

    @Override
    protected List<Theme> _getRootThemes() {
        return _getRootThemesForLType("coupon");
    }

    @Override
    public boolean isNavigationSupportedForLocation(Location _l) {
        return _l.isLType("coupon");
    }
}
