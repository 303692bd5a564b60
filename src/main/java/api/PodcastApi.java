/*
 * Declares the app's own backend calls, all as POST requests. Methods marked FormUrlEncoded send
 * their Field arguments as a form body; the rest post with no fields. Retrofit omits any Field
 * whose value is null.
 */
package api;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.POST;
import com.zenverix.app.models.FeatureResponse;
import app.model.UserDetails;
import io.reactivex.Observable;

public interface PodcastApi {

    @FormUrlEncoded
    @POST("addSubscription")
    Call<JsonElement> addSubscription(@Field("itunes_id") String itunesId);

    @FormUrlEncoded
    @POST("top40")
    Call<JsonElement> getTop40(@Field("country") String country);

    @POST("features")
    Call<FeatureResponse> getFeatures();

    /**
     * Observable return needs the Rx adapter, and the body is only parsed correctly by a Gson
     * instance that has the UserDetails adapter registered, as AuthApiClientHolder's has.
     */
    @POST("userdetails")
    Observable<UserDetails> getUserDetails();

    @POST("randomPodcastList")
    Call<JsonElement> getRandomPodcastList();

    /**
     * All four fields are sent as plain strings; a null pushToken is simply left out of the form.
     */
    @FormUrlEncoded
    @POST("updateusertoken")
    Call<JsonElement> updateUserToken(@Field("deviceId") String deviceId, @Field("timeZone") String timeZone, @Field("deviceType") String deviceType, @Field("pushToken") String pushToken);

    @FormUrlEncoded
    @POST("banners")
    Call<JsonElement> getBanners(@Field("country") String country);

    /**
     * Category slots cat1 to cat6 map to separate form fields, so unused ones can be passed as
     * null and are dropped from the body.
     */
    @FormUrlEncoded
    @POST("addPodcast")
    Call<JsonElement> addPodcast(@Field("itunes_id") String itunesId, @Field("title") String title, @Field("author") String author, @Field("language") String language, @Field("img") String imgUrl, @Field("cat1") String cat1, @Field("cat2") String cat2, @Field("cat3") String cat3, @Field("cat4") String cat4, @Field("cat5") String cat5, @Field("cat6") String cat6, @Field("feedurl") String feedUrl);

    @POST("userSubscriptions")
    Call<JsonElement> getUserSubscriptions();

    @FormUrlEncoded
    @POST("deleteSubscription")
    Call<JsonElement> deleteSubscription(@Field("itunes_id") String itunesId);
}
