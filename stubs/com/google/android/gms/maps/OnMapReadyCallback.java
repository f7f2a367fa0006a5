// Stand-in for Google Maps v2 OnMapReadyCallback: receives the GoogleMap once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap _googleMap);
}
