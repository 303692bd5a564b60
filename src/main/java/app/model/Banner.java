package app.model;

/**
 * A home banner: a placeholder drawable, the image URL, the feed URL (what a tap opens), the
 * iTunes id and the backend's enabled flag.
 */
public class Banner {

    private int imageResId;
    private String imageUrl;
    private String feedUrl;
    private String itunesId;
    private String enabled;

    public Banner(int imageResId, String imageUrl, String feedUrl, String itunesId, String enabled) {
        this.imageResId = imageResId;
        this.imageUrl = imageUrl;
        this.feedUrl = feedUrl;
        this.itunesId = itunesId;
        this.enabled = enabled;
    }

    public int getImageResId() {
        return imageResId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return feedUrl;
    }

    public String getItunesId() {
        return itunesId;
    }
}
