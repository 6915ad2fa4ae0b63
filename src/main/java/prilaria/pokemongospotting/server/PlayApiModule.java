/*
 * Creates the Google Play services client used for location, with the main activity receiving its
 * connection and failure callbacks.
 */
package prilaria.pokemongospotting.server;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import prilaria.pokemongospotting.view.main.MainActivity;

/**
 * Methods that access the device to retrieve data.
 */

public class PlayApiModule {
    MainActivity activity;

    public PlayApiModule(MainActivity activity) {
        this.activity = activity;
    }

    public GoogleApiClient createGoogleApiClient(GoogleApiClient googleApiClient) {
        // Builds only when no client is passed in; an existing client is returned unchanged, and
        // nothing is connected here.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(activity)
                    .addOnConnectionFailedListener(activity)
                    .addApi(LocationServices.API)
                    .build();
        }
        return googleApiClient;
    }
}
