package app.net;

/**
 * The servers the app talks to, read in this one place from JVM system properties (the start
 * command and the tests point them at the local stand-in); each defaults to the URL the code names.
 */
public final class ServerSettings {
    private static final String BACKEND = "https://app.example/applink/public/api/auth/";
    private static final String ITUNES = "https://itunes.apple.com/";
    private static final String IP_LOCATION = "http://ip-api.com/";
    private static final String COVERS = "https://covers.podcast-app.example/";
    // The code reaches the one backend under three host names.
    private static final String[] BACKEND_NAMES = {BACKEND,
            "https://podcasts.example/applink/public/api/auth/",
            "https://podcast-app.example/applink/public/api/auth/"};

    private ServerSettings() {
    }

    public static String backendUrl() {
        return System.getProperty("zenverix.backend.url", BACKEND);
    }

    public static String itunesUrl() {
        return System.getProperty("zenverix.itunes.url", ITUNES);
    }

    public static String ipLocationUrl() {
        return System.getProperty("zenverix.iplocation.url", IP_LOCATION);
    }

    public static String coversUrl() {
        return System.getProperty("zenverix.covers.url", COVERS);
    }

    /**
     * The key sent as the appKey header (AppConstants.APP_KEY); none is built in.
     */
    public static String appKey() {
        return System.getProperty("zenverix.appKey", "");
    }

    /**
     * A URL as the code names it, moved onto the server its setting points at.
     */
    public static String resolve(String url) {
        for (String name : BACKEND_NAMES) {
            if (url.startsWith(name)) return backendUrl() + url.substring(name.length());
        }
        if (url.startsWith(ITUNES)) return itunesUrl() + url.substring(ITUNES.length());
        if (url.startsWith(IP_LOCATION)) return ipLocationUrl() + url.substring(IP_LOCATION.length());
        if (url.startsWith(COVERS)) return coversUrl() + url.substring(COVERS.length());
        return url;
    }
}
