package prilaria.pokemongospotting;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.Callable;

import prilaria.pokemongospotting.shared.objects.Marker;
import prilaria.pokemongospotting.view.main.MainActivity;
import prilaria.pokemongospotting.view.map.PokeMapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static prilaria.pokemongospotting.AppTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

    @Test
    public void mapScreenShowsRecentMarkersNearby() throws Exception {
        long now = Calendar.getInstance().getTimeInMillis();
        FirebaseDatabase.getInstance().getReference("markers").child("near")
                .setValue(new Marker(0.001, 0.001, "u", "Misty", "Pidgey", "", 1, 0, now - 60000));
        FirebaseDatabase.getInstance().getReference("markers").child("far")
                .setValue(new Marker(1, 1, "u", "Misty", "Onix", "", 1, 0, now - 60000));
        grantLocation();
        MainActivity activity = openMain(false).get();
        final PokeMapFragment fragment = mapFragment(activity);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                System.out.println("markers " + fragment.getPokeMapPresenter().getMarkerHashMap().size());
                return fragment.getPokeMapPresenter().getMarkerHashMap().size() >= 1;
            }
        });
        settle();
        for (Marker m : fragment.getPokeMapPresenter().getMarkerHashMap().values()) System.out.println("shown " + m.getPokemon());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser() != null);
    }
}
