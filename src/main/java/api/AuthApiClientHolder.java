/*
 * Lazily builds one shared Retrofit client for the auth API and hands it back on every call. Its
 * Gson instance registers UserDetailsDeserializer, so any UserDetails response body is parsed by
 * that class. The RxJava2 adapter lets service interfaces return Observable types.
 */
package api;

import com.google.gson.GsonBuilder;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.Retrofit;
import app.model.UserDetails;
import app.model.UserDetailsDeserializer;
import app.net.HttpClients;
import retrofit2.converter.gson.GsonConverterFactory;

public class AuthApiClientHolder {
    private static Retrofit client;

    public static Retrofit getAuthClient() {
        // A fresh Gson builder is made on every call, but it is only used when the client is first
        // built.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(UserDetails.class, new UserDetailsDeserializer());
        // After the first call the cached client is returned, and the GsonBuilder above is
        // discarded unused.
        if (client == null) {
            client = new Retrofit.Builder()
                    .client(HttpClients.createAuthClient())
                    .baseUrl("https://podcasts.example/applink/public/api/auth/")
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                    .build();
        }
        return client;
    }
}
