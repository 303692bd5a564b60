package api;

import app.adapt.CallAdapters;
import app.call.RestClient;
import app.net.HttpClients;
import app.parse.ParserFactories;
import app.support.NullSafeConverterFactory;

public class ItunesClients {
    private static RestClient itunesClient;
    private static RestClient itunesLookupClient;

    public static RestClient getItunesClient() {
        if (itunesClient == null) {
            // Adds the null-safe converter first, then JSON, then XML, and sets no call adapter.
            itunesClient = new RestClient.Builder()
                    .client(HttpClients.createClient())
                    .baseUrl("https://itunes.apple.com/")
                    .addConverterFactory(new NullSafeConverterFactory())
                    .addConverterFactory(ParserFactories.createJson())
                    .addConverterFactory(ParserFactories.createXml())
                    .build();
        }
        return itunesClient;
    }

    /**
     * Same base URL and converters as getItunesClient, but it also adds a call adapter factory and
     * sets no HTTP client.
     */
    public static RestClient getItunesLookupClient() {
        if (itunesLookupClient == null) {
            itunesLookupClient = new RestClient.Builder()
                    .baseUrl("https://itunes.apple.com/")
                    .addCallAdapterFactory(CallAdapters.createDefault())
                    .addConverterFactory(new NullSafeConverterFactory())
                    .addConverterFactory(ParserFactories.createJson())
                    .addConverterFactory(ParserFactories.createXml())
                    .build();
        }
        return itunesLookupClient;
    }

}
