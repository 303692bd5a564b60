/*
 * Simple XML fills the header strings and three inline lists from a feed, and screens may also set
 * fields by hand before parceling. The parcel round trip keeps seven strings in a fixed order. The
 * image written is getImage's resolved value, so a channel read back keeps the feed image even
 * though its enclosures, categories and episodes come back null. getImage and getItunesImage scan
 * the same enclosure list, one for a url child and the other for an href attribute.
 */
package feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * The <channel> of an RSS 2.0 feed with the itunes namespace. Screens also build one by hand and
 * pass it in a Bundle; the parcel carries the header values only, not the lists.
 */
@Root(name = "channel", strict = false)
public class PodcastChannel implements Parcelable {
    @Element(required = false)
    private String title;
    @Element(required = false)
    private String author;
    @Element(required = false)
    private String description;
    @Element(required = false)
    private String summary;
    @Element(name = "guid", required = false)
    private String id;
    @Element(required = false)
    private String pubDate;
    // <image> and <itunes:image> share a local name, so both land in this list
    @ElementList(entry = "image", inline = true, required = false)
    private List<FeedEnclosure> enclosures;
    @ElementList(entry = "category", inline = true, required = false)
    private List<FeedCategory> categories;
    @ElementList(entry = "item", inline = true, required = false)
    private List<ChannelEpisode> episodes;
    /**
     * Unannotated, so the parser leaves it null. It is set only by setImage or the parcel, and it
     * outranks any feed image.
     */
    private String image;

    public PodcastChannel() {
    }

    protected PodcastChannel(Parcel in) {
        title = in.readString();
        author = in.readString();
        description = in.readString();
        summary = in.readString();
        id = in.readString();
        pubDate = in.readString();
        // Last of the seven strings, matching the order in writeToParcel.
        image = in.readString();
    }

    public static final Creator<PodcastChannel> CREATOR = new Creator<PodcastChannel>() {
        @Override
        public PodcastChannel createFromParcel(Parcel in) {
            return new PodcastChannel(in);
        }

        @Override
        public PodcastChannel[] newArray(int size) {
            return new PodcastChannel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(description);
        dest.writeString(summary);
        dest.writeString(id);
        dest.writeString(pubDate);
        // Writes the resolved image, so the enclosure fallback survives the parcel.
        dest.writeString(getImage());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public String getId() {
        return id;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public List<ChannelEpisode> getEpisodes() {
        return episodes;
    }

    /**
     * Same list as getEpisodes, and null when the feed had no item.
     */
    public List<ChannelEpisode> getItems() {
        return episodes;
    }

    public List<FeedEnclosure> getEnclosures() {
        return enclosures;
    }

    public List<FeedCategory> getCategories() {
        return categories;
    }

    /**
     * The image set on this channel, else the feed's <image><url>.
     */
    public String getImage() {
        // A hand-set image wins. Otherwise the first enclosure with a url child is used: for
        // example, enclosures [href only, url "a"] give "a", and with none the result is null.
        if (image == null && enclosures != null) {
            for (FeedEnclosure enclosure : enclosures) {
                if (enclosure.getImageUrl() != null) return enclosure.getImageUrl();
            }
        }
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageUrl() {
        return getImage();
    }

    /**
     * The feed's <itunes:image href="...">.
     */
    public String getItunesImage() {
        // Ignores the hand-set image and returns the first href in list order. It is null when the
        // list is missing or no entry has an href.
        if (enclosures != null) {
            for (FeedEnclosure enclosure : enclosures) {
                if (enclosure.getHref() != null) return enclosure.getHref();
            }
        }
        return null;
    }
}
