/*
 * Holds one row of the episode_position table: where playback of an episode stopped, together with
 * the links, names and texts needed to show it again. Unlike EpisodePlay, the getters return unset
 * fields as null. A second set of methods at the end reads and writes the same fields under other
 * names, so a value set through one name reads back through its pair, e.g. setLocalFile("a.mp3")
 * makes getFileName() return "a.mp3".
 */
package app.data;

import java.io.Serializable;
import java.util.Date;

public class EpisodePosition implements Serializable {

    private int id;

    private String mp3Link;

    private String fileName;

    /**
     * Saved playback position, stored unchanged in the position column; an unset value is 0.
     */
    private long position;

    private String collectionId;

    private String title;

    private String podcastName;

    private String totalTime;

    /**
     * Also written by setEpisodeId and read by getEpisodeId; the DAO's findByPubDateAndCollection
     * matches on this column.
     */
    private String pubDate;

    private String desc;

    private String logoLink;

    /**
     * Stored as epoch milliseconds through DateConverter; observeAll orders rows by it, newest
     * first.
     */
    private Date date;

    public EpisodePosition() {}

    public String getCollectionId() {
        return collectionId;
    }

    public Date getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public String getFileName() {
        return fileName;
    }

    public int getId() {
        return id;
    }

    public String getLogoLink() {
        return logoLink;
    }

    public String getMp3Link() {
        return mp3Link;
    }

    public String getPodcastName() {
        return podcastName;
    }

    public long getPosition() {
        return position;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public String getTitle() {
        return title;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLogoLink(String logoLink) {
        this.logoLink = logoLink;
    }

    public void setMp3Link(String mp3Link) {
        this.mp3Link = mp3Link;
    }

    public void setPodcastName(String podcastName) {
        this.podcastName = podcastName;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Names the player and the history screen use for the same columns.
    public String getEpisodeId() { return pubDate; }
    /**
     * setEpisodeId writes pubDate, so an episode id lands in pub_date and is what
     * findByPubDateAndCollection must be given as its pubDate argument.
     */
    public void setEpisodeId(String episodeId) { this.pubDate = episodeId; }
    /**
     * setPodcastId writes collectionId, the other key that findByPubDateAndCollection matches on.
     */
    public void setPodcastId(String podcastId) { this.collectionId = podcastId; }
    public void setPodcastTitle(String podcastTitle) { this.podcastName = podcastTitle; }
    public String getLocalUrl() { return fileName; }
    /**
     * setLocalFile and getLocalUrl both use fileName, stored in the file_name column.
     */
    public void setLocalFile(String localFile) { this.fileName = localFile; }
    public String getAudioUrl() { return mp3Link; }
    /**
     * setStreamUrl and getAudioUrl both use mp3Link, the mp3_link column.
     */
    public void setStreamUrl(String streamUrl) { this.mp3Link = streamUrl; }
    public String getImageUrl() { return logoLink; }
    public void setImageUrl(String imageUrl) { this.logoLink = imageUrl; }
    public String getDuration() { return totalTime; }
    public void setDuration(String duration) { this.totalTime = duration; }
    /**
     * setLastPlayed writes date, the field that sets the order of observeAll.
     */
    public void setLastPlayed(Date lastPlayed) { this.date = lastPlayed; }
    public String getDescription() { return desc; }
    public void setPublishDate(String publishDate) { this.desc = publishDate; }
}
