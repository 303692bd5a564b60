package app.net;

import com.zenverix.app.utils.PreferenceManager;

import java.io.IOException;

import app.support.AppConstants;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClients {

    public static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(HttpClients::toServer)
                .build();
    }

    /**
     * For the backend: every call carries the app key and the signed-in user's token, as the
     * hand-built calls to the same API do.
     */
    public static OkHttpClient createAuthClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("appKey", AppConstants.APP_KEY)
                        .header("Authorization", "Bearer " + PreferenceManager.getAccessToken())
                        .build()))
                .addInterceptor(HttpClients::toServer)
                .build();
    }

    // Sends the request to the server that the settings name for its URL.
    private static Response toServer(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request.newBuilder().url(ServerSettings.resolve(request.url().toString())).build());
    }
}
