/*
 * Applies up- and downvotes to markers, changing both the in-memory Marker and its stored count.
 * It also keeps a single upvoted/downvoted flag pair for the latest vote state, shared across
 * whatever markers are passed in.
 */
package prilaria.pokemongospotting.server;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import prilaria.pokemongospotting.R;
import prilaria.pokemongospotting.shared.objects.Marker;

public class PokemonModule {
    private Context context;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference reference;
    private String markerKey;
    /**
     * A vote in the opposite direction clears the other flag instead of setting its own, so the
     * vote methods never leave both flags true; for example, a downvote then an upvote leaves both
     * false.
     */
    private boolean upvoted = false;
    private boolean downvoted = false;

    public PokemonModule(Context context) {
        this.context = context;
        this.markerKey = context.getResources().getString(R.string.markers);
        // All counts are addressed as markers-key/marker-id/field.
        this.reference = database.getReference(markerKey);
    }

    /**
     * Increments the count and adds the vote to the stored count under the marker's id. That id
     * must already be set, as retrieveMarkers does.
     */
    public void upvote(Marker marker) {
        // The local copy changes at once, before the stored count is updated.
        marker.setUpvotes(marker.getUpvotes() + 1);
        addToCount(marker.getId(), "upvotes", 1);
        if (!downvoted) {
            this.upvoted = true;
        } else {
            this.downvoted = false;
        }
    }

    /**
     * Changes only the flags, with no count update.
     */
    public void upvote() {
        if (!downvoted) {
            this.upvoted = true;
        } else {
            this.downvoted = false;
        }
    }

    public void downvote() {
        if (!upvoted) {
            this.downvoted = true;
        } else {
            this.upvoted = false;
        }
    }

    public void downvote(Marker marker) {
        marker.setDownvotes(marker.getDownvotes() + 1);
        addToCount(marker.getId(), "downvotes", 1);
        if (!upvoted) {
            this.downvoted = true;
        } else {
            this.upvoted = false;
        }
    }

    /**
     * Reverses one downvote in both counts but leaves the flags unchanged.
     */
    public void removeDownvote(Marker marker) {
        marker.setDownvotes(marker.getDownvotes() - 1);
        addToCount(marker.getId(), "downvotes", -1);
    }

    /**
     * Changes the stored count in one transaction, so votes cast at the same time from other copies
     * of the marker are kept. A marker that is no longer stored is left alone.
     */
    private void addToCount(String key, String count, final int change) {
        reference.child(key).child(count).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                Integer stored = currentData.getValue(Integer.class);
                // When the field is absent nothing is set, so the transaction commits without
                // creating it.
                if (stored != null) {
                    currentData.setValue(stored + change);
                }
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
            }
        });
    }

    public boolean isDownvoted() {
        return downvoted;
    }

    public boolean isUpvoted() {
        return this.upvoted;
    }
}
