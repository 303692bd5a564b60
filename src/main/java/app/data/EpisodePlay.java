/*
 * Holds one row of the episode_play table: a played flag tied to an episode guid, plus an itunes
 * id and a numeric id. The two string getters return an empty string in place of null, so readers,
 * including the DAO's bind code, never get null from them.
 */
package app.data;

import java.io.Serializable;

public class EpisodePlay implements Serializable {

    private int id;

    private String guid;

    private boolean played;

    private String itunesId;

    public EpisodePlay() {}

    public String getGuid() {
        return guid != null ? guid : "";
    }

    public int getId() {
        return id;
    }

    public String getItunesId() {
        return itunesId != null ? itunesId : "";
    }

    public boolean getPlayed() {
        return played;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItunesId(String itunesId) {
        this.itunesId = itunesId;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    // The name the player uses: the episode is the guid.
    public void setEpisodeId(String episodeId) { this.guid = episodeId; }
}
