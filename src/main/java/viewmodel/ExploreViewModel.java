/*
 * Holds the Explore screen's state as LiveData for the UI to observe. init and loadCategory read
 * the repository synchronously and set values on the calling thread. loadPodcasts runs the search
 * on an io thread and posts the result and the loading flag back. Every subscription goes into
 * disposables, which onCleared disposes.
 */
package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import app.model.SubcategoryItem;
import app.support.CrashReporter;
import category.CategoryItem;
import com.zenverix.app.model.Podcast;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import repository.ExploreRepository;

/**
 * The Explore screen's state: the categories, the chips of the chosen category, and the podcasts
 * of the chosen category or chip, loaded from the iTunes search.
 */
public class ExploreViewModel extends ViewModel {

    private final ExploreRepository repository;
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<List<Podcast>> podcasts = new MutableLiveData<>();
    private final MutableLiveData<List<CategoryItem>> categories = new MutableLiveData<>();
    private final MutableLiveData<List<SubcategoryItem>> subcategories = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Starts as an empty list, so getCurrentPodcasts returns a list even before the first search
     * succeeds.
     */
    private List<Podcast> currentPodcasts = new ArrayList<>();

    public ExploreViewModel(ExploreRepository repository) {
        this.repository = repository;
    }

    public LiveData<Boolean> getLoading() {
        return loading;
    }

    public LiveData<List<Podcast>> getPodcasts() {
        return podcasts;
    }

    public LiveData<List<CategoryItem>> getCategories() {
        return categories;
    }

    public LiveData<List<SubcategoryItem>> getSubcategories() {
        return subcategories;
    }

    /**
     * The podcasts last shown, in the order the grid shows them.
     */
    public List<Podcast> getCurrentPodcasts() {
        return currentPodcasts;
    }

    public void init() {
        categories.setValue(repository.getCategories());
    }

    /**
     * id is unboxed for the repository, so a null id throws here.
     */
    public void loadCategory(Integer id) {
        subcategories.setValue(repository.getSubcategories(id));
    }

    /**
     * A failed search leaves the podcasts shown as they were.
     */
    public void loadPodcasts(Integer id) {
        // setValue needs the main thread, so loadPodcasts must be called there. The callbacks
        // below run on the io thread because there is no observeOn, which is why they use
        // postValue.
        loading.setValue(true);
        disposables.add(repository.getPodcasts(id)
                .subscribeOn(Schedulers.io())
                .subscribe(found -> {
                    // Updated before the post, so a reader prompted by the new podcasts value
                    // already sees the same list here.
                    currentPodcasts = found;
                    podcasts.postValue(found);
                    loading.postValue(false);
                }, error -> {
                    // The loading flag is cleared on failure as well, so a failed search does not
                    // leave the indicator on.
                    CrashReporter.recordThrowable(error);
                    loading.postValue(false);
                }));
    }

    @Override
    protected void onCleared() {
        // Disposing stops pending searches, so their callbacks no longer post into this ViewModel
        // once it is gone.
        disposables.clear();
    }
}
