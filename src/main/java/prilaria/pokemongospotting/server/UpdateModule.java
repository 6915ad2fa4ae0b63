/*
 * Writes the signed-in user's position and a timestamp to that user's node, and uses the same read
 * to update the map module's name and admin state. updateLocation wraps a single read of the
 * user's entry under the users node in an RxJava Observable. It subscribes on the IO scheduler and
 * observes on the main thread. The Subscription is kept so onDetach can unsubscribe it. When
 * setAnonymous(true) is in effect, the read still happens but nothing is written or updated.
 */
package prilaria.pokemongospotting.server;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.Objects;

import prilaria.pokemongospotting.R;
import prilaria.pokemongospotting.shared.objects.User;
import prilaria.pokemongospotting.view.map.PokeMapFragment;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateModule {

    /**
     * Captured once at construction; every updateLocation call reads and writes under this user's
     * uid.
     */
    private FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

    private Subscription subscription;
    private Context context;
    private PokeMapFragment pokeMapFragment;
    private boolean isAnonymous;

    public UpdateModule(PokeMapFragment pokeMapFragment) {
        this.pokeMapFragment = pokeMapFragment;
        this.context = pokeMapFragment.getContext();
    }

    public void setAnonymous(boolean anonymous) {
        isAnonymous = anonymous;
    }

    public void updateLocation(double latitude, double longitude) {
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference(context.getResources().getString(R.string.users));

        // Each call overwrites the stored subscription, so onDetach unsubscribes only the most
        // recent one.
        subscription = Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                databaseReference.child(firebaseUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!isAnonymous) {
                            // Device clock in epoch milliseconds, taken when the read returns
                            // rather than when updateLocation was called.
                            long time = Calendar.getInstance().getTimeInMillis();
                            User user = dataSnapshot.getValue(User.class);
                            // Three separate writes by key. If the user node did not exist, they
                            // create it with just these fields, and user below stays null.
                            databaseReference.child(firebaseUser.getUid()).child("latitude").setValue(latitude);
                            databaseReference.child(firebaseUser.getUid()).child("longitude").setValue(longitude);
                            databaseReference.child(firebaseUser.getUid()).child("time").setValue(time);
                            if (user != null) {
                                // getUsername turns a missing username into "", so a null name and
                                // an empty name both lead to checkNickname.
                                if (Objects.equals(user.getUsername(), "")) {
                                    pokeMapFragment.checkNickname();
                                } else {
                                    pokeMapFragment.getPokeMapModule().setName(user.getUsername());
                                }
                                // A default description is written only when the field is absent;
                                // an empty string is kept as it is.
                                if (user.getProfileDescription() == null) {
                                    databaseReference.child(firebaseUser.getUid()).child("profileDescription").setValue("No profile description!");
                                }
                                if (user.getUsername() != null)
                                    pokeMapFragment.getPokeMapModule().setName(user.getUsername());
                                // setAdmin is called only on a change from non-admin to admin;
                                // nothing here clears admin status when the stored flag is false.
                                if (user.isAdmin()) {
                                    if (!pokeMapFragment.getPokeMapModule().isAdmin()) {
                                        pokeMapFragment.getPokeMapModule().setAdmin();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();

    }

    /**
     * Does nothing if updateLocation was never called.
     */
    public void onDetach() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
