/*
 * Robolectric tests of the marker detail screen, PokemonActivity, opened either from a map info
 * window tap or directly with a Marker in the Intent extra markers. Markers are stored under
 * markers/<key> and read back after each vote to check the stored counts, while the score text and
 * button states are checked on the screen. In these tests, the score shown comes from the copy the
 * screen was opened with plus the user's remembered vote on that marker id, while the database
 * applies each vote to its current counts.
 */
package prilaria.pokemongospotting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import prilaria.pokemongospotting.server.PokemonModule;
import prilaria.pokemongospotting.shared.objects.Marker;
import prilaria.pokemongospotting.view.main.MainActivity;
import prilaria.pokemongospotting.view.map.PokeMapFragment;
import prilaria.pokemongospotting.view.pokemon.PokemonActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static prilaria.pokemongospotting.AppTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class PokemonScreenTest {
    @Test
    public void infoWindowTapShowsMarkerDetails() throws Exception {
        // The marker has 4 up and 1 down and was posted 301000 ms ago, so the screen should show a
        // score of 3 and "Posted: 5 minutes ago" for 5 minutes and 1 second.
        store("k", marker("k", 4, 1));
        grantLocation();
        MainActivity main = openMain(false).get();
        PokeMapFragment fragment = mapFragment(main);
        // Markers arrive asynchronously, so the test waits until the presenter holds one before
        // using its id for the tap.
        waitFor(() -> !fragment.getPokeMapPresenter().getMarkerHashMap().isEmpty());
        String id = fragment.getPokeMapPresenter().getMarkerHashMap().keySet().iterator().next();
        googleMap(main).tapInfoWindow(id);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PokemonActivity.class.getName(), started.getComponent().getClassName());
        // The recorded Intent is replayed into a new PokemonActivity, since Robolectric does not
        // launch started activities by itself.
        PokemonActivity a = Robolectric.buildActivity(PokemonActivity.class, started).setup().get();
        assertEquals("Pidgey", text(a, R.id.pokemon_name_tv));
        assertEquals("Misty", text(a, R.id.trainer_name_tv));
        assertEquals("CP 300", text(a, R.id.description_tv));
        assertEquals("Posted: 5 minutes ago", text(a, R.id.time_ago_tv));
        assertEquals("3", text(a, R.id.votes_tv));
        assertTrue(((ViewGroup) a.findViewById(R.id.adview_pokemonfragment)).getChildCount() > 0);
    }

    @Test
    public void upvoteIsWrittenAndKeptOnReopen() throws Exception {
        store("k", marker("k", 2, 0));
        PokemonActivity a = open(marker("k", 2, 0));
        // another user votes at the same time from their own copy
        new PokemonModule(a).upvote(marker("k", 2, 0));
        click(a, R.id.upvote_button);
        assertEquals(4, read("markers/k", Marker.class).getUpvotes());
        // The screen still shows 3, its copy's 2 plus the user's vote, not the stored 4.
        assertEquals("3", text(a, R.id.votes_tv));
        PokemonActivity again = open(marker("k", 2, 0));
        assertEquals("3", text(again, R.id.votes_tv));
        // Reopened from the same stale copy, the screen keeps the user's upvote: score 3 and the
        // upvote button disabled.
        assertFalse(again.findViewById(R.id.upvote_button).isEnabled());
    }

    @Test
    public void voteStatesAcrossUpDownAndReopen() throws Exception {
        store("a", marker("a", 2, 1));
        PokemonActivity a = open(marker("a", 2, 1));
        click(a, R.id.upvote_button);
        click(a, R.id.downvote_button);
        // Upvote then downvote leaves 3 up and 2 down stored, a shown score of 3 - 2 = 1, and both
        // buttons enabled again.
        assertTrue(enabled(a, R.id.upvote_button) && enabled(a, R.id.downvote_button));
        Marker ra = read("markers/a", Marker.class);
        assertEquals(3, ra.getUpvotes());
        assertEquals(2, ra.getDownvotes());
        assertEquals("1", text(a, R.id.votes_tv));

        store("b", marker("b", 2, 1));
        PokemonActivity b = open(marker("b", 2, 1));
        click(b, R.id.downvote_button);
        // A downvote disables only the downvote button and stores 2 down, so the score is 2 - 2 =
        // 0.
        assertFalse(enabled(b, R.id.downvote_button));
        assertTrue(enabled(b, R.id.upvote_button));
        assertEquals(2, read("markers/b", Marker.class).getDownvotes());
        assertEquals("0", text(b, R.id.votes_tv));

        // reopened with the map's copy from before the vote: saved score, downvote still disabled
        PokemonActivity c = open(marker("b", 2, 1));
        assertFalse(enabled(c, R.id.downvote_button));
        assertTrue(enabled(c, R.id.upvote_button));
        assertEquals("0", text(c, R.id.votes_tv));

        // up on a reopened downvoted marker (as loaded anew) takes the downvote back
        Marker current = read("markers/b", Marker.class);
        // store cleared the id before writing, so the record read back has none and the id is set
        // again to match its key.
        current.setId("b");
        c = open(current);
        click(c, R.id.upvote_button);
        assertTrue(enabled(c, R.id.upvote_button) && enabled(c, R.id.downvote_button));
        Marker rb = read("markers/b", Marker.class);
        // Upvoting here takes the downvote back (1 down) without adding an upvote (2 up), and the
        // screen shows 1.
        assertEquals(2, rb.getUpvotes());
        assertEquals(1, rb.getDownvotes());
        assertEquals("1", text(c, R.id.votes_tv));
    }

    /**
     * A fixed marker near the origin, credited to Misty and posted 301000 ms (5 minutes 1 second)
     * before the call.
     */
    private static Marker marker(String id, int up, int down) {
        Marker m = new Marker(0.001, 0.001, "u", "Misty", "Pidgey", "CP 300", up, down,
                Calendar.getInstance().getTimeInMillis() - 301000);
        m.setId(id);
        return m;
    }

    private static void store(String key, Marker m) {
        // The id is cleared so it is not written into a record that is already keyed; this changes
        // the caller's Marker, so every call passes a fresh one.
        m.setId(null);
        FirebaseDatabase.getInstance().getReference("markers").child(key).setValue(m);
    }

    private static PokemonActivity open(Marker m) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PokemonActivity.class)
                .putExtra("markers", m);
        return Robolectric.buildActivity(PokemonActivity.class, intent).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling the main looper runs the vote's database write and view updates before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean enabled(Activity a, int id) {
        return a.findViewById(id).isEnabled();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
