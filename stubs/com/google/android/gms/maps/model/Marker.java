/** Stand-in for a Google Maps marker: an id, its options and the map's marker list it sits in. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final String id;
    private final MarkerOptions options;
    private final List<Marker> mapMarkers;

    /** Made by GoogleMap.addMarker; mapMarkers is the map's own list of kept markers. */
    public Marker(String id, MarkerOptions options, List<Marker> mapMarkers) {
        this.id = id;
        this.options = options;
        this.mapMarkers = mapMarkers;
    }

    public String getId() {
        return id;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
