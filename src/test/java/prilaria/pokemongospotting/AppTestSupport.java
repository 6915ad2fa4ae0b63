/*
 * Drives the tests through Robolectric's main looper while the app's asynchronous work completes.
 * waitFor polls a condition between looper runs and fails the test after its limit, while settle
 * only waits a fixed time. read, openMain and googleMap build on these to read a database node, to
 * sign in and open MainActivity, and to get the map page's map. find locates views by type.
 */
package prilaria.pokemongospotting;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import prilaria.pokemongospotting.view.main.MainActivity;
import prilaria.pokemongospotting.view.map.PokeMapFragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: waiting for the app's background work, and opening the map screen. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds; the app's Rx work runs on io threads. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 500 rounds with a 10 ms sleep each, so about five seconds plus the work itself
        // before the test fails. The condition is checked right after each idle, so one that is
        // already true returns without sleeping.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Lets pending background and main-thread work finish. */
    public static void settle() throws Exception {
        // Always 30 rounds, about 300 ms, with no condition to end early.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Reads a database node once, as the app does. */
    public static <T> T read(String path, final Class<T> type) throws Exception {
        // One-element arrays let the anonymous listener hand back the value and the done flag.
        final Object[] value = new Object[1];
        final boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue(type);
                done[0] = true;
            }

            // If the read is cancelled, done stays false and waitFor fails the test after its
            // limit.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        waitFor(() -> done[0]);
        // A missing node gives a null value, so read returns null; LoginScreenTest polls on that.
        return type.cast(value[0]);
    }

    public static void grantLocation() {
        // Granting both location permissions means LoginActivity's check finds fine location
        // granted and asks nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Signs in as the login screen does for this kind of user, then opens MainActivity as it does. */
    public static ActivityController<MainActivity> openMain(boolean anonymous) throws Exception {
        if (anonymous) {
            // Neither sign-in call is awaited; settle lets it finish before MainActivity is built.
            FirebaseAuth.getInstance().signInAnonymously();
        } else {
            // These are the same credentials LoginScreenTest uses for its account user.
            FirebaseAuth.getInstance().createUserWithEmailAndPassword("ash@example.com", "pikachu1");
        }
        settle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("is_anonymous", anonymous);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle();
        return controller;
    }

    public static PokeMapFragment mapFragment(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PokeMapFragment) {
                return (PokeMapFragment) fragment;
            }
        }
        // Thrown when no PokeMapFragment is attached to the activity.
        throw new AssertionError("no map page");
    }

    public static GoogleMap googleMap(MainActivity activity) throws Exception {
        // The map view is a child fragment of the map page, looked up by R.id.map_fragment.
        SupportMapFragment mapView = (SupportMapFragment) mapFragment(activity).getChildFragmentManager()
                .findFragmentById(R.id.map_fragment);
        final GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // Lets getMapAsync deliver its callback. If the map is still not ready after this, null is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The first view of that type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Pre-order and depth first: the view itself is checked before its children. null means
        // there is no match anywhere below.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
