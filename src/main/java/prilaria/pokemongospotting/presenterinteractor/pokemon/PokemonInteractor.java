/*
 * Records the user's votes on markers in default shared preferences, using key names built from
 * the marker id. The bare id flags that a vote was cast, and "point" plus the id stores the net
 * score at voting time. "upvoted" or "downvoted" plus the id record which direction is final.
 * Every write goes through apply, and every read falls back to false or 0 for a marker never
 * stored.
 */
package prilaria.pokemongospotting.presenterinteractor.pokemon;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import prilaria.pokemongospotting.shared.objects.Marker;

public class PokemonInteractor {
    Context context;
    public PokemonInteractor(Context context) {
        this.context = context;
    }
    public boolean checkVoted(Marker marker) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(marker.getId(), false);
    }

    public void putUpvote(Marker marker) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(marker.getId(), true);
        // Stores upvotes minus downvotes as the marker holds them now, so the counts must be
        // updated before calling. For 5 up and 2 down, the key holds 3.
        editor.putInt("point" + marker.getId(), marker.getUpvotes() - marker.getDownvotes());
        editor.apply();
    }

    public void putBooleanUpvoted(Marker marker, boolean upvoted) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("upvoted" + marker.getId(), upvoted);
        editor.apply();
    }

    public void putBooleanDownvoted(Marker marker, boolean downvoted) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("downvoted" + marker.getId(), downvoted);
        editor.apply();
    }

    public boolean getBooleanUpvoted(Marker marker) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("upvoted" + marker.getId(), false);
    }

    public boolean getBooleanDownvoted(Marker marker) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("downvoted" + marker.getId(), false);
    }

    /**
     * Writes the same keys and values as putUpvote; the direction is recorded only through
     * putBooleanDownvoted.
     */
    public void putDownVote(Marker marker) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(marker.getId(), true);
        editor.putInt("point" + marker.getId(), marker.getUpvotes() - marker.getDownvotes());
        editor.apply();
    }

    /**
     * Returns 0 when no vote has been stored for this marker.
     */
    public int getPoints(Marker marker) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt("point" + marker.getId(), 0);
    }
}
