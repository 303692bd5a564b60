package repository;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import api.PodcastDetailsRxApi;

import app.data.DownloadDao;
import app.data.SubscribedPodcast;

import feed.PodcastChannel;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * Reads a private feed with the user's credentials and stores it as a subscription.
 */
public class FeedRepository {

    private final PodcastDetailsRxApi api;
    private final DownloadDao subscriptionDao;

    public FeedRepository(PodcastDetailsRxApi api, DownloadDao subscriptionDao) {
        this.api = api;
        this.subscriptionDao = subscriptionDao;
    }

    /**
     * The credentials go in a Basic Authorization header, which the subscription keeps so later
     * feed requests can send it again.
     */
    public static String authHeader(String user, String password) {
        byte[] credentials = (user + ":" + password).getBytes(StandardCharsets.UTF_8);
        return "Basic " + Base64.encodeToString(credentials, Base64.NO_WRAP);
    }

    /**
     * Emits the subscription the feed would become. A refused or unreadable feed ends in an error.
     */
    public Observable<SubscribedPodcast> findFeed(String feedUrl, String user, String password) {
        String header = authHeader(user, password);
        return api.fetchDetailsRx(header, feedUrl)
                .map(response -> toSubscription(feedUrl, header, response.getChannel()));
    }

    public Completable addFeed(SubscribedPodcast podcast) {
        return Completable.fromAction(() -> subscriptionDao.insert(podcast));
    }

    private static SubscribedPodcast toSubscription(String feedUrl, String header, PodcastChannel channel) {
        SubscribedPodcast podcast = new SubscribedPodcast();
        podcast.setId(feedUrl);
        podcast.setFeedUrl(feedUrl);
        podcast.setAuthHeader(header);
        podcast.setTitle(channel.getTitle());
        podcast.setAuthor(channel.getAuthor());
        podcast.setDescription(channel.getDescription());
        podcast.setImageUrl(channel.getImage());
        return podcast;
    }
}
