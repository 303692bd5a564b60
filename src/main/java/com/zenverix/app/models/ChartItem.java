package com.zenverix.app.models;

/**
 * A row of a top chart. The number is the chart rank (or the backend's own id for the home chart).
 */
public class ChartItem {

    private String imageUrl;
    private String title;
    private String body;
    private int rank;
    private String itunesId;
    private String feedUrl;

    public ChartItem(String imageUrl, String title, String body, int rank, String itunesId, String feedUrl) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.body = body;
        this.rank = rank;
        this.itunesId = itunesId;
        this.feedUrl = feedUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    /** The author line. */
    public String getBody() {
        return body;
    }

    public int getRank() {
        return rank;
    }

    public String getItunesId() {
        return itunesId;
    }

    public String getId() {
        return itunesId;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public String getType() {
        return feedUrl;
    }
}
