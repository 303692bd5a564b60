package feed;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * An <item> of the feed. Simple XML matches elements by local name, so <title> and <itunes:title>
 * arrive as one list: the first is the title, the second the fallback title.
 */
@Root(name = "item", strict = false)
public class ChannelEpisode {
    @ElementList(entry = "title", inline = true, required = false)
    private List<String> titles;
    @Element(name = "guid", required = false)
    private String id;
    @Element(required = false)
    private String description;
    @Element(required = false)
    private String summary;
    @Element(required = false)
    private String pubDate;
    @Element(required = false)
    private String duration;
    @Element(required = false)
    private String explicit;
    @Element(required = false)
    private FeedEnclosure enclosure;

    public String getTitle() {
        return titles != null && titles.size() > 0 ? titles.get(0) : null;
    }

    public String getFallbackTitle() {
        return titles != null && titles.size() > 1 ? titles.get(1) : null;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getDuration() {
        return duration;
    }

    public String getExplicit() {
        return explicit;
    }

    public FeedEnclosure getEnclosure() {
        return enclosure;
    }
}
