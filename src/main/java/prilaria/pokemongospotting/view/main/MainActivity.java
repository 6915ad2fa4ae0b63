/*
 * Hosts a two-page map/chat ViewPager with a toolbar, tabs, an ad banner and a marker FAB, and
 * forwards fragment callbacks to PokeMapFragment. onCreate binds the views, builds the pager
 * adapter, the fragments and the GoogleApiClient, and reads the anonymous flag from the intent.
 * That flag hides the FAB and the marker menu items and shows Register instead. markerStatus
 * switches between adding markers and saving them, and it drives both the FAB icon and the
 * add/finish menu items through invalidateOptionsMenu. GPS updates are started through
 * startLocationListen and stopped on back, exit, logout or destroy; the GoogleApiClient connects
 * in onStart and disconnects in onStop.
 */
package prilaria.pokemongospotting.view.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.auth.FirebaseAuth;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import prilaria.pokemongospotting.R;
import prilaria.pokemongospotting.presenterinteractor.main.MainPagerAdapter;
import prilaria.pokemongospotting.server.PlayApiModule;
import prilaria.pokemongospotting.server.SettingsModule;
import prilaria.pokemongospotting.server.ads.AdModule;
import prilaria.pokemongospotting.shared.BaseActivity;
import prilaria.pokemongospotting.view.chat.ChatFragment;
import prilaria.pokemongospotting.view.login.DisclaimerDialog;
import prilaria.pokemongospotting.view.login.LoginActivity;
import prilaria.pokemongospotting.view.login.NicknameDialog;
import prilaria.pokemongospotting.view.map.PokeMapFragment;

import pl.tajchert.nammu.Nammu;

public class MainActivity extends BaseActivity implements
        PokeMapFragment.OnFragmentInteractionListener,
        ChatFragment.OnFragmentInteractionListener, LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static String TAG = "MainActivity";

    private PokeMapFragment pokeMapFragment;

    private ChatFragment chatFragment;

    private MainPagerAdapter pagerAdapter;

    /**
     * True while marker-adding mode is on; addMarker and saveMarker each flip it as their last
     * step.
     */
    private boolean markerStatus = false;
    /**
     * Set only after requestLocationUpdates has run, so onDestroy calls stopLocationListen only
     * when locationManager is set; otherwise removeUpdates would be called on a null manager.
     */
    private boolean locationUpdateStatus = false;
    /**
     * Set after the first addMarker that enters add mode, so the "Click to add a marker" hint
     * appears once per activity instance.
     */
    private boolean firstTimemarker = false;

    private boolean closingProperly = false;

    private LocationManager locationManager;
    /**
     * Last fix received; onProviderEnabled pushes it again when the provider comes back on.
     */
    private Location location;

    private GoogleApiClient googleApiClient;

    @BindView(R.id.main_pager)
    ViewPager viewPager;

    @BindView(R.id.main_toolbar)
    Toolbar toolbar;

    @BindView(R.id.main_tabs)
    TabLayout tabLayout;

    @BindView(R.id.map_fab)
    FloatingActionButton floatingMapButton;

    @BindView(R.id.adview_mapfragment)
    AdView mapfragmentAdView;

    /**
     * Read from the intent in onCreate; when the extra is absent it defaults to true, so the
     * screen behaves as for a guest.
     */
    private boolean isAnonymous;

    private SettingsModule settingsModule;

    private AdModule adModule;

    private NicknameDialog nicknameDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires continuously while dragging, so the FAB shows or hides as
                // soon as the map page is the reported position, not only once a page settles. For
                // anonymous users the FAB was set GONE and disabled, so it is never touched here.
                switch (position) {
                    case MainPagerAdapter.MAP_PAGE:
                        if (!isAnonymous) {
                            floatingMapButton.show(); //main map fab

                        }
                        break;
                    case MainPagerAdapter.CHAT_PAGE:
                        if (!isAnonymous) {
                            floatingMapButton.hide(); //main map fab
                        }
                        break;
                    default:
                        if (!isAnonymous) {
                            floatingMapButton.hide();
                        }
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        adModule = new AdModule(this);
        adModule.initializeMainBanner().startBanner(mapfragmentAdView);

        PlayApiModule playApiModule = new PlayApiModule(this);
        // The field is still null at this point; the client returned by the module replaces it.
        googleApiClient = playApiModule.createGoogleApiClient(googleApiClient);

        Nammu.init(getApplicationContext());

        //Attempt to get first fragment
        pokeMapFragment = (PokeMapFragment) pagerAdapter.getItem(MainPagerAdapter.MAP_PAGE);
        chatFragment = (ChatFragment) pagerAdapter.getItem(MainPagerAdapter.CHAT_PAGE);

        // When the adapter gives back no map fragment, only an error is logged at this step.
        if (pokeMapFragment != null) {
            pokeMapFragment.setGoogleApiClient(googleApiClient);
        } else {
            Log.e(TAG, "googlePlayConnected: Fragment error");
        }

        // Example: an intent without this extra yields true, which hides the FAB and the marker
        // items and shows the Register menu item.
        isAnonymous = getIntent().getBooleanExtra(getResources().getString(R.string.is_anonymous), true);

        pokeMapFragment.setAnonymous(isAnonymous);

        if (isAnonymous) {
            Log.e(TAG, "onCreate: Anonymous detected");
            // The FAB is both hidden and disabled, so it can neither be seen nor clicked by a
            // guest.
            floatingMapButton.setVisibility(View.GONE);
            floatingMapButton.setEnabled(false);
        }else {
            Log.e(TAG, "onCreate: User detected");
        }
    }


    @Override
    protected void onStart() {
        googleApiClient.connect();
        super.onStart();

    }

    @Override
    public void onLocationChanged(Location location) {
        Log.e(TAG, "onLocationChanged: " + location.getLatitude() + " " + location.getLongitude());

        this.location = location;

        // The null check keeps onCoordinateChanged, which dereferences pokeMapFragment without
        // checking, from being reached with no fragment.
        if (pokeMapFragment != null) {
            onCoordinateChanged(location.getLatitude(), location.getLongitude());
        } else {
            Log.e(TAG, "onLocationChanged: : pokeMapFragment null");
        }

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {
        // Re-sends the stored fix to the map when the provider is re-enabled; before any fix has
        // arrived, nothing happens.
        if (location != null) {
            onLocationChanged(location);
        }
    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Location updates are stopped after super.onBackPressed starts closing the activity.
        closingProperly = true;
        stopLocationListen();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Also covers a destroy that did not come through back or exit, such as a rotation.
        if (locationUpdateStatus) {
            stopLocationListen();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        MenuItem finishMarker = menu.findItem(R.id.finish_marker);
        MenuItem addMarker = menu.findItem(R.id.add_marker);
        MenuItem register = menu.findItem(R.id.register_account);

        // Finish is hidden when the menu is first built; onPrepareOptionsMenu then decides the
        // real visibility on each menu refresh.
        finishMarker.setVisible(false);

        if (isAnonymous) {
            addMarker.setVisible(false);
            register.setVisible(true);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem addMarker = menu.findItem(R.id.add_marker);
        MenuItem finishMarker = menu.findItem(R.id.finish_marker);
        MenuItem register = menu.findItem(R.id.register_account);

        if (isAnonymous) {
            addMarker.setVisible(false);
            finishMarker.setVisible(false);
            register.setVisible(true);
        } else {
            // Signed-in users see exactly one of Add and Finish. Example: with markerStatus true,
            // Finish is visible and Add is hidden.
            addMarker.setVisible(!markerStatus);
            finishMarker.setVisible(markerStatus);
        }


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        boolean result = true;

        // Ids not handled here go to the superclass, and its answer is returned.
        switch (item.getItemId()) {
            case R.id.register_account:
                register();
                break;
            case R.id.add_marker:
                addMarker();
                break;
            case R.id.finish_marker:
                saveMarker();
                break;
            case R.id.refresh_map:
                refreshMap();
                break;
            case R.id.logout:
                safeLogout();
                break;
            case R.id.exit:
                safeExit();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;


        }
        return result;
    }

    /**
     * Reached from the Finish menu item and from addMarker when add mode is already on. The
     * fragment is told to finish only while markerStatus is true; the flip at the end then turns
     * true into false. The FAB icon goes back to the add-location image.
     */
    public void saveMarker() {

        if (markerStatus) {
            onFinishMapMarker();
        }

        invalidateOptionsMenu();

        Toast.makeText(MainActivity.this, "Saving markers...", Toast.LENGTH_SHORT).show();
        floatingMapButton.setImageResource(R.drawable.ic_add_location_white_48dp);

        markerStatus = !markerStatus;
    }

    /**
     * Reachable from the Register menu item, which onCreateOptionsMenu and onPrepareOptionsMenu
     * make visible to anonymous users.
     */
    private void register() {
        MainDialog mainDialog = new MainDialog(this);
        mainDialog.registerDialog(this);
    }

    /**
     * Bound to the FAB click by the view binder and also used by the Add menu item. In add mode it
     * delegates to saveMarker. Otherwise it asks the fragment to enable marker placement.
     * markerStatus is flipped and firstTimemarker is set whether or not that request succeeded.
     */
    @OnClick(R.id.map_fab)
    public void addMarker() {

        if (markerStatus) {
            saveMarker();
        } else {
            if (onEnableAddMapMarker()) {
                invalidateOptionsMenu();
                if (!firstTimemarker) {
                    Toast.makeText(MainActivity.this, "Click to add a marker on the map.", Toast.LENGTH_SHORT).show();
                }
                // markerStatus has not been flipped yet at this point, so false means add mode is
                // being entered and the FAB shows the done icon.
                if (!markerStatus) {
                    floatingMapButton.setImageResource(R.drawable.ic_done_white_48dp);
                } else {
                    floatingMapButton.setImageResource(R.drawable.ic_add_location_white_48dp);
                }
            } else {
                Toast.makeText(MainActivity.this, "Loading... please wait", Toast.LENGTH_SHORT).show();
            }
            markerStatus = !markerStatus;
            firstTimemarker = true;
        }
    }

    /**
     * Clears every entry in the default shared preferences and resets the disclaimer so it shows
     * again. It then signs out of Firebase and Facebook, opens LoginActivity and closes this
     * activity through safeExit.
     */
    public void safeLogout() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();

        LovelyInfoDialog.reset(this, DisclaimerDialog.disclaimerID);
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();

        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
        safeExit();
    }

    /**
     * Location updates are stopped before finish() so the listener is removed while the activity
     * is still alive.
     */
    public void safeExit() {
        closingProperly = true;
        stopLocationListen();
        finish();
    }

    @Override
    public void checkNickname() {

        // Only signed-in users are asked for a nickname.
        if (!isAnonymous) {

            if (settingsModule == null) {
                settingsModule = new SettingsModule(MainActivity.this);
            } if (nicknameDialog == null) {
                nicknameDialog = new NicknameDialog();

                final AlertDialog dialog = nicknameDialog.buildNicknameCheckerDialog(MainActivity.this);

                // The builder has already shown the dialog, so the button exists. Replacing its
                // View listener removes the dialog's default dismiss-on-click, and the dialog
                // stays open until the input passes.
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        EditText input = nicknameDialog.getNicknameInput();

                        // Rejects empty text and text that is exactly one space. Example: "" and "
                        // " show the toast and keep the dialog open, while "  " (two spaces) is
                        // saved and closes the dialog.
                        if (input.length() > 0 && !input.getText().toString().equals(" ")) {
                            settingsModule.changeNickname(input.getText().toString());
                            dialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), "Nickname must not be empty", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }

    }

    /**
     * getPackageInfo can throw NameNotFoundException, which is passed on to the caller. Example:
     * installed versionCode 5 and versionCheck 6 shows the update prompt. killServer is checked by
     * a separate if, so when both conditions hold the prompt is shown and finish() is also called
     * straight away.
     */
    public void checkSettings(int versionCheck, boolean killServer) throws PackageManager.NameNotFoundException {

        final PackageManager pm = this.getPackageManager();
        PackageInfo pInfo = pm.getPackageInfo(this.getPackageName(), 0);
        if (pInfo.versionCode < versionCheck) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Please update to the newest version");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    finish();
                }
            });
            // The prompt cannot be dismissed with back or by touching outside it, so OK is the
            // only way out, and OK finishes the activity.
            builder.setCancelable(false);
            AlertDialog alert = builder.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } if (killServer) {
            finish();
        }

    }

    @Override
    public void onCoordinateChanged(double lat, double lon) {
        pokeMapFragment.onMapUpdate(lat, lon);
    }

    @Override
    public boolean onEnableAddMapMarker() {
        if (pokeMapFragment == null) {
            return false;
        }
        pokeMapFragment.enableMapMarker();
        return true;
    }

    @Override
    public void onFinishMapMarker() {
        if (pokeMapFragment != null) {
            pokeMapFragment.finishMapMarker();
        }
    }

    @Override
    public void updateSettings() {

    }

    @Override
    public void refreshMap() {
        if (pokeMapFragment != null) {
            pokeMapFragment.onRefreshMap();
        }
    }

    @Override
    public void startLocationListen() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Asks for GPS fixes no more often than every 1000 ms and 10 metres, delivered to this
            // activity's onLocationChanged. Without fine or coarse permission nothing is requested
            // and locationUpdateStatus stays false.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, this);
            locationUpdateStatus = true;
        }
    }

    public void stopLocationListen() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Unregisters this listener and drops the manager; startLocationListen fetches a new
            // manager the next time it runs.
            locationManager.removeUpdates(this);
            locationManager = null;
            locationUpdateStatus = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed to Nammu, which onCreate initialised with the application
        // context.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
