/*
 * Declares iTunes search and lookup endpoints. Each annotated parameter becomes a query-string
 * pair appended to the path.
 */
package api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import com.zenverix.app.search.PodcastSearchResponse;
import io.reactivex.Observable;

public interface ItunesSearchApi {

    /**
     * Returns an Observable, so the client it is created from must carry an RxJava2 call adapter.
     */
    @GET("search?")
    Observable<PodcastSearchResponse> searchPodcasts(@Query("term") String query, @Query("genreId") int genreId, @Query("limit") int limit,@Query("country") String country);

    @GET("search?")
    Call<PodcastSearchResponse> searchByMedia(@Query ("term") String query, @Query("media") String media);

    /**
     * Sends the id as text, so several ids can be passed in one string if the caller formats them.
     */
    @GET("lookup")
    Call<PodcastSearchResponse> lookupById(@Query("id") String id);

}
