package repository;

import java.util.List;

import api.ItunesSearchApi;
import api.PodcastApi;
import app.model.SubcategoryItem;
import app.support.AppPreferences;
import category.CategoryItem;
import com.zenverix.app.model.Podcast;
import io.reactivex.Observable;

/**
 * Explore's data: the categories and their genres from the data source, and the podcasts of a
 * genre from the iTunes search in the user's explore country.
 */
public class ExploreRepository {

    private static final int LIMIT = 50;

    private final ExploreDataSource dataSource;
    private final ItunesSearchApi itunesApi;
    private final AppPreferences preferences;

    public ExploreRepository(ExploreDataSource dataSource, ItunesSearchApi itunesApi, PodcastApi podcastApi, AppPreferences preferences) {
        this.dataSource = dataSource;
        this.itunesApi = itunesApi;
        this.preferences = preferences;
    }

    public List<CategoryItem> getCategories() {
        return dataSource.getCategories();
    }

    public List<SubcategoryItem> getSubcategories(int id) {
        return dataSource.getSubcategories(id);
    }

    public Observable<List<Podcast>> getPodcasts(int id) {
        return itunesApi.searchPodcasts("podcast", dataSource.genreOf(id), LIMIT, preferences.getExploreCountryCode())
                .map(response -> response.getResults());
    }
}
