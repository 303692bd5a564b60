/*
 * Keeps one subscribed podcast both as a Room row in the SubscribedPodcast table and as a
 * Parcelable that Android components can pass around. Several getter and setter names reach the
 * same field: a title set through setTitle reads back through getPodTitle, and the three sort
 * accessors share isListSorted. Room stores every field not marked @Ignore, with genreIds turned
 * into JSON text by Converters, while channelId and artwork exist only in memory and in parcels. A
 * parcel carries no field names, so writeToParcel and the Parcel constructor must handle the
 * fields in the same order.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

/**
 * Room row for SubscribedPodcast. The DAO reaches the row id through getRowId/setRowId; the UI's
 * getId/setId, like getPodcastId, is the podcast's iTunes id (itunid).
 */
@Entity(tableName = "SubscribedPodcast", indices = @Index(value = "itunid", unique = true))
public class SubscribedPodcast implements Parcelable {

    /**
     * Room assigns this on insert when it is still 0, so a new object left at 0 gets the next row
     * id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    /**
     * Backed by a unique index, so a second row with the same itunid conflicts with the existing
     * one on insert.
     */
    @ColumnInfo(name = "itunid")
    private String itunesId;
    @ColumnInfo(name = "pod_image")
    private String podImage;
    @ColumnInfo(name = "pod_title")
    private String podTitle;
    @ColumnInfo(name = "pod_author")
    private String podAuthor;
    private String language;
    private String description;
    /** Date text of the newest episode seen, as the feed gives it. */
    private String pubDate;
    /**
     * Starts as an empty array so a fresh object holds no null, though setGenreIds(null) or a
     * parcel written with null can still leave it null.
     */
    @TypeConverters(Converters.class)
    private String[] genreIds = new String[0];
    @ColumnInfo(name = "feed_url")
    private String feedUrl;
    /**
     * The column default of 0 covers rows stored without a value; the field starts false but can
     * still become null through setIsListSorted(null).
     */
    @ColumnInfo(defaultValue = "0")
    private Boolean isListSorted = false;
    @ColumnInfo(name = "auth_header")
    private String authHeader;
    /**
     * Room does not store this field or artwork; both travel only in memory and through parcels.
     */
    @Ignore
    private String channelId;
    @Ignore
    private String artwork;

    /**
     * Leaves every field at its initializer: id 0, genreIds empty, isListSorted false, and the
     * rest null.
     */
    public SubscribedPodcast() {}

    public int getRowId() { return id; }
    public void setRowId(int id) { this.id = id; }

    public String getItunesId() { return itunesId; }
    public void setItunesId(String itunesId) { this.itunesId = itunesId; }
    public String getId() { return itunesId; }
    public void setId(String id) { this.itunesId = id; }
    public String getPodcastId() { return itunesId; }

    public String getPodImage() { return podImage; }
    public void setPodImage(String podImage) { this.podImage = podImage; }
    public String getImageUrl() { return podImage; }
    public void setImageUrl(String imageUrl) { this.podImage = imageUrl; }

    public String getPodTitle() { return podTitle; }
    public void setPodTitle(String podTitle) { this.podTitle = podTitle; }
    public String getTitle() { return podTitle; }
    public void setTitle(String title) { this.podTitle = title; }

    public String getPodAuthor() { return podAuthor; }
    public void setPodAuthor(String podAuthor) { this.podAuthor = podAuthor; }
    public String getAuthor() { return podAuthor; }
    public void setAuthor(String author) { this.podAuthor = author; }

    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }

    /** The subtitle shown under the title is the stored description. */
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getSubtitle() { return description; }
    public void setSubtitle(String subtitle) { this.description = subtitle; }

    public String getPubDate() { return pubDate; }
    public void setPubDate(String pubDate) { this.pubDate = pubDate; }
    public String getLastEpisodeDate() { return pubDate; }
    public void setLastEpisodeDate(String lastEpisodeDate) { this.pubDate = lastEpisodeDate; }
    public String getUpdatedDate() { return pubDate; }
    public void setDownloadUrl(String downloadUrl) { this.pubDate = downloadUrl; }

    public String[] getGenreIds() { return genreIds; }
    public void setGenreIds(String[] genreIds) { this.genreIds = genreIds; }
    public String[] getCategories() { return genreIds; }

    public String getFeedUrl() { return feedUrl; }
    public void setFeedUrl(String feedUrl) { this.feedUrl = feedUrl; }

    public Boolean getIsListSorted() { return isListSorted; }
    public void setIsListSorted(Boolean isListSorted) { this.isListSorted = isListSorted; }
    /**
     * isAscending and getSortAscending return the same Boolean as getIsListSorted and can return
     * null; setAscending boxes a primitive, so it never stores null.
     */
    public Boolean isAscending() { return isListSorted; }
    public void setAscending(boolean ascending) { this.isListSorted = ascending; }
    public Boolean getSortAscending() { return isListSorted; }

    public String getAuthHeader() { return authHeader; }
    public void setAuthHeader(String authHeader) { this.authHeader = authHeader; }

    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public void setArtwork(String artwork) { this.artwork = artwork; }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reading one out of place
     * shifts every later value.
     */
    protected SubscribedPodcast(Parcel in) {
        id = in.readInt();
        itunesId = in.readString();
        podImage = in.readString();
        podTitle = in.readString();
        podAuthor = in.readString();
        language = in.readString();
        description = in.readString();
        pubDate = in.readString();
        genreIds = in.createStringArray();
        feedUrl = in.readString();
        // Pairs with writeValue, which records a null Boolean as well as true or false.
        isListSorted = (Boolean) in.readValue(Boolean.class.getClassLoader());
        authHeader = in.readString();
        channelId = in.readString();
        artwork = in.readString();
    }

    /**
     * This field order is the layout the Parcel constructor reads back, with id first as an int
     * and genreIds as a string array.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(itunesId);
        dest.writeString(podImage);
        dest.writeString(podTitle);
        dest.writeString(podAuthor);
        dest.writeString(language);
        dest.writeString(description);
        dest.writeString(pubDate);
        dest.writeStringArray(genreIds);
        dest.writeString(feedUrl);
        dest.writeValue(isListSorted);
        dest.writeString(authHeader);
        dest.writeString(channelId);
        dest.writeString(artwork);
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild a SubscribedPodcast from a parcel; newArray sizes typed arrays
     * when a list of them is read.
     */
    public static final Creator<SubscribedPodcast> CREATOR = new Creator<SubscribedPodcast>() {
        @Override
        public SubscribedPodcast createFromParcel(Parcel in) {
            return new SubscribedPodcast(in);
        }

        @Override
        public SubscribedPodcast[] newArray(int size) {
            return new SubscribedPodcast[size];
        }
    };
}
