/*
 * Fetches a feed from an absolute URL passed per call, which overrides the client's base URL. The
 * Authorization header value is sent as given.
 */
package api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;
import feed.FeedResponse;
import io.reactivex.Single;

public interface PodcastDetailsApi {

    /**
     * The Single variant emits once and needs an Rx call adapter on the client.
     */
    @GET
    Single<FeedResponse> fetchDetails(@Header("Authorization") String authHeader, @Url String url);

    @GET
    Call<FeedResponse> fetchDetailsCall(@Header("Authorization") String authHeader, @Url String url);

}
