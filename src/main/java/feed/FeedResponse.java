package feed;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An RSS 2.0 podcast feed (the <rss> root) as read by the XML converter of ItunesClients.
 */
@Root(name = "rss", strict = false)
public class FeedResponse {
    @Element(name = "channel", required = false)
    private PodcastChannel channel;

    public PodcastChannel getChannel() {
        return channel;
    }
}
