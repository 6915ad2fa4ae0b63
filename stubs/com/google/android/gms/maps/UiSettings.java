/** Stand-in for the Google Maps UI settings: only remembers the switches. */
package com.google.android.gms.maps;

public class UiSettings {

    private boolean zoomControlsEnabled;
    private boolean myLocationButtonEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
