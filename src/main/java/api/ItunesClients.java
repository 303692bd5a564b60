/*
 * Keeps two lazily built Retrofit clients for the same iTunes host. Both try converters in the
 * order they were added: NullSafeConverterFactory first, then the JSON parser, then the XML
 * parser. The first client has no call adapter, so interfaces used with it must return Call. The
 * second adds RxJava2 support.
 */
package api;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;
import app.net.HttpClients;
import app.parse.ParserFactories;
import app.support.NullSafeConverterFactory;

public class ItunesClients {
    private static Retrofit itunesClient;
    private static Retrofit itunesLookupClient;

    public static Retrofit getItunesClient() {
        if (itunesClient == null) {
            // No call adapter is added here, so Observable or Single return types would fail when
            // an interface is created from this client.
            itunesClient = new Retrofit.Builder()
                    .client(HttpClients.createClient())
                    .baseUrl("https://itunes.apple.com/")
                    .addConverterFactory(new NullSafeConverterFactory())
                    .addConverterFactory(ParserFactories.createJson())
                    .addConverterFactory(ParserFactories.createXml())
                    .build();
        }
        return itunesClient;
    }

    public static Retrofit getItunesLookupClient() {
        if (itunesLookupClient == null) {
            // No .client(...) is set, so Retrofit falls back to its own default OkHttp client
            // rather than the one from HttpClients.
            itunesLookupClient = new Retrofit.Builder()
                    .baseUrl("https://itunes.apple.com/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(new NullSafeConverterFactory())
                    .addConverterFactory(ParserFactories.createJson())
                    .addConverterFactory(ParserFactories.createXml())
                    .build();
        }
        return itunesLookupClient;
    }

}
