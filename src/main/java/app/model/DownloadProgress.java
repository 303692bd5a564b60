package app.model;

/**
 * Bytes downloaded so far out of the total, as the download manager reports them.
 */
public class DownloadProgress {

    public long downloaded;
    public long total;

    public DownloadProgress(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
    }
}
