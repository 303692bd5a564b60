/*
 * Declares a single GET of the relative path json/, with the body parsed as LocationInfo.
 */
package api;

import retrofit2.Call;
import retrofit2.http.GET;
import model.LocationInfo;

public interface ItunesJsonApi {

    @GET("json/")
    Call<LocationInfo> fetchJson();

}
