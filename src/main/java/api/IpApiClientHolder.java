package api;

import app.adapt.CallAdapters;
import app.call.RestClient;
import app.net.HttpClients;
import app.parse.JsonConverters;

public class IpApiClientHolder {
    private static RestClient client;

    /**
     * Built on the first call and cached. Unlike the iTunes clients, it uses a plain HTTP base
     * URL.
     */
    public static RestClient getClient() {
        if (client == null) {
            client = new RestClient.Builder()
                    .client(HttpClients.createClient())
                    .baseUrl("http://ip-api.com/")
                    .addConverterFactory(JsonConverters.create())
                    .addCallAdapterFactory(CallAdapters.createDefault())
                    .build();
        }
        return client;
    }
}
