/*
 * Plain holder for the values that the channel adapter's header and about row read: id, title,
 * feed URL and author strings, a colour int, and resource ids for the background and the subscribe
 * label.
 */
package app.adapters;

/**
 * Header data for one channel. Id, title, feed URL and author are fixed at construction, while
 * colour, background and subscribe label can change.
 */
public class PodcastInfo {

    private String title;
    private String channelId;
    /**
     * String resource id that the header passes to setText.
     */
    private int subscribeLabelRes;
    private String feedUrl;
    private String author;
    /**
     * Drawable resource id that the header passes to setBackgroundResource.
     */
    private int backgroundRes;
    /**
     * Colour int used for the header's background view, which is drawn at 0.7 alpha.
     */
    private int color;

    /**
     * The itunesId argument is stored as channelId, the value the adapter checks for the "X"
     * prefix and passes when sharing.
     */
    public PodcastInfo(String itunesId, String title, int subscribeLabelRes, String feedUrl, String author, int color, int backgroundRes) {
        this.channelId = itunesId;
        this.feedUrl = feedUrl;
        this.author = author;
        this.title = title;
        this.subscribeLabelRes = subscribeLabelRes;
        this.color = color;
        this.backgroundRes = backgroundRes;

    }

    public String getAuthor() {
        return author;
    }

    public int getColor() {
        return color;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }


    public int getSubscribeLabelRes() {
        return subscribeLabelRes;
    }

    public String getTitle() {
        return title;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setBackgroundRes(int backgroundRes) {
        this.backgroundRes = backgroundRes;
    }


    public void setSubscribeLabelRes(int subscribeLabelRes) {
        this.subscribeLabelRes = subscribeLabelRes;
    }
}
