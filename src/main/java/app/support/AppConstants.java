package app.support;

/**
 * Values shared between screens for the running process.
 */
public class AppConstants {

    /** The backend's app key, a setting (system property zenverix.appKey); empty when not set. */
    public static String APP_KEY = app.net.ServerSettings.appKey();

    /** The search text of the Search tab; cleared when the tab is opened anew. */
    public static String lastQuery = "";

    /** The podcast being opened: its guid, name and author. */
    public static String podcastGuid = "";
    public static String podcastName = "";
    public static String currentAuthor = "";

    /** The artwork URL of the channel being opened, from its feed's enclosure. */
    public static String enclosureUrl = "";

    /** Values PreferenceManager stores when the application starts. */
    public static String configB;
    public static String configC;
    public static String configD;
    public static String configE;
    public static String configF;
    public static String configG;
}
