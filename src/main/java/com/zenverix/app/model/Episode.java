package com.zenverix.app.model;

import java.io.Serializable;

/**
 * One playable episode. Serializable, since lists of it travel in Bundle extras, and stored as JSON
 * by PreferenceManager through Gson, so the fields are its saved form. Each value has one field;
 * the getters under several names read the same field.
 */
public class Episode implements Serializable {

    /** The episode guid. */
    public String uid;
    public String title;
    /** The raw publication date as the feed gives it. */
    public String publishDate;
    /** The publication date as shown in lists. */
    private String date;
    public String duration;
    /** The audio location: a stream URL, or the file name of a download. */
    public String mp3Link;
    public String podcastTitle;
    public String imageUrl;
    private String explicit;
    public String summary;
    private String podcastId;
    private long position;

    public Episode(String id, String title, String pubDate, String formattedDate, String duration, String mp3Link,
                   String channelTitle, String coverUrl, String explicit, String summary) {
        this.uid = id;
        this.title = title;
        this.publishDate = pubDate;
        this.date = formattedDate;
        this.duration = duration;
        this.mp3Link = mp3Link;
        this.podcastTitle = channelTitle;
        this.imageUrl = coverUrl;
        this.explicit = explicit;
        this.summary = summary;
    }

    /**
     * For a saved episode (a download or a history entry), whose one date is used both as the
     * publication date and as the shown date.
     */
    public Episode(String title, String description, String guid, String date, String duration, String mp3Link,
                   String podcastTitle, String imageUrl) {
        this(guid, title, date, date, duration, mp3Link, podcastTitle, imageUrl, "no", description);
    }

    public String getId() {
        return uid;
    }

    public String getGuid() {
        return uid;
    }

    public String getEpisodeId() {
        return uid;
    }

    public String getTitle() {
        return title;
    }

    public String getPubDate() {
        return publishDate;
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    public String getDurationText() {
        return duration;
    }

    public String getLink() {
        return mp3Link;
    }

    public String getAudioUrl() {
        return mp3Link;
    }

    public String getShowTitle() {
        return podcastTitle;
    }

    /** The line under the title in the player: the podcast's name. */
    public String getSubtitle() {
        return podcastTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getArtworkUrl() {
        return imageUrl;
    }

    public String getExplicit() {
        return explicit;
    }

    public String getDescription() {
        return summary;
    }

    public String getPodcastId() {
        return podcastId;
    }

    public void setPodcastId(String podcastId) {
        this.podcastId = podcastId;
    }

    public void setCollectionId(String collectionId) {
        this.podcastId = collectionId;
    }

    public void setPosition(long position) {
        this.position = position;
    }
}
