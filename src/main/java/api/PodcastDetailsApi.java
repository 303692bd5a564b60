package api;

import app.call.ApiCall;
import app.http.Get;
import app.http.Header;
import app.http.Url;
import app.model.FeedResponse;
import app.rx.Single;

public interface PodcastDetailsApi {

    /**
     * The full URL is passed on each call, so no base path applies.
     */
    @Get
    Single<FeedResponse> fetchDetails(@Header("Authorization") String authHeader, @Url String url);

    @Get
    ApiCall<FeedResponse> fetchDetailsCall(@Header("Authorization") String authHeader, @Url String url);

}
