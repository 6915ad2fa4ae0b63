package prilaria.pokemongospotting.shared.objects;

import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

/**
 * Database model of one marker report. Serializable so it can be passed to PokemonActivity in an
 * Intent; the id (the database key) travels with it. The fields are public so the database maps
 * each of them both ways.
 */
@IgnoreExtraProperties
public class Marker implements Serializable {

    public double latitude;
    public double longitude;
    public String pokemon;
    public String description;
    public String id;
    public String userId;
    public String username;
    public int upvotes;
    public int downvotes;
    public long time;

    public Marker() {
        // Default constructor required for calls to DataSnapshot.getValue(Marker.class)
    }

    /**
     * Leaves id null; it is set from the database key once the marker is read back.
     */
    public Marker(double latitude, double longitude, String userId, String username, String pokemon,
                  String description, int upvotes, int downvotes, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.userId = userId;
        this.username = username;
        this.pokemon = pokemon;
        this.description = description;
        this.upvotes = upvotes;
        this.downvotes = downvotes;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUpvotes() {
        return upvotes;
    }

    public void setUpvotes(int upvotes) {
        this.upvotes = upvotes;
    }

    public int getDownvotes() {
        return downvotes;
    }

    public void setDownvotes(int downvotes) {
        this.downvotes = downvotes;
    }

    public long getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getPokemon() {
        return pokemon;
    }

    public String getUsername() {
        return username;
    }

    public String getDescription() {
        return description;
    }
}
