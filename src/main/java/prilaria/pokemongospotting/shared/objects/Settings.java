/*
 * Database model of the settings node, filled by DataSnapshot.getValue through the no-argument
 * constructor and public fields; keys that match no field are ignored. SettingsModule reads most
 * of these fields, passing them to PokeMapModule.setSettings and MainActivity.checkSettings.
 */
package prilaria.pokemongospotting.shared.objects;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Settings {
    public double markerLat;
    public double markerLong;
    public double talkLat;
    public double talkLong;
    public double viewLat;
    public double viewLong;
    public long timeLimit;
    public long timeSetting;
    public boolean killServer;
    public int stackSize;
    public int voteFilter;
    public int markerLimit;
    public int version;
    public int versionCheck;
    public long upvoteWorth;
    public long downvoteWorth;

    /**
     * Used by the database mapper; fields missing from the node keep Java defaults such as 0 and
     * false.
     */
    public Settings() { }

    /**
     * Takes timeSetting before timeLimit, the same order in which PokeMapModule.setSettings
     * receives them; the version field is not assigned here and stays 0.
     */
    public Settings(double markerLat, double markerLong, double talkLat, double talkLong, double viewLat, double viewLong, long timeSetting, long timeLimit,
                    int stackSize, int voteFilter, int markerLimit, int versionCheck, boolean killServer, long upvoteWorth, long downvoteWorth) {
        this.markerLat = markerLat;
        this.voteFilter = voteFilter;
        this.stackSize = stackSize;
        this.markerLong = markerLong;
        this.talkLat = talkLat;
        this.talkLong = talkLong;
        this.viewLat = viewLat;
        this.viewLong = viewLong;
        this.timeSetting = timeSetting;
        this.markerLimit = markerLimit;
        this.versionCheck = versionCheck;
        this.killServer = killServer;
        this.timeLimit = timeLimit;
        this.upvoteWorth = upvoteWorth;
        this.downvoteWorth = downvoteWorth;
    }
}
