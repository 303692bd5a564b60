/*
 * Maps a category element's text attribute to a name, which stays null when the attribute is
 * missing.
 */
package feed;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * An <itunes:category text="..."/> of a channel.
 */
@Root(name = "category", strict = false)
public class FeedCategory {
    @Attribute(name = "text", required = false)
    private String name;

    public String getName() {
        return name;
    }
}
