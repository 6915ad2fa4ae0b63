/*
 * Holds two Nammu permission callbacks, one for fine and one for coarse location, that behave
 * identically. What they do depends on the constructor used. In an instance built from the
 * fragment, a grant re-runs onMapReady once setGoogleMap has supplied a map. In an instance built
 * from LoginActivity, a refusal asks that activity to check the permission again. The other branch
 * does nothing, because its target field stays null.
 */
package prilaria.pokemongospotting.shared;

import com.google.android.gms.maps.GoogleMap;

import prilaria.pokemongospotting.view.login.LoginActivity;
import prilaria.pokemongospotting.view.main.MainActivity;
import prilaria.pokemongospotting.view.map.PokeMapFragment;

import pl.tajchert.nammu.PermissionCallback;

public class PermissionCallbacks {

    private LoginActivity loginActivity;
    private PokeMapFragment pokeMapFragment;
    private MainActivity mainActivity;
    private GoogleMap googleMap;
    private boolean startLocationListen;
    private static String TAG = "PermissionCallbacks";

    public PermissionCallbacks(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    public void setStartLocationListen(boolean startLocationListen) {
        this.startLocationListen = startLocationListen;
    }

    public PermissionCallbacks(PokeMapFragment pokeMapFragment) {
        this.pokeMapFragment = pokeMapFragment;
    }

    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public final PermissionCallback permissionFineLocationCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            // A grant that arrives before setGoogleMap has been called is ignored, because there
            // is no map yet to pass to onMapReady.
            if (pokeMapFragment != null && googleMap != null) {
                pokeMapFragment.onMapReady(googleMap);
            }

        }

        @Override
        public void permissionRefused() {
            // A refusal is ignored in an instance built from the fragment, because loginActivity
            // is null there.
            if(loginActivity != null) {
                loginActivity.checkLocationPermission();
            }
        }
    };

    public final PermissionCallback permissionCoarseLocationCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            if (pokeMapFragment != null && googleMap != null) {
                pokeMapFragment.onMapReady(googleMap);
            }

        }

        @Override
        public void permissionRefused() {
            if(loginActivity != null) {
                loginActivity.checkLocationPermission();
            }
        }
    };
}
