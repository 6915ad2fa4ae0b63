/*
 * Models one entry under the users node: a position with its timestamp, profile text, lists of
 * strings for friends and markers, vote counts and an admin flag. UpdateModule reads it to decide
 * between prompting for a nickname and setting the displayed name. It writes latitude, longitude
 * and time individually by key rather than through this class. The three constructors cover a full
 * record, a profile without a position, and a position update alone.
 */
package prilaria.pokemongospotting.shared.objects;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;

/**
 * Database model of a user node. The fields are public so the database maps each of them both
 * ways. Unknown keys are ignored during mapping.
 */
@IgnoreExtraProperties
public class User {

    public double latitude;
    public double longitude;
    public String username;
    public String profileDescription;
    public ArrayList<String> friends;
    public ArrayList<String> markers;
    public int upvotes;
    public int downvotes;
    public long time;
    public boolean admin;

    public User() {
        // Default constructor required for calls to DataSnapshot.getValue(User.class)
    }

    public int getUpvotes() {
        return upvotes;
    }

    public int getDownvotes() {
        return downvotes;
    }

    /**
     * May return null; UpdateModule treats null as absent and writes a default description.
     */
    public String getProfileDescription() {
        return profileDescription;
    }

    public String getUsername() {
        // Returns "" instead of null, so callers cannot tell a missing username from an empty one;
        // UpdateModule prompts for a nickname in both cases.
        return username == null ? "" : username;
    }

    public User(double latitude, double longitude, String username, String profileDescription, ArrayList<String> friends,
                ArrayList<String> markers, int upvotes, int downvotes, long time, boolean admin) {
        this.username = username;
        this.profileDescription = profileDescription;
        this.friends = friends;
        this.markers = markers;
        this.upvotes = upvotes;
        this.downvotes = downvotes;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.admin = admin;
    }

    /**
     * Leaves latitude, longitude and time at 0.
     */
    public User(String username, String profileDescription, ArrayList<String> friends,
                ArrayList<String> markers, int upvotes, int downvotes, boolean admin) {
        this.username = username;
        this.profileDescription = profileDescription;
        this.friends = friends;
        this.markers = markers;
        this.upvotes = upvotes;
        this.downvotes = downvotes;
        this.admin = admin;
    }

    /**
     * Leaves username, profileDescription and both lists null, the vote counts at 0 and admin
     * false.
     */
    public User(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMarkers(ArrayList<String> markers) {
        this.markers = markers;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object; it may be
     * null.
     */
    public ArrayList<String> getMarkers() {
        return markers;
    }
}
