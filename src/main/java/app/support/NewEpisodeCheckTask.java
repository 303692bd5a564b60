/*
 * Checks each subscribed podcast's feed on a background thread for an episode newer than the one
 * last seen, then stores its date and posts a notification. doInBackground loads the
 * subscriptions, drops those without a feed URL and builds one request per remaining podcast.
 * Observable.concat emits the responses in list order, so the n-th response belongs to the n-th
 * podcast in the trimmed list. The static currentIndex carries that position across onNext calls.
 * A podcast with no stored date only gets its newest date recorded, with no notification.
 */
package app.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import api.ItunesClients;
import api.PodcastDetailsApi;
import app.data.PodcastRepository;
import app.data.SubscribedPodcast;
import feed.ChannelEpisode;
import feed.FeedEnclosure;
import feed.FeedResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zenverix.app.utils.NotificationHelper;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewEpisodeCheckTask extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly so a waiting task does not keep the caller's context alive; doInBackground reads
     * it once and uses it for every repository and notification call.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Static, so every instance of this task shares one position; onSubscribe resets it before the
     * first response.
     */
    private static int currentIndex=0;

    public NewEpisodeCheckTask(Context context) {
        this.contextRef = new WeakReference<>(context);
    }



    @Override
    @SuppressLint("CheckResult")
    protected Void doInBackground(Void... params) {

        Context context = contextRef.get();

        List<SubscribedPodcast> subscribedPodcasts = PodcastRepository.getInstance(context).loadAllPodcasts();


        // Every feed goes through the iTunes lookup client, and each podcast's auth header is sent
        // with its feed URL.
        PodcastDetailsApi api = ItunesClients.getItunesLookupClient().create(PodcastDetailsApi.class);
        List<Observable<FeedResponse>> feedRequests = new ArrayList<>();
        // Tags crash reports from this run with the stored user id.
        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(AppPreferences.getInstance(context).getUserId()));
        // After a removal, i is decremented so the entry that shifted into slot i is checked next.
        // Example: with A (no URL) then B, A is removed, i goes back to 0 and B is checked at
        // index 0.
        for (int i = 0; i < subscribedPodcasts.size(); i++) {
            if(subscribedPodcasts.get(i).getFeedUrl()!=null){
                String feedUrl = subscribedPodcasts.get(i).getFeedUrl();
                // A failed request answers an empty response, so the other feeds are still checked
                // and the count stays in step with the list.
                feedRequests.add(api.fetchDetails(subscribedPodcasts.get(i).getAuthHeader(),feedUrl).toObservable().onErrorReturnItem(new FeedResponse()));
                CrashReporter.logKeyValue("Tidewell Alarm Object","Feed Url",subscribedPodcasts.get(i).getFeedUrl());


            }else{
                // Not requested, so it leaves the list the responses are paired with.
                subscribedPodcasts.remove(i--);
            }
        }
        // concat subscribes to each request only after the previous one completes, which keeps
        // responses in list order. The returned Disposable is not kept, which the CheckResult
        // suppression allows.
        Observable.concat(feedRequests).subscribe(new Observer<FeedResponse>() {
            @Override
            public void onError(Throwable e) {
                CrashReporter.recordThrowable(e);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Reset to 0 here. onNext increments it once per response.
                currentIndex=0;
            }

            @Override
            public void onNext(FeedResponse response) {
                if (response != null) {
                    if(response.getChannel()!=null){
                        List<ChannelEpisode> channelEpisodes = response.getChannel().getEpisodes();
                        // Episode 0 is taken as the newest. A channel without episodes has no date.
                        String pubDate = channelEpisodes == null || channelEpisodes.isEmpty() ? null : channelEpisodes.get(0).getPubDate();
                        // The stored date is compared as a plain string, so any change in its text
                        // counts as a new episode.
                        String previousDate = subscribedPodcasts.get(currentIndex).getLastEpisodeDate();
                        CrashReporter.logKeyValue("Tidewell Alarm objects","Pub Dates","pubDate"+pubDate);
                        // Three cases: a feed with no date changes nothing; no stored date records
                        // pubDate quietly; a stored date that differs leads to a notification.
                        if(pubDate!=null){
                            if(previousDate!=null){
                                if(!pubDate.equals(previousDate)){
                                    String podcastTitle = response.getChannel().getTitle();
                                    String artist = response.getChannel().getAuthor();
                                    List<FeedEnclosure> feedEnclosures = response.getChannel().getEnclosures();
                                    String artworkURL = null;
                                    // The artwork is the first enclosure that has a non-null URL;
                                    // artworkURL stays null when none has one.
                                    if(feedEnclosures!=null){
                                        for(int i=0;i<feedEnclosures.size();i++){
                                            if(feedEnclosures.get(i).getUrl()!=null){
                                                artworkURL = feedEnclosures.get(i).getUrl();
                                                break;
                                            }
                                        }
                                    }else {
                                        AppConstants.enclosureUrl = "";
                                    }
                                    List<ChannelEpisode> episodes = response.getChannel().getEpisodes();
                                    if(episodes!=null){

                                        // Stops at the first episode whose date differs from the
                                        // stored one and notifies for that episode alone, so one
                                        // run posts at most one notification per podcast.
                                        for(ChannelEpisode episode: episodes){
                                            String episodePubDate=episode.getPubDate();
                                            if(!episodePubDate.equals(previousDate)){
                                                SubscribedPodcast subscribedPodcast = subscribedPodcasts.get(currentIndex);
                                                if(subscribedPodcast!=null){

                                                    // The new date is saved before the notification, so
                                                    // the next run compares against this episode and
                                                    // does not post it again.
                                                    subscribedPodcast.setLastEpisodeDate(episodePubDate);
                                                    PodcastRepository.getInstance(context).updatePodcast(subscribedPodcast);
                                                }
                                                CrashReporter.logKeyValue("Tidewell Alarm Object","Notification Sent","new episode");
                                                NotificationHelper.getInstance().showEpisodeNotification(context,podcastTitle,artist,artworkURL,episode.getTitle(),episode.getDescription(),subscribedPodcast,episodePubDate);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }else{
                                // First check for this podcast: the newest date becomes the
                                // baseline, with no notification.
                                SubscribedPodcast subscribedPodcast = subscribedPodcasts.get(currentIndex);
                                if(subscribedPodcast!=null){

                                    subscribedPodcast.setLastEpisodeDate(pubDate);
                                    PodcastRepository.getInstance(context).updatePodcast(subscribedPodcast);
                                }
                            }
                        }
                        // Recorded for every response that has a channel, whether or not a new
                        // episode was found.
                        CrashReporter.logNonFatal("New Episode Success");
                    }

                }
                // Advanced for every response, including ones with no channel, so later responses
                // stay paired with their podcasts.
                currentIndex++;

            }

            @Override
            public void onComplete() {
            }
        });
        // Nothing is passed on to onPostExecute; all results are handled in the observer
        // callbacks.
        return null;
    }




    @Override
    protected void onCancelled() {

    }


}
