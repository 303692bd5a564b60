package api;

import app.http.Get;
import app.http.Header;
import app.http.Url;
import app.model.FeedResponse;
import app.rx.Observable;

public interface PodcastDetailsRxApi {

    /**
     * Same request as PodcastDetailsApi, returned as an Observable.
     */
    @Get
    Observable<FeedResponse> fetchDetailsRx(@Header("Authorization") String authHeader, @Url String url);

}
