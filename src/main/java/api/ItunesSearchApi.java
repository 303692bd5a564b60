package api;

import app.call.ApiCall;
import app.http.Get;
import app.http.Query;
import app.model.PodcastSearchResponse;
import app.rx.Observable;

public interface ItunesSearchApi {

    /**
     * Both search methods use the same endpoint and differ only in their query parameters and
     * return type.
     */
    @Get("search?")
    Observable<PodcastSearchResponse> searchPodcasts(@Query("term") String query, @Query("genreId") int genreId, @Query("limit") int limit,@Query("country") String country);

    @Get("search?")
    ApiCall<PodcastSearchResponse> searchByMedia(@Query ("term") String query, @Query("media") String media);

    /**
     * Looks up by id and returns a plain call instead of a stream.
     */
    @Get("lookup")
    ApiCall<PodcastSearchResponse> lookupById(@Query("id") String id);

}
