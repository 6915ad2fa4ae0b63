/*
 * Manages spotting markers on a Google map backed by the Firebase database. New markers are queued
 * locally, written in one batch by saveMarker and linked to the user's record, and existing ones
 * arrive through a time-ordered query. Each arriving marker is shown only if meetsRequirements
 * passes; rejected ones wait in markerHistory, and attemptToAddMarker(GoogleMap) re-tests them,
 * for example against a new position. The query window and the age check are both measured from
 * currentTime, fixed when the module is created. setSettings supplies the distances, limits and
 * vote weights these use. onDestroy cancels the save pipeline and the marker listener.
 */
package prilaria.pokemongospotting.server;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Stack;

import prilaria.pokemongospotting.R;
import prilaria.pokemongospotting.shared.objects.Marker;
import prilaria.pokemongospotting.shared.objects.User;
import prilaria.pokemongospotting.view.map.PokeMapFragment;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PokeMapModule {
    private User retrievedUserData;
    private static String TAG = "PokeMapModule";
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Captured when the module is created; the constructor calls getUid on it, so a user must be
     * signed in by then.
     */
    private FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    private Subscription subscription;

    /**
     * Queue of markers awaiting saveMarker: add appends at the tail and pop takes from the head,
     * so markers are saved in the order they were queued.
     */
    private LinkedList<Marker> toAddMarkerStack = new LinkedList<>();
    private LinkedList<Marker> markerHistory = new LinkedList<>();
    /**
     * Database keys of markers just written, waiting to be appended to the user's record.
     */
    private Stack<String> markerStackId = new Stack<>();
    /**
     * Half-widths, in degrees, of the box around a marker that the user's position must fall
     * inside; these defaults hold until setSettings is called.
     */
    private double viewLat = 0.005;
    private double viewLong = 0.005;
    private double markerLat = 0.005;
    private double markerLong = 0.005;
    /**
     * timeSetting reaches the query window back from currentTime; timeLimit is the age limit in
     * meetsRequirements. Both are zero until setSettings is called.
     */
    private long timeSetting;
    private long timeLimit;
    /**
     * Milliseconds that one vote shifts a marker's effective time; both are zero until
     * setSettings, so votes then have no effect on the age check.
     */
    private long downvoteWorth;
    private long upvoteWorth;
    private int markStackSizeLimit = 1;
    /**
     * A marker with more downvotes than this is hidden; with 3, four downvotes hide it and three
     * do not.
     */
    private int voteFilter = 3;
    private int markerLimit = 1000;

    private String userId;
    private String nickname;
    private long time;
    /**
     * Not refreshed after construction, so the query window and the age limit are measured from
     * the moment the module was made.
     */
    long currentTime = Calendar.getInstance().getTimeInMillis();

    private PokeMapFragment pokeMapFragment;
    private Context context;
    private DatabaseReference markerReference;
    private Query markerQuery;
    private ChildEventListener markerListener;
    private String markerKey;
    private String userKey;
    /**
     * When true, meetsRequirements accepts every marker; only setAdmin changes it, and nothing
     * sets it back.
     */
    private boolean admin = false;
    private boolean anonymous = true;

    public PokeMapModule(PokeMapFragment pokeMapFragment) {
        this.pokeMapFragment = pokeMapFragment;
        this.context = pokeMapFragment.getContext();
        this.userId = user.getUid();
        this.nickname = user.getDisplayName();
        this.markerKey = context.getResources().getString(R.string.markers);
        this.userKey = context.getResources().getString(R.string.users);
        // Every marker queued through this module is stamped with this single construction time.
        this.time = Calendar.getInstance().getTimeInMillis();
    }

    //Change settings
    public void setSettings(double viewLat, double viewLong, double markerLat,
                            double markerLong, long timeSetting, long timeLimit,
                            int markStackSizeLimit, int voteFilter, int markerLimit,
                            long upvoteWorth, long downvoteWorth) {
        // New values take effect on the next query or marker test; markers already on the map are
        // not re-checked.
        this.viewLat = viewLat;
        this.viewLong = viewLong;
        this.markerLat = markerLat;
        this.markerLong = markerLong;
        this.timeSetting = timeSetting;
        this.markStackSizeLimit = markStackSizeLimit;
        this.voteFilter = voteFilter;
        this.markerLimit = markerLimit;
        this.timeLimit = timeLimit;
        this.upvoteWorth = upvoteWorth;
        this.downvoteWorth = downvoteWorth;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setName(String displayName) {
        this.nickname = displayName;
    }

    /*
        Queue a marker to be saved.
     */
    public void addMarkerToStack(double latitude, double longitude, String pokemon, String description) {
        toAddMarkerStack.add(new Marker(latitude, longitude, this.userId, nickname, pokemon, description, 1, 0, this.time));
        Log.e(TAG, "addMarkerToStack: NICKNAME:" + nickname);
    }

    /**
     * Returns the live queue, not a copy, so a caller's changes alter what saveMarker writes.
     */
    public LinkedList<Marker> getToAddMarkerStack() {
        return toAddMarkerStack;
    }

    public void saveMarker(final GoogleMap googleMap) {
        // With an empty queue nothing happens: no write, no map refresh and no record update.
        if (toAddMarkerStack.size() > 0) {
            //This grabs user data to add created markers.
            subscription = Observable.create(new Observable.OnSubscribe<Void>() {
                @Override
                public void call(Subscriber<? super Void> subscriber) {
                    markerReference = database.getReference(markerKey);

                    while (toAddMarkerStack.size() > 0) {
                        // push().getKey() only generates a unique key locally and writes nothing;
                        // the marker is then stored at markers-key/generated-key, not under the
                        // path push was called on.
                        String key = markerReference.child(markerKey).push().getKey();
                        markerReference.child(key).setValue(toAddMarkerStack.pop());
                        // Keys go onto a Stack, so they come off in reverse: saving A then B
                        // appends B's key and then A's to the user's list.
                        markerStackId.push(key);
                    }
                    subscriber.onNext(null);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            // The map is cleared and rebuilt from a fresh query, so new markers
                            // pass through the same filtering as all others.
                            googleMap.clear();
                            retrieveMarkers(googleMap);

                            final DatabaseReference profileReference = database.getReference(userKey);
                            // Reads the user record once, appends every pending key to its markers
                            // list (creating the list when absent), and writes the whole record
                            // back.
                            profileReference.child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    retrievedUserData = dataSnapshot.getValue(User.class);
                                    ArrayList<String> markerKeys;

                                    if (retrievedUserData.getMarkers() != null) {
                                        markerKeys = retrievedUserData.getMarkers();
                                    } else {
                                        markerKeys = new ArrayList<>();
                                    }
                                    while (markerStackId.size() > 0) {
                                        markerKeys.add(markerStackId.pop());
                                    }
                                    retrievedUserData.setMarkers(markerKeys);
                                    profileReference.child(userId).setValue(retrievedUserData);
                                    Log.e(TAG, "onDataChange: " + markerKeys.size());
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        }
                    });
        }
    }

    public void retrieveMarkers(final GoogleMap googleMap) {
        // Every marker is delivered again, so the previous listener and history are dropped.
        stopMarkerListener();
        markerHistory.clear();
        // Delivers markers whose time is at least currentTime minus timeSetting, oldest first, at
        // most markerLimit of them; with timeSetting 3600000, markers stamped up to one hour
        // before construction qualify.
        markerQuery = database.getReference(markerKey).orderByChild("time")
                .startAt(this.currentTime - this.timeSetting).limitToFirst(this.markerLimit);

        // onChildAdded fires once per matching marker already stored and again for each later
        // match; changes, removals and moves do nothing, so vote updates do not refresh the map.
        markerListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Marker marker = dataSnapshot.getValue(Marker.class);
                // The database key becomes the marker's id, which vote changes later use to
                // address the stored counts.
                marker.setId(dataSnapshot.getKey());
                // A marker that fails is kept so it can be re-tested later against a new position.
                attemptToAddMarker(googleMap, marker);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        markerQuery.addChildEventListener(markerListener);
    }

    public void attemptToAddMarker(GoogleMap googleMap, Marker marker) {
        if (meetsRequirements(marker)) {
            addMarkerToMap(googleMap, marker);
        } else {
            markerHistory.push(marker);
        }
    }

    /**
     * Tests each stored marker exactly once: the loop runs size times, taking from the tail and
     * pushing failures back at the head, so the remaining markers keep their order. With history
     * A,B,C where only B passes, the result is A,C with B on the map.
     */
    public void attemptToAddMarker(GoogleMap googleMap) {
        for (int i = markerHistory.size(); i > 0; i--) {
            Marker marker = markerHistory.removeLast();
            if (meetsRequirements(marker)) {
                addMarkerToMap(googleMap, marker);
            } else {
                markerHistory.push(marker);
            }
        }
    }

    private boolean meetsRequirements(Marker marker) {
        if (this.admin)
            return true;

        // Builds a box of plus or minus viewLat and viewLong around the marker; with 0.005 and a
        // marker at latitude 10.000, a user at 10.004 is inside and one at 10.006 is outside.
        double markerUpLimitLat = marker.getLatitude() + this.getViewLat();
        double markerDownLimitLat = marker.getLatitude() - this.getViewLat();
        double markerUpLimitLong = marker.getLongitude() + this.getViewLong();
        double markerDownLimitLong = marker.getLongitude() - this.getViewLong();

        if ((pokeMapFragment.getCurrent().longitude < markerDownLimitLong) ||
                (pokeMapFragment.getCurrent().longitude > markerUpLimitLong) ||
                (pokeMapFragment.getCurrent().latitude < markerDownLimitLat) ||
                (pokeMapFragment.getCurrent().latitude > markerUpLimitLat)) {
            return false;

        } else if (marker.getDownvotes() > voteFilter) {
            return false;
        } else {
            // Upvotes move the effective time later and downvotes earlier. For example, time 1000
            // with 2 upvotes worth 50 and 1 downvote worth 100 stays 1000, and passes if that is
            // no older than timeLimit before currentTime.
            long markerTimeAdjusted = marker.getTime() + marker.getUpvotes() * upvoteWorth - marker.getDownvotes() * downvoteWorth;

            //Within time limit
            if (markerTimeAdjusted >= (currentTime - timeLimit)) {
                return true;
            }
        }
        return false;
    }

    public void addMarkerToMap(GoogleMap googleMap, Marker marker) {
        String description = marker.description;
        String pokemon = marker.pokemon;

        // A missing or empty name shows as ?? and a missing or empty description as Tap to view.
        if (marker.pokemon == null || Objects.equals(marker.pokemon, "")) {
            pokemon = "??";
        }

        if (marker.description == null || Objects.equals(marker.description, "")) {
            description = "Tap to view";
        }

        // The title joins the name and net score, so an unnamed marker with 3 upvotes and 1
        // downvote reads ?? (2).
        com.google.android.gms.maps.model.Marker mapMarker = googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(marker.latitude, marker.longitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pokeballsmallmarker))
                .title(pokemon + " (" + (marker.getUpvotes() - marker.getDownvotes()) + ")")
                .snippet(description));

        // Maps the Google map marker's id to its data, so the presenter can find the Marker behind
        // a shown map marker.
        pokeMapFragment.getPokeMapPresenter().getMarkerHashMap().put(mapMarker.getId(), marker);

    }

    public void upvoteMarker(boolean upvote) {
    }


    public void addComment() {

    }

    /**
     * Cancels a pending saveMarker run and stops listening for markers.
     */
    public void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        stopMarkerListener();
    }

    /**
     * markerQuery is null until the first retrieveMarkers, so the guard lets this run before any
     * query exists.
     */
    private void stopMarkerListener() {
        if (markerQuery != null) {
            markerQuery.removeEventListener(markerListener);
        }
    }

    public int getMarkStackSizeLimit() {
        return markStackSizeLimit;
    }

    public double getMarkerLong() {
        return markerLong;
    }

    public double getViewLat() {
        return viewLat;
    }

    public double getViewLong() {
        return viewLong;
    }

    public double getMarkerLat() {
        return markerLat;
    }

    public void setAdmin() {
        this.admin = true;
    }

    public boolean isAdmin() {
        return this.admin;
    }

}
