package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.data.SubscribedPodcast;
import app.support.CrashReporter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import repository.FeedRepository;

/**
 * Validates a private feed (its URL as the name, a user and a password), then adds it as a
 * subscription. Results arrive through getFeedFound and getFeedAdded.
 */
public class AddFeedViewModel extends ViewModel {

    private final FeedRepository repository;
    private final MutableLiveData<Boolean> feedFound = new MutableLiveData<>();
    private final MutableLiveData<Boolean> feedAdded = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private SubscribedPodcast podcast;

    public AddFeedViewModel(FeedRepository repository) {
        this.repository = repository;
    }

    public LiveData<Boolean> getFeedFound() {
        return feedFound;
    }

    public LiveData<Boolean> getFeedAdded() {
        return feedAdded;
    }

    /**
     * The podcast found by the last successful validation, or null.
     */
    public SubscribedPodcast getPodcast() {
        return podcast;
    }

    /**
     * An empty field reports "not found" without a request.
     */
    public void validateFeed(String name, String user, String pass) {
        podcast = null;
        if (name.trim().isEmpty() || user.isEmpty() || pass.isEmpty()) {
            feedFound.setValue(false);
            return;
        }
        disposables.add(repository.findFeed(name.trim(), user, pass)
                .subscribeOn(Schedulers.io())
                .subscribe(found -> {
                    podcast = found;
                    feedFound.postValue(true);
                }, error -> feedFound.postValue(false)));
    }

    /**
     * Adds the validated podcast; does nothing before a successful validation.
     */
    public void addFeed() {
        if (podcast == null) {
            return;
        }
        disposables.add(repository.addFeed(podcast)
                .subscribeOn(Schedulers.io())
                .subscribe(() -> feedAdded.postValue(true), CrashReporter::recordThrowable));
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
