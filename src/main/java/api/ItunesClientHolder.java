package api;

import app.adapt.CallAdapters;
import app.call.RestClient;
import app.net.HttpClients;
import app.parse.JsonConverters;

public class ItunesClientHolder {
    private static RestClient client;

    /**
     * Builds the client on the first call and afterwards returns the cached instance. The base URL
     * ends with a slash so relative paths resolve under it.
     */
    public static RestClient getClient() {
        if (client == null) {
            client = new RestClient.Builder()
                    .client(HttpClients.createClient())
                    .baseUrl("https://itunes.apple.com/")
                    .addCallAdapterFactory(CallAdapters.createDefault())
                    .addConverterFactory(JsonConverters.create())
                    .build();
        }
        return client;
    }
}
