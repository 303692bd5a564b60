/*
 * Carries a podcast between screens through a Parcel as seven strings. writeToParcel and the
 * Parcel constructor must list them in the same order, because a parcel holds values by position
 * only. Several getters and setters reach one field under different names, so changing one alias
 * changes them all.
 */
package com.zenverix.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A podcast as an iTunes search or lookup result names it; Gson fills the fields from the JSON keys
 * of the same names. Also built by hand from the backend's lists (itunes_id, feedurl...).
 */
public class Podcast implements Parcelable {

    /**
     * The iTunes collection id. getId, getGuid and getChannelId return it, and setGuid replaces
     * it.
     */
    private String collectionId;
    private String collectionName;
    private String artistName;
    private String feedUrl;
    private String artworkUrl600;
    private String description;
    /** Joined genre names. Not named "genres": iTunes sends that key as an array. */
    private String genreNames;

    /**
     * Leaves every field null for the setters or reflection to fill.
     */
    public Podcast() {
    }

    /**
     * Sets only five fields; description and genre names stay null.
     */
    public Podcast(String imageUrl, String title, String author, String itunesId, String feedUrl) {
        this.artworkUrl600 = imageUrl;
        this.collectionName = title;
        this.artistName = author;
        this.collectionId = itunesId;
        this.feedUrl = feedUrl;
    }

    /**
     * Reads the strings in exactly the order writeToParcel wrote them. A new field must go at the
     * same place in both.
     */
    protected Podcast(Parcel in) {
        collectionId = in.readString();
        collectionName = in.readString();
        artistName = in.readString();
        feedUrl = in.readString();
        artworkUrl600 = in.readString();
        description = in.readString();
        genreNames = in.readString();
    }

    public static final Creator<Podcast> CREATOR = new Creator<Podcast>() {
        @Override
        public Podcast createFromParcel(Parcel in) {
            return new Podcast(in);
        }

        @Override
        public Podcast[] newArray(int size) {
            return new Podcast[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(collectionId);
        dest.writeString(collectionName);
        dest.writeString(artistName);
        dest.writeString(feedUrl);
        dest.writeString(artworkUrl600);
        dest.writeString(description);
        dest.writeString(genreNames);
    }

    @Override
    public int describeContents() {
        // Nothing but strings is written, so no special contents are flagged.
        return 0;
    }

    public String getId() {
        return collectionId;
    }

    public String getGuid() {
        return collectionId;
    }

    public String getChannelId() {
        return collectionId;
    }

    public void setGuid(String guid) {
        this.collectionId = guid;
    }

    public String getName() {
        return collectionName;
    }

    public String getTitle() {
        return collectionName;
    }

    public void setName(String name) {
        this.collectionName = name;
    }

    public String getAuthor() {
        return artistName;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public String getImageUrl() {
        return artworkUrl600;
    }

    public String getArtworkUrl() {
        return artworkUrl600;
    }

    public void setImageUrl(String imageUrl) {
        this.artworkUrl600 = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setGenres(String genres) {
        this.genreNames = genres;
    }
}
