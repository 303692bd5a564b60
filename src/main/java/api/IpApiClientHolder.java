/*
 * Lazily creates one Retrofit client for the IP lookup host and returns the same instance on later
 * calls. It uses the stock Gson converter with no custom adapters, plus the RxJava2 call adapter.
 */
package api;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;
import app.net.HttpClients;
import retrofit2.converter.gson.GsonConverterFactory;

public class IpApiClientHolder {
    private static Retrofit client;

    public static Retrofit getClient() {
        if (client == null) {
            client = new Retrofit.Builder()
                    .client(HttpClients.createClient())
                    .baseUrl("http://ip-api.com/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return client;
    }
}
