/*
 * Plain state holder with no logic. Its getters return the live collections, so a caller that
 * edits them changes the state every other caller sees.
 */
package prilaria.pokemongospotting.presenterinteractor.map;

import java.util.HashMap;
import java.util.LinkedList;

import prilaria.pokemongospotting.shared.objects.Marker;

/**
 * Holds map screen state: the entered description and pokemon, a camera-moved flag, and the marker
 * collections.
 */
public class PokeMapPresenter {
    private String description;
    private String pokemon;
    private boolean cameraMoved = false;
    /**
     * Google Maps marker handles, distinct from the app's own Marker type used as values in
     * markerHashMap.
     */
    private LinkedList<com.google.android.gms.maps.model.Marker> markerList;
    private HashMap<String, Marker> markerHashMap;

    public PokeMapPresenter() {
        markerHashMap = new HashMap<>();
        markerList = new LinkedList<>();
    }

    public LinkedList<com.google.android.gms.maps.model.Marker> getMarkerList() {
        return markerList;
    }

    public String getDescription(){
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setPokemon(String pokemon){
        this.pokemon = pokemon;
    }


    public String getPokemon(){
        return pokemon;
    }

    public HashMap<String, Marker> getMarkerHashMap() {
        return markerHashMap;
    }

    /**
     * Replaces the whole map, so references obtained earlier from getMarkerHashMap no longer
     * reflect the presenter's state.
     */
    public void setMarkerHashMap(HashMap<String, Marker> markerHashMap) {
        this.markerHashMap = markerHashMap;
    }

    public boolean isCameraMoved() {
        return cameraMoved;
    }

    public void setCameraMoved(boolean cameraMoved) {
        this.cameraMoved = cameraMoved;
    }
}
