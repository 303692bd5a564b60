/*
 * Observable counterpart of the feed fetch; the URL is absolute and the Authorization header is
 * passed per call.
 */
package api;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;
import feed.FeedResponse;
import io.reactivex.Observable;

public interface PodcastDetailsRxApi {

    @GET
    Observable<FeedResponse> fetchDetailsRx(@Header("Authorization") String authHeader, @Url String url);

}
