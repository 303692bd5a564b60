package subscription;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import app.data.PodcastRepository;
import app.data.SubscribedPodcast;

/**
 * The podcast page's local subscription: the stored SubscribedPodcast row of the podcast shown,
 * and the one the page currently holds (null when not subscribed).
 */
public class SubscriptionStore {

    private final PodcastRepository repository;
    private SubscribedPodcast current;

    public SubscriptionStore(FragmentActivity activity) {
        repository = PodcastRepository.getInstance(activity);
    }

    public SubscribedPodcast getCurrent() {
        return current;
    }

    public void setCurrent(SubscribedPodcast podcast) {
        current = podcast;
    }

    /**
     * Stores the podcast as a subscription and makes it the current one. A new subscription lists
     * its episodes in the feed's order (the stored order flag's default).
     */
    public void putSubscription(SubscribedPodcast podcast) {
        if (podcast.isAscending() == null) podcast.setAscending(false);
        current = podcast;
        repository.insertPodcast(podcast);
    }

    /**
     * Forgets the current subscription; the caller removes the stored row.
     */
    public void clearSubscription() {
        current = null;
    }

    /**
     * The stored subscription of the podcast with this iTunes id, null when there is none.
     */
    public LiveData<SubscribedPodcast> observeSubscription(String podcastId) {
        return repository.observePodcastByItunesId(podcastId);
    }
}
