/*
 * Holds one episode saved for offline listening as a row of the offline_episodes table. Its
 * getters and setters are the only way the data access code reads and fills it, both when binding
 * statements and when building objects from cursor rows. The date field is a Date in memory and
 * passes through DateConverter on its way to and from the table, while pubDate and time stay as
 * text. The class is Serializable, so whole instances can be written with Java serialization.
 */
package app.data;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import java.io.Serializable;
import java.util.Date;

/**
 * Each annotated field maps to the column named in its ColumnInfo. Renaming a column here means
 * changing every SQL string that names it, such as those in OfflineEpisodeDao.
 */
@Entity(tableName = "offline_episodes")
public class OfflineEpisode implements Serializable {

    /**
     * Left at 0 on a new object, the id is turned into NULL on insert so that the database picks
     * the next id. Update and delete find the row by this value alone.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    @ColumnInfo(name = "collection_id")
    private String collectionId;
    @ColumnInfo(name = "title")
    private String title;
    @ColumnInfo(name = "podcastName")
    private String podcastName;
    @ColumnInfo(name = "desc")
    private String desc;
    @ColumnInfo(name = "mp3_link")
    private String mp3Link;
    @ColumnInfo(name = "download_id")
    private long downloadId;
    /**
     * Stored as the Long that DateConverter returns, or as NULL when that result is null.
     */
    @ColumnInfo(name = "date")
    @TypeConverters(DateConverter.class)
    private Date date;
    @ColumnInfo(name = "pub_date")
    private String pubDate;
    @ColumnInfo(name = "time")
    private String time;
    @ColumnInfo(name = "file_name")
    private String fileName;
    @ColumnInfo(name = "logo_link")
    private String logoLink;
    /**
     * Compared with = in the status queries, so each distinct value forms its own group of
     * episodes.
     */
    @ColumnInfo(name = "status")
    private int status;

    public String getCollectionId() {
        return collectionId;
    }

    public Date getDate() {
        return date;
    }

    public String getDesc() {
        return desc;
    }

    public long getDownloadId() {
        return downloadId;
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

    public String getPubDate() {
        return pubDate;
    }

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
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

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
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

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // Names the downloads list uses: its key is the file name.
    public String getUrl() { return fileName; }
    /**
     * Returns the converted date column, not the pubDate text.
     */
    public Date getPublishedAt() { return date; }
    public String getImageUrl() { return logoLink; }
}
