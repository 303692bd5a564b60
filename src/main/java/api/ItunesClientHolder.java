/*
 * Lazily builds one shared Retrofit client for the iTunes host with the default HTTP client. It
 * uses a plain Gson converter and the RxJava2 adapter, so interfaces may return either Call or
 * Observable.
 */
package api;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;
import app.net.HttpClients;
import retrofit2.converter.gson.GsonConverterFactory;

public class ItunesClientHolder {
    private static Retrofit client;

    public static Retrofit getClient() {
        if (client == null) {
            client = new Retrofit.Builder()
                    .client(HttpClients.createClient())
                    .baseUrl("https://itunes.apple.com/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return client;
    }
}
