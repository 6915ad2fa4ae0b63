/*
 * Reads the shared settings node from the Firebase Realtime Database, hands its values to the map
 * module and main activity, and writes the current user's nickname. The constructor resolves the
 * settings key from a string resource. retrieveSettings stores the reference and listener that
 * onDestroy later removes, so it must run first for onDestroy to detach anything. On each update
 * the listener passes coordinates, time and vote values to PokeMapModule.setSettings, reloads
 * markers, then passes the version and kill flags to MainActivity.checkSettings.
 */
package prilaria.pokemongospotting.server;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import prilaria.pokemongospotting.R;
import prilaria.pokemongospotting.shared.objects.Settings;
import prilaria.pokemongospotting.view.main.MainActivity;

public class SettingsModule {

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Captured once at construction, so changeNickname writes under whichever user was signed in
     * when this module was created.
     */
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

    Context context;
    MainActivity mainActivity;
    String settingsKey;
    DatabaseReference settingsReference;
    ValueEventListener settingsListener;

    public SettingsModule(Activity activity) {
        // The activity passed in must be a MainActivity; any other activity makes this cast throw
        // ClassCastException.
        mainActivity = (MainActivity) activity;
        context = activity.getApplicationContext();
        settingsKey = context.getResources().getString(R.string.settings);
    }

    public void retrieveSettings(PokeMapModule pokeMapModule, GoogleMap googleMap) {
        settingsReference = database.getReference(settingsKey);
        // This listener stays registered until onDestroy, so every later change to the settings
        // node re-applies settings and fetches markers again.
        settingsListener = settingsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Settings settings = dataSnapshot.getValue(Settings.class);
                // Settings are applied before retrieveMarkers, so the marker fetch that follows
                // sees the newly received limits and coordinates.
                pokeMapModule.setSettings(settings.viewLat, settings.viewLong, settings.markerLat, settings.markerLong, settings.timeSetting, settings.timeLimit,
                        settings.stackSize, settings.voteFilter, settings.markerLimit, settings.upvoteWorth, settings.downvoteWorth);
                pokeMapModule.retrieveMarkers(googleMap);
                try {
                    // checkSettings can throw NameNotFoundException; it is caught here and only
                    // its stack trace is printed, so the listener stays registered.
                    mainActivity.checkSettings(settings.versionCheck, settings.killServer);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Does nothing if retrieveSettings was never called, because the reference is still null.
     */
    public void onDestroy() {
        if (settingsReference != null) {
            settingsReference.removeEventListener(settingsListener);
        }
    }

    public void changeNickname(String nickname) {
        // Builds the path users/<uid>/username from the database root with literal keys, unlike
        // the settings key, which comes from a resource.
        database.getReference().child("users").child(user.getUid()).child("username").setValue(nickname);
    }
}
