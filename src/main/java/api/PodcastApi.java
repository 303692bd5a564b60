package api;

import com.google.gson.l_2;

import app.call.ApiCall;
import app.http.FormEncoded;
import app.http.Field;
import app.http.Post;
import app.model.FeatureResponse;
import app.model.UserDetails;
import app.rx.Observable;

public interface PodcastApi {

    @FormEncoded
    @Post("addSubscription")
    ApiCall<l_2> addSubscription(@Field("itunes_id") String itunesId);

    @FormEncoded
    @Post("top40")
    ApiCall<l_2> getTop40(@Field("country") String country);

    /**
     * Posts with no fields.
     */
    @Post("features")
    ApiCall<FeatureResponse> getFeatures();

    @Post("userdetails")
    Observable<UserDetails> getUserDetails();

    @Post("randomPodcastList")
    ApiCall<l_2> getRandomPodcastList();

    /**
     * Every field is sent as given, including nulls and empty strings.
     */
    @FormEncoded
    @Post("updateusertoken")
    ApiCall<l_2> updateUserToken(@Field("deviceId") String deviceId, @Field("timeZone") String timeZone, @Field("deviceType") String deviceType, @Field("pushToken") String pushToken);

    @FormEncoded
    @Post("banners")
    ApiCall<l_2> getBanners(@Field("country") String country);

    /**
     * There are exactly six category fields, each sent under its own key.
     */
    @FormEncoded
    @Post("addPodcast")
    ApiCall<l_2> addPodcast(@Field("itunes_id") String itunesId, @Field("title") String title, @Field("author") String author, @Field("language") String language, @Field("img") String imgUrl, @Field("cat1") String cat1, @Field("cat2") String cat2, @Field("cat3") String cat3, @Field("cat4") String cat4, @Field("cat5") String cat5, @Field("cat6") String cat6, @Field("feedurl") String feedurl);

    @Post("userSubscriptions")
    ApiCall<l_2> getUserSubscriptions();

    @FormEncoded
    @Post("deleteSubscription")
    ApiCall<l_2> deleteSubscription(@Field("itunes_id") String itunes_id);
}
