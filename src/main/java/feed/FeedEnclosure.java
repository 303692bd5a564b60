package feed;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A media link of the feed: an item's <enclosure url="..."/>, or one of the channel's images, which
 * Simple XML reads under one local name: <image><url>...</url></image> and <itunes:image href="..."/>.
 */
@Root(strict = false)
public class FeedEnclosure {
    @Attribute(name = "url", required = false)
    private String url;
    @Element(name = "url", required = false)
    private String imageUrl;
    @Attribute(name = "href", required = false)
    private String href;

    public String getUrl() {
        return url != null ? url : imageUrl != null ? imageUrl : href;
    }

    String getImageUrl() {
        return imageUrl;
    }

    String getHref() {
        return href;
    }
}
