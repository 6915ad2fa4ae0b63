/*
 * Keeps track of the map's current location. It looks up the last known device location on an I/O
 * thread, falling back to a location saved in default shared preferences. Then, on the main
 * thread, it moves the camera, saves the result and hands it to the fragment. Every saved location
 * is also forwarded to an UpdateModule built from the same fragment, which also receives the
 * anonymous flag. onDetach releases both the RxJava subscription and the update module.
 */
package prilaria.pokemongospotting.presenterinteractor.map;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import prilaria.pokemongospotting.server.UpdateModule;
import prilaria.pokemongospotting.view.map.PokeMapFragment;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PokeMapInteractor {
    private static String TAG = "PokeMapInteractor";

    /**
     * Preference keys for the saved coordinates. The doubles are stored as raw long bits because
     * SharedPreferences has no double type.
     */
    private String latString = "latString";
    private String longString = "longString";

    /**
     * Held so onDetach can cancel a pending lookup; each call to retrieveLastMapLocation replaces
     * it with the newest one.
     */
    private Subscription subscription;
    private boolean isAnonymous;
    private Context context;

    private UpdateModule updateModule;
    private PokeMapFragment pokeMapFragment;

    /**
     * @param pokeMapFragment supplies the context and receives the current location
     */
    public PokeMapInteractor(PokeMapFragment pokeMapFragment) {
        // The context is captured once here, so the fragment must already be attached, since
        // Fragment.getContext returns null otherwise.
        this.context = pokeMapFragment.getContext();
        this.pokeMapFragment = pokeMapFragment;
        this.updateModule = new UpdateModule(pokeMapFragment);
    }


    public void setAnonymous(boolean anonymous) {
        this.isAnonymous = anonymous;
        updateModule.setAnonymous(isAnonymous);
    }

    /**
     * Saves the location to the preferences and passes it to the update module
     * @param latitude double of latitude
     * @param longitude double of longitude
     */
    public void updateMapLocation(double latitude, double longitude) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(latString, Double.doubleToRawLongBits(latitude));
        editor.putLong(longString, Double.doubleToRawLongBits(longitude));
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // read already sees the new coordinates.
        editor.apply();
        updateModule.updateLocation(latitude, longitude);
    }

    /**
     * Finds the last known location (falling back to the saved one) off the main thread,
     * then moves the map camera there and stores it
     * @param googleMap map whose camera is moved
     * @param googleApiClient client used to query the last known location, may be null
     */
    public void retrieveLastMapLocation(final GoogleMap googleMap, final GoogleApiClient googleApiClient) {
        subscription = Observable.create(new Observable.OnSubscribe<LatLng>() {
            @Override
            public void call(Subscriber<? super LatLng> subscriber) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Starts from the saved location. Missing keys read as 0 bits, which decode to
                // 0.0, so (0, 0) means nothing was saved.
                LatLng p = new LatLng(Double.longBitsToDouble(prefs.getLong(latString, 0)), Double.longBitsToDouble(prefs.getLong(longString, 0)));

                //check permissions
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                } else {
                    // Reached only when fine or coarse location permission is granted. Otherwise
                    // nothing is emitted and the map is left unchanged.
                    Location loc = null;
                    if (googleApiClient != null) {
                        // The fused provider can return null, for example when no fix exists yet;
                        // in that case the saved value is kept.
                        loc = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                    }
                    if (loc != null) {
                        p = new LatLng(loc.getLatitude(), loc.getLongitude());
                    } else {
                        if (p.latitude == 0 && p.longitude == 0) {
                            Log.e(TAG, "Latlng: Not found");
                        }
                    }
                    subscriber.onNext(p);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LatLng>() {
                    @Override
                    public void call(LatLng p) {
                        // (0, 0) is treated as no location: the user sees a toast and the camera
                        // stays put, but the zero pair is still saved and passed on.
                        if (p.latitude == 0 && p.longitude == 0) {
                            Toast.makeText(pokeMapFragment.getActivity(), "First initialize... please wait", Toast.LENGTH_SHORT).show();
                        } else {
                            // Zoom level 14 centers the camera on p in a single step, without
                            // animation.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 14));
                        }
                        updateMapLocation(p.latitude, p.longitude);
                        pokeMapFragment.setCurrent(p);
                    }
                });
    }

    /**
     * Cancels the lookup so the main-thread callback cannot touch the map or fragment after
     * detach, then lets the update module release its own resources.
     */
    public void onDetach() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (updateModule != null) {
            updateModule.onDetach();
        }
    }

}
