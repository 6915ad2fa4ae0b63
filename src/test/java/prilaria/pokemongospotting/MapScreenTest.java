/*
 * Robolectric tests of the main map screen, each seeding Firebase records under markers and users,
 * opening MainActivity through AppTestSupport, then driving it with simulated GPS fixes, map taps,
 * dialog answers and menu clicks. The private helpers write marker and profile records, feed fixes
 * to the shadowed LocationManager, and read back which Pokemon names the map fragment's presenter
 * holds. Database and location callbacks land on the main looper, so each change is followed by
 * settle or by a waitFor on the expected state before anything is asserted. Profiles are keyed by
 * the signed-in user's id, so the tests call profile only after openMain.
 */
package prilaria.pokemongospotting;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import prilaria.pokemongospotting.shared.objects.Marker;
import prilaria.pokemongospotting.shared.objects.User;
import prilaria.pokemongospotting.view.login.LoginActivity;
import prilaria.pokemongospotting.view.main.MainActivity;
import prilaria.pokemongospotting.view.map.PokeMapFragment;
import prilaria.pokemongospotting.view.pokemon.PokemonActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilaria.pokemongospotting.AppTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    /**
     * Taken once per test instance, so marker ages are measured from when that test began; now
     * minus 60000 is one minute old.
     */
    private final long now = Calendar.getInstance().getTimeInMillis();

    /**
     * Every seeded marker is credited to user id u with username Misty and an empty description;
     * only position, name, vote counts and post time vary between tests.
     */
    private static void store(String key, double lat, double lng, String name, int up, int down, long time) {
        FirebaseDatabase.getInstance().getReference("markers").child(key)
                .setValue(new Marker(lat, lng, "u", "Misty", name, "", up, down, time));
    }

    /**
     * FirebaseAuth gives a null current user when no one is signed in, so this throws a
     * NullPointerException if it is called before openMain.
     */
    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Writes a User record under the current user's id with a fixed description; admin true is
     * what later lets waitForAdmin pass and lifts the placement and visibility limits checked
     * below.
     */
    private static void profile(String nickname, boolean admin) {
        FirebaseDatabase.getInstance().getReference("users").child(uid())
                .setValue(new User(nickname, "No profile description!", null, null, 1, 0, admin));
    }

    private static void gps(MainActivity activity, double lat, double lng) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Both stamps are set because Android counts a Location without a time or an
        // elapsed-realtime value as incomplete.
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // settle lets the location callback, and any database work it starts, run before the
        // caller asserts.
        settle();
    }

    /** The names of the markers on the map, once for each time one was drawn. */
    private static List<String> drawn(PokeMapFragment fragment) {
        List<String> names = new ArrayList<>();
        for (Marker marker : fragment.getPokeMapPresenter().getMarkerHashMap().values()) {
            names.add(marker.getPokemon());
        }
        return names;
    }

    /**
     * Repeats collapse here, so this answers only which names are on the map.
     */
    private static Set<String> shown(PokeMapFragment fragment) {
        return new HashSet<>(drawn(fragment));
    }

    /**
     * Counts entries in the list before it is folded into a set, so one report drawn twice gives 2
     * instead of 1.
     */
    private static int count(PokeMapFragment fragment, String name) {
        return Collections.frequency(drawn(fragment), name);
    }

    /**
     * Polls through waitFor until the presenter holds a marker with this Pokemon name; the seeded
     * names are unique, so each name stands for one record.
     */
    private static void waitShown(final PokeMapFragment fragment, final String name) throws Exception {
        waitFor(() -> shown(fragment).contains(name));
    }

    /** The map button's click is debounced until the main looper runs again. */
    private static void tapMapButton(MainActivity activity) throws Exception {
        activity.findViewById(R.id.map_fab).performClick();
        settle();
    }

    /**
     * The admin flag reaches the module asynchronously, so tests wait for it before relying on
     * admin behaviour.
     */
    private static void waitForAdmin(final PokeMapFragment fragment) throws Exception {
        waitFor(() -> fragment.getPokeMapModule().isAdmin());
    }

    /**
     * ShadowDialog gives null when no dialog has been shown yet, which is why callers check for
     * null before isShowing.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the open dialog's first field and presses its positive button. */
    private static void answer(String text) throws Exception {
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle runs the click's effects (a toast, the dialog closing or a database write) before
        // the caller checks them.
        settle();
    }

    @Test
    public void mapScreenShowsRecentMarkersNearbyAndItsBanner() throws Exception {
        // Pidgey is 0.001 degrees from the origin and is expected on the map, while Onix at 1, 1
        // is expected to stay off it; both are a minute old.
        store("near", 0.001, 0.001, "Pidgey", 1, 0, now - 60000);
        store("far", 1, 1, "Onix", 1, 0, now - 60000);
        grantLocation();
        MainActivity activity = openMain(false).get();
        PokeMapFragment fragment = mapFragment(activity);
        waitShown(fragment, "Pidgey");
        // An extra settle after the first marker shows gives any wrongly included marker time to
        // arrive, so the size check of 1 means something.
        settle();
        assertEquals(1, shown(fragment).size());
        // The banner counts as shown once the AdView holds a child view.
        assertTrue(((AdView) activity.findViewById(R.id.adview_mapfragment)).getChildCount() > 0);
    }

    @Test
    public void filterShowsNearbyRecentMarkersByVotesAndAdminsSeeAll() throws Exception {
        store("fresh", 0.001, 0.001, "Fresh", 0, 0, now - 60000);
        store("edge", 0.0049, -0.0049, "Edge", 0, 0, now - 60000);
        store("outside", 0.0051, 0, "Outside", 0, 0, now - 60000);
        store("downvoted", 0.001, 0.001, "Downvoted", 0, 4, now - 60000);
        store("threeDown", 0.001, 0.001, "ThreeDown", 5, 3, now - 60000);
        store("old", 0.001, 0.001, "Old", 0, 0, now - 3700000);
        store("oldUpvoted", 0.001, 0.001, "OldUpvoted", 1, 0, now - 3700000);
        store("recentDownvoted", 0.001, 0.001, "RecentDownvoted", 0, 2, now - 3100000);
        grantLocation();
        MainActivity activity = openMain(false).get();
        PokeMapFragment fragment = mapFragment(activity);
        waitShown(fragment, "Fresh");
        settle();
        // The expected set traces the filter: Edge at 0.0049 on both axes is inside but Outside at
        // 0.0051 is not; Downvoted (0 up, 4 down) is hidden but ThreeDown (5 up, 3 down) stays;
        // Old, 3700000 ms or about 62 minutes old with no votes, is hidden while OldUpvoted of the
        // same age with one upvote stays; RecentDownvoted, about 52 minutes old with 2 down, is
        // hidden.
        Set<String> expected = new HashSet<>();
        java.util.Collections.addAll(expected, "Fresh", "Edge", "ThreeDown", "OldUpvoted");
        assertEquals(expected, shown(fragment));

        // After the admin flag arrives, the test advances the main looper's clock by two seconds
        // and sends a second fix 0.001 away, then expects every marker the filter had dropped.
        profile("Ash", true);
        gps(activity, 0, 0);
        waitForAdmin(fragment);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        gps(activity, 0.001, 0);
        waitShown(fragment, "Outside");
        assertTrue(shown(fragment).containsAll(java.util.Arrays.asList("Downvoted", "Old", "RecentDownvoted")));
    }

    @Test
    public void gpsFixMovesTheMapSavesThePointAndUpdatesTheUser() throws Exception {
        // Snorlax is 0.0001 degrees from the coming fix at 49.25, -123.1, so it must be missing
        // before that fix and show exactly once after it.
        store("vancouver", 49.2501, -123.1001, "Snorlax", 0, 0, now - 60000);
        grantLocation();
        MainActivity activity = openMain(false).get();
        PokeMapFragment fragment = mapFragment(activity);
        profile("Ash", false);
        settle();
        assertFalse(shown(fragment).contains("Snorlax"));

        gps(activity, 49.25, -123.1);
        waitShown(fragment, "Snorlax");
        assertEquals(1, count(fragment, "Snorlax"));
        // The saved latitude is kept as a long holding the double's bits, so it is decoded with
        // longBitsToDouble before comparing to 49.25.
        assertEquals(49.25, Double.longBitsToDouble(PreferenceManager.getDefaultSharedPreferences(activity)
                .getLong("latString", 0)), 1e-9);
        final String path = "users/" + uid();
        // The user's position is written asynchronously; once the latitude is present, the
        // longitude and a time no earlier than the test start are checked.
        waitFor(() -> read(path + "/latitude", Double.class) != null);
        assertEquals(-123.1, read(path + "/longitude", Double.class), 1e-9);
        assertTrue(read(path + "/time", Long.class) >= now);
    }

    @Test
    public void userWithoutNicknameIsAskedForOne() throws Exception {
        grantLocation();
        MainActivity activity = openMain(false).get();
        // A profile with a null nickname, followed by a GPS fix, is what brings up the nickname
        // dialog.
        profile(null, false);
        gps(activity, 0.0001, 0.0001);
        waitFor(() -> dialog() != null && dialog().isShowing());

        // An empty answer gives a toast and leaves the dialog open; a real name closes it and is
        // saved as the user's username.
        answer("");
        assertEquals("Nickname must not be empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());

        answer("Brock");
        assertFalse(dialog().isShowing());
        assertEquals("Brock", read("users/" + uid() + "/username", String.class));
    }

    @Test
    public void accountUserAddsAMarkerFromTheMapButton() throws Exception {
        grantLocation();
        MainActivity activity = openMain(false).get();
        profile("Ash", false);
        gps(activity, 0, 0);
        final String path = "users/" + uid();
        // Waits until the fix is saved to the user record before placing, so the tap at 0.002,
        // 0.002 is judged against a known position.
        waitFor(() -> read(path + "/latitude", Double.class) != null);
        GoogleMap map = googleMap(activity);

        // The map button arms placement; the next map tap picks the spot and opens the naming
        // dialog.
        tapMapButton(activity);
        map.tapMap(new LatLng(0.002, 0.002));
        answer("Bulbasaur");
        waitShown(mapFragment(activity), "Bulbasaur");
        // The new marker's key is added to the user's markers list, and the saved record takes its
        // username from the profile (Ash), not the seeded Misty.
        waitFor(() -> read(path, User.class).getMarkers() != null);
        String key = read(path, User.class).getMarkers().get(0);
        Marker saved = read("markers/" + key, Marker.class);
        assertEquals("Bulbasaur", saved.getPokemon());
        assertEquals("Ash", saved.getUsername());
        assertEquals(0.002, saved.getLatitude(), 1e-9);
    }

    @Test
    public void placementMustBeStrictlyInsideTheBoxWithANameOf1To29UnlessAdmin() throws Exception {
        grantLocation();
        MainActivity activity = openMain(false).get();
        GoogleMap map = googleMap(activity);
        // With no fix and no admin rights, a tap must lie strictly within 0.005 degrees of the
        // origin on both axes.
        String tooFar = "Sorry, you clicked too far away! Please try to place marker closer.";

        tapMapButton(activity);
        // Exactly 0.005 on either axis counts as too far; the toast is checked after each tap.
        map.tapMap(new LatLng(0.005, 0));
        assertEquals(tooFar, ShadowToast.getTextOfLatestToast());
        map.tapMap(new LatLng(0, -0.005));
        assertEquals(tooFar, ShadowToast.getTextOfLatestToast());

        // 0.0049 on both axes is accepted and opens the naming dialog, where an empty name is
        // refused.
        map.tapMap(new LatLng(0.0049, -0.0049));
        answer("");
        assertEquals("Invalid Pokemon name", ShadowToast.getTextOfLatestToast());
        // A 30-character answer (the 29 letters plus '!') leaves the dialog open; the 29 letters
        // alone are accepted and close it.
        answer("abcdefghijklmnopqrstuvwxyzabc!");
        assertTrue(dialog().isShowing());
        answer("abcdefghijklmnopqrstuvwxyzabc");
        assertFalse(dialog().isShowing());

        // Once the user is an admin, a tap at 10, 10, far outside the box, still opens the naming
        // dialog.
        profile("Ash", true);
        gps(activity, 0, 0);
        waitForAdmin(mapFragment(activity));
        tapMapButton(activity);
        map.tapMap(new LatLng(10, 10));
        assertTrue(dialog().isShowing());
    }

    @Test
    public void refreshClearsTheMapAndLoadsTheMarkersAgain() throws Exception {
        store("near", 0.001, 0.001, "Pidgey", 0, 0, now - 60000);
        store("far", 1, 1, "Onix", 0, 0, now - 60000);
        grantLocation();
        MainActivity activity = openMain(false).get();
        PokeMapFragment fragment = mapFragment(activity);
        waitShown(fragment, "Pidgey");
        settle();
        // Presenter keys identify the drawn map markers; copying them before the refresh lets the
        // test tell old ids from new ones.
        Set<String> before = new HashSet<>(fragment.getPokeMapPresenter().getMarkerHashMap().keySet());

        shadowOf(activity).clickMenuItem(R.id.refresh_map);
        settle();
        Set<String> after = new HashSet<>(fragment.getPokeMapPresenter().getMarkerHashMap().keySet());
        // Only Pidgey is in range, so the reload draws exactly one marker under a key not seen
        // before.
        after.removeAll(before);
        assertEquals(1, after.size());
        GoogleMap map = googleMap(activity);
        // Tapping the info window of a marker the refresh removed starts nothing, while the
        // reloaded one opens PokemonActivity.
        map.tapInfoWindow(before.iterator().next());
        assertNull(shadowOf(activity).getNextStartedActivity());
        map.tapInfoWindow(after.iterator().next());
        assertEquals(PokemonActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // after the reload, a new report and one reached later each show once
        store("new", 0.001, 0.001, "Rattata", 0, 0, now);
        settle();
        // The fix at 1, 1 is what brings Onix into range of the reloaded map.
        gps(activity, 1, 1);
        waitShown(fragment, "Onix");
        assertEquals(1, count(fragment, "Rattata"));
        assertEquals(1, count(fragment, "Onix"));
    }

    @Test
    public void logoutClearsEverythingAndReturnsToLogin() throws Exception {
        MainActivity activity = openMain(false).get();
        // Seeds one value in each preferences file, so the emptiness checks after logout show the
        // files were cleared rather than never written.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("latString", 1).apply();
        activity.getSharedPreferences("lovely_dialog", Context.MODE_PRIVATE).edit()
                .putBoolean("dont_show_again_9000", true).apply();

        shadowOf(activity).clickMenuItem(R.id.logout);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getAll().isEmpty());
        assertTrue(activity.getSharedPreferences("lovely_dialog", Context.MODE_PRIVATE).getAll().isEmpty());
        // Logout also signs out of Firebase, starts LoginActivity and finishes the main screen.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitStopsLocationUpdatesAndFinishes() throws Exception {
        grantLocation();
        ActivityController<MainActivity> exited = openMain(false);
        MainActivity activity = exited.get();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With location granted, the screen registers a location listener, which exit has to
        // remove.
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        shadowOf(activity).clickMenuItem(R.id.exit);
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        assertTrue(activity.isFinishing());

        // a screen destroyed without exit, as by a rotation, lets go of GPS and the settings
        ActivityController<MainActivity> rotated = openMain(false);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // Destroying both controllers ends both lifecycles; the rotated screen never got exit, so
        // only its destroy can drop its GPS listener.
        exited.pause().stop().destroy();
        rotated.pause().stop().destroy();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        // A versionCheck of 2 shows an update dialog on a live screen (see the settings test), so
        // an unchanged latest dialog shows that no destroyed screen still listens to the settings.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        FirebaseDatabase.getInstance().getReference("settings/versionCheck").setValue(2);
        settle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void guestSeesNoMarkerControlsAndRegistersThroughTheLoginScreen() throws Exception {
        grantLocation();
        MainActivity activity = openMain(true).get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.main_toolbar);
        // A guest, opened with openMain(true), has the map button gone and the add-marker item
        // hidden, while the register item is offered.
        assertEquals(View.GONE, activity.findViewById(R.id.map_fab).getVisibility());
        assertFalse(toolbar.getMenu().findItem(R.id.add_marker).isVisible());
        assertTrue(toolbar.getMenu().findItem(R.id.register_account).isVisible());

        shadowOf(activity).clickMenuItem(R.id.register_account);
        // Register opens a confirmation dialog, and its positive button leads to the login screen.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsVersionCheckAsksToUpdateAndKillSwitchCloses() throws Exception {
        MainActivity activity = openMain(false).get();
        // Without grantLocation the screen asks for fine location, and that alone must neither
        // finish it nor show a dialog.
        assertEquals(android.Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // A versionCheck of 2 brings up the update prompt, and accepting the prompt finishes the
        // activity.
        FirebaseDatabase.getInstance().getReference("settings/versionCheck").setValue(2);
        settle();
        assertEquals("Please update to the newest version",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());

        MainActivity second = openMain(false).get();
        // On a fresh screen, killServer set to true closes it, with versionCheck at 1.
        FirebaseDatabase.getInstance().getReference("settings/versionCheck").setValue(1);
        FirebaseDatabase.getInstance().getReference("settings/killServer").setValue(true);
        settle();
        assertTrue(second.isFinishing());
    }
}
