/*
 * Shows a Google map inside the host activity and lets the user pin finds onto it, coordinating a
 * presenter, an interactor, a PokeMapModule and a SettingsModule. The host must implement
 * OnFragmentInteractionListener, and setAnonymous has to be called before onCreateView, because
 * the flag is copied into the module and the interactor there. The map arrives asynchronously in
 * onMapReady, so every later entry point checks googleMap for null first. Marker placement is a
 * mode: enableMapMarker swaps info-window clicks for map clicks, each accepted tap opens a dialog,
 * and finishMapMarker restores the listeners and saves the queued markers.
 */
package prilaria.pokemongospotting.view.map;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import prilaria.pokemongospotting.R;
import prilaria.pokemongospotting.presenterinteractor.map.PokeMapInteractor;
import prilaria.pokemongospotting.presenterinteractor.map.PokeMapPresenter;
import prilaria.pokemongospotting.server.PokeMapModule;
import prilaria.pokemongospotting.server.SettingsModule;
import prilaria.pokemongospotting.shared.PermissionCallbacks;
import prilaria.pokemongospotting.view.main.MainActivity;
import prilaria.pokemongospotting.view.pokemon.PokemonActivity;

import pl.tajchert.nammu.Nammu;

/**
 * Listens for when the map is ready for display and when a marker's info window
 * is clicked. Also contains all methods for mapping
 * including user input as well as all map logic.
 *
 */
public class PokeMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {
    private static String TAG = "PokeMap Fragment";
    private static final int COARSE_LOCATION = 9000;
    private static final int FINE_LOCATION = 9001;

    private OnFragmentInteractionListener mainActivityListener;
    /**
     * Last known user position. It is the camera target and the centre of the box that limits
     * where non-admins may place markers.
     */
    private LatLng current;
    private GoogleApiClient googleApiClient;
    /**
     * Stays null until onMapReady runs, which is why the public entry points guard against it.
     */
    private GoogleMap googleMap;

    private SettingsModule settingsModule;
    private PokeMapPresenter pokeMapPresenter;
    private PokeMapInteractor pokeMapInteractor;
    private PokeMapModule pokeMapModule;
    private boolean isAnonymous;
    private FirebaseUser firebaseUser;

    /**
     * Starting at (0, 0) means getCurrent and the placement range check never see a null position
     * before the first location update arrives.
     */
    public PokeMapFragment() {
        // Required empty public constructor
        current = new LatLng(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map_fragment);

        ButterKnife.bind(this, getActivity());
        // isAnonymous is read once here, so calling setAnonymous after this point does not reach
        // the module or the interactor.
        pokeMapModule = new PokeMapModule(this);
        pokeMapModule.setAnonymous(isAnonymous);

        // onMapReady is called later on the main thread, so googleMap is still null when this
        // method returns.
        mapFragment.getMapAsync(this);
        pokeMapPresenter = new PokeMapPresenter();
        pokeMapInteractor = new PokeMapInteractor(this);
        pokeMapInteractor.setAnonymous(isAnonymous);

        // The host listener is already set, because onAttach runs before onCreateView in the
        // fragment lifecycle.
        startLocationUpdates();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here guarantees mainActivityListener is non-null for as long as the fragment is
        // attached.
        if (context instanceof OnFragmentInteractionListener) {
            mainActivityListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.getUiSettings().setZoomControlsEnabled(true);
        // The settings module is created here rather than in onCreateView because it needs the
        // ready map to apply the retrieved settings.
        settingsModule = new SettingsModule(getActivity());
        settingsModule.retrieveSettings(pokeMapModule, googleMap);
        pokeMapInteractor.retrieveLastMapLocation(googleMap, googleApiClient);

        // Tapping a marker's info window opens its detail screen, except while enableMapMarker has
        // replaced this listener.
        googleMap.setOnInfoWindowClickListener(this);

        //Check fine location and coarse location
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Either permission is enough to show the my-location layer and button; if neither is
            // granted, a request is made instead.
            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        } else {
            checkLocationPermission();
        }

    }
    /**
     * Location updates that arrive before the map is ready are dropped, and current is not updated
     * for them either.
     */
    public void onMapUpdate(double latitude, double longitude) {
        if (googleMap != null) {
            current = new LatLng(latitude, longitude);
            moveCamera();
            pokeMapInteractor.updateMapLocation(latitude, longitude);
            pokeMapModule.attemptToAddMarker(googleMap);
        }
    }

    //Move camera to new location, only triggered once for activity
    public void moveCamera() {
        // The first update animates to zoom 16 and sets the presenter's flag, so later updates
        // leave the camera wherever the user has panned it.
        if (!pokeMapPresenter.isCameraMoved()) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current, 16));
            pokeMapPresenter.setCameraMoved(true);
        }
    }

    public void onCurrentUpdate() {
        if (googleMap != null) {
            pokeMapModule.attemptToAddMarker(googleMap);
        }
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient){
        this.googleApiClient = googleApiClient;
    }

    public void setAnonymous(boolean isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    /**
     * Returns false when the map is not ready, so the caller knows placement mode was not entered.
     * The info-window listener is cleared so that taps on existing markers do not navigate away
     * while placing.
     */
    public boolean enableMapMarker() {
        boolean enabled = false;
        if (googleMap != null) {
            googleMap.setOnInfoWindowClickListener(null);
            googleMap.setOnMapClickListener(
                    new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng point) {
                            // Admins skip the range check. For example, with getMarkerLat of 0.01
                            // and current latitude 40.0, a tap at 40.005 passes (difference 0.005)
                            // and one at 40.02 is rejected. Both axes must be strictly inside
                            // their limits, so the allowed area is a box, not a circle.
                            if (!getPokeMapModule().isAdmin())
                                //If place marker clicked outside of area, toast
                                if (Math.abs(point.latitude - current.latitude) < pokeMapModule.getMarkerLat() &&
                                        Math.abs(point.longitude - current.longitude) < pokeMapModule.getMarkerLong())
                                    buildPokemonDialog(point);
                                else {
                                    Toast.makeText(getActivity(), "Sorry, you clicked too far away! Please try to place marker closer.",
                                            Toast.LENGTH_LONG).show();
                                }
                            else
                                buildPokemonDialog(point);
                        }
                    }
            );

            enabled = true;
        }
        return enabled;
    }

    //Accessors
    public PokeMapModule getPokeMapModule() {
        return pokeMapModule;
    }


    /**
     * Builds a two-field input dialog for a tapped point. Only a valid name adds a marker at that
     * point.
     */
    private void buildPokemonDialog(final LatLng point) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Found something interesting? Add the location for other people!");
        builder.setMessage("It can be a pokemon, item, or whatever!");
        LinearLayout addMarkerView = new LinearLayout(getContext());
        addMarkerView.setOrientation(LinearLayout.VERTICAL);

        final EditText pokemonInput = new EditText(getActivity());
        pokemonInput.setHint("i.e. Pokemon Name");
        addMarkerView.addView(pokemonInput);

        final EditText descriptionInput = new EditText(getActivity());
        descriptionInput.setHint("i.e. CP: 1000 or Bonus item nearby too!");
        addMarkerView.addView(descriptionInput);

        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        dialogParams.setMargins(20,20,20,20);
        pokemonInput.setLayoutParams(dialogParams);
        descriptionInput.setLayoutParams(dialogParams);
        builder.setView(addMarkerView);

        //Dialog buttons
        builder.setPositiveButton("Add Location", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // DO nothing as it is overriden by view
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // getButton returns the button only once the dialog has been shown, so this must come
        // after show().
        Button positiveButton = dialog.getButton(
                AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name must be 1 to 29 characters: "Pikachu" (7) passes, while an empty name
                // or one of 30 or more characters shows a toast. The description is not checked
                // and may be empty.
                if (pokemonInput.length() > 0 && pokemonInput.length() < 30) {
                    // The name and description are staged on the presenter because addPointToMap
                    // reads them from there when it builds the marker.
                    pokeMapPresenter.setPokemon(pokemonInput.getText().toString());
                    pokeMapPresenter.setDescription(descriptionInput.getText().toString());
                    addPointToMapCondition(point);
                    dialog.dismiss();
                    MainActivity activity = (MainActivity)getActivity();
                    activity.saveMarker();
                } else {
                    Toast.makeText(getActivity(), "Invalid Pokemon name", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    /**
     * Keeps the number of placed markers at the module's limit. For example, with a limit of 5 and
     * 5 markers already placed, the oldest is removed from the list and the map before the new one
     * is added, so the count stays at 5.
     */
    private void addPointToMapCondition(LatLng point) {
        if (pokeMapPresenter.getMarkerList().size() < pokeMapModule.getMarkStackSizeLimit()) {
            addPointToMap(point);
        }
        else {
            Marker toRemove = pokeMapPresenter.getMarkerList().removeFirst();
            toRemove.remove();

            // Pending entries belong to the newest markers of the list, so the oldest pending
            // entry is dropped only when the removed marker was one of them. After a save, for
            // example, the stack is empty and nothing is dropped.
            if (pokeMapModule.getToAddMarkerStack().size() > pokeMapPresenter.getMarkerList().size())
                pokeMapModule.getToAddMarkerStack().removeFirst();

            addPointToMap(point);
        }
    }

    /**
     * Draws the marker, queues its data in the module for a later save, and records the Marker in
     * the presenter's list so that addPointToMapCondition can evict it. The " (0)" suffix is part
     * of the title shown in the info window.
     */
    private void addPointToMap(LatLng point) {
        Marker googleMarker = googleMap.addMarker(new MarkerOptions()
                .icon(
                        BitmapDescriptorFactory.fromResource(R.drawable.pokeballsmallmarker)
                )
                .position(point)
                .title(pokeMapPresenter.getPokemon() + " (0)")
                .snippet(pokeMapPresenter.getDescription()));

        pokeMapModule.addMarkerToStack(
                point.latitude,
                point.longitude,
                pokeMapPresenter.getPokemon(),
                pokeMapPresenter.getDescription());
        pokeMapPresenter.getMarkerList().add(googleMarker);
    }

    public LatLng getCurrent() {
        return current;
    }
    /**
     * Changing the position also retries adding markers through the module, provided the map is
     * ready.
     */
    public void setCurrent(LatLng current) {
        this.current = current;
        onCurrentUpdate();
    }

    /**
     * Reverses enableMapMarker, re-enabling info-window navigation and turning off tap placement,
     * then has the module save whatever is queued.
     */
    public void finishMapMarker() {
        if (googleMap != null) {
            googleMap.setOnInfoWindowClickListener(this);
            googleMap.setOnMapClickListener(null);

            if (pokeMapModule != null) {
                pokeMapModule.saveMarker(googleMap);
            }
        }
    }

    public void setSettings(double viewLat, double viewLong, double talkLat, double talkLong,
                            double markerLat, double markerLong) {
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        prilaria.pokemongospotting.shared.objects.Marker clickedMarker =
                getPokeMapPresenter().getMarkerHashMap().get(marker.getId());
        Intent intent = new Intent(getActivity(), PokemonActivity.class);
        intent.putExtra(getResources().getString(R.string.markers), clickedMarker);
        startActivity(intent);
    }

    /**
     * Clearing removes every marker from the map before the module loads them again, so markers
     * are not drawn twice.
     */
    public void onRefreshMap() {
        if (googleMap != null) {
            googleMap.clear();
            pokeMapModule.retrieveMarkers(googleMap);
        }
    }

    @Override
    public void onDetach() {
        // checkNickname and startLocationUpdates use this listener, so they only work while the
        // fragment is attached.
        super.onDetach();
        mainActivityListener = null;

        // These null checks cover a detach that happens before onCreateView or onMapReady has
        // created the objects.
        if (pokeMapInteractor != null)
            pokeMapInteractor.onDetach();
        if (pokeMapModule != null)
            pokeMapModule.onDestroy();
        if (settingsModule != null)
            settingsModule.onDestroy();

    }


    public PokeMapPresenter getPokeMapPresenter() {
        return pokeMapPresenter;
    }

    public void checkNickname() {
        mainActivityListener.checkNickname();
    }

    public void startLocationUpdates() {
        mainActivityListener.startLocationListen();
    }

    //Location Sections
    public void checkLocationPermission() {
        // Fine location is requested first, and coarse only when fine is already granted. When
        // called from onMapReady, neither permission is held, so the fine branch is the one taken.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionCallbacks permissionCallbacks = new PermissionCallbacks(this);
            // The callbacks get the map so they can enable the location layer once permission is
            // granted.
            permissionCallbacks.setGoogleMap(googleMap);
            Nammu.askForPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, permissionCallbacks.permissionFineLocationCallback);

        } else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            PermissionCallbacks permissionCallbacks = new PermissionCallbacks(this);
            permissionCallbacks.setGoogleMap(googleMap);
            Nammu.askForPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, permissionCallbacks.permissionCoarseLocationCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        // Passing the results to Nammu is what lets the callbacks registered in
        // checkLocationPermission run.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The host activity implements this contract. It is checked in onAttach, and this fragment
     * uses it to start location listening and to check the nickname.
     */
    public interface OnFragmentInteractionListener {
        void onCoordinateChanged(double latitude, double longitude);
        boolean onEnableAddMapMarker();
        void onFinishMapMarker();
        void refreshMap();
        void startLocationListen();
        void checkNickname();
        void updateSettings();
    }
}
