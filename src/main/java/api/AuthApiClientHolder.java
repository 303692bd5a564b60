package api;

import com.google.gson.GsonBuilder;

import app.adapt.CallAdapters;
import app.call.RestClient;
import app.model.UserDetails;
import app.model.UserDetailsDeserializer;
import app.net.HttpClients;
import app.parse.JsonConverters;

public class AuthApiClientHolder {
    private static RestClient client;

    public static RestClient getAuthClient() {
        // A new Gson builder is made on every call, but it only takes effect when the client is
        // first built.
        GsonBuilder gsonBuilder = new GsonBuilder();
        // UserDetails responses are parsed with the custom deserializer.
        gsonBuilder.registerTypeAdapter(UserDetails.class, new UserDetailsDeserializer());
        if (client == null) {
            // Uses the auth HTTP client rather than the default one.
            client = new RestClient.Builder()
                    .client(HttpClients.createAuthClient())
                    .baseUrl("https://podcasts.example/applink/public/api/auth/")
                    .addCallAdapterFactory(CallAdapters.createDefault())
                    .addConverterFactory(JsonConverters.create(gsonBuilder.create()))
                    .build();
        }
        return client;
    }
}
