package repository;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.model.SubcategoryItem;
import app.support.AssetReader;
import app.support.CrashReporter;
import category.CategoryItem;

/**
 * The Explore categories: the app's categories (ids and names from the category.json asset) and,
 * for each, the iTunes genres its podcasts are searched under, shown as its subcategory chips.
 */
public class ExploreDataSource {

    // Category id, then its iTunes genre ids and their names.
    private static final Object[][] GENRES = {
            {1, new int[]{1301}, new String[]{"Arts"}},
            {2, new int[]{1321}, new String[]{"Business"}},
            {3, new int[]{1303}, new String[]{"Comedy"}},
            {4, new int[]{1304}, new String[]{"Education"}},
            {5, new int[]{1489, 1311}, new String[]{"News", "News & Politics"}},
            {6, new int[]{1533, 1315}, new String[]{"Science", "Science & Medicine"}},
            {7, new int[]{1545, 1316}, new String[]{"Sports", "Sports & Recreation"}},
            {8, new int[]{1318}, new String[]{"Technology"}},
    };

    private final FragmentActivity activity;

    public ExploreDataSource(FragmentActivity activity) {
        this.activity = activity;
    }

    public List<CategoryItem> getCategories() {
        List<CategoryItem> categories = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(AssetReader.readAsset(activity, "category.json"));
            for (int i = 0; i < array.length(); i++) {
                categories.add(new CategoryItem(array.getJSONObject(i).getString("id"), array.getJSONObject(i).getString("name")));
            }
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
        return categories;
    }

    /**
     * The genres of a category, given its id or one of its genre ids; empty for an unknown id.
     */
    public List<SubcategoryItem> getSubcategories(int id) {
        List<SubcategoryItem> items = new ArrayList<>();
        for (Object[] row : GENRES) {
            int[] genres = (int[]) row[1];
            boolean match = (int) row[0] == id;
            for (int genre : genres) match |= genre == id;
            for (int i = 0; match && i < genres.length; i++) {
                items.add(new SubcategoryItem(genres[i], ((String[]) row[2])[i]));
            }
        }
        return items;
    }

    /**
     * The genre to search for an id: a category's first genre, or the id itself.
     */
    public int genreOf(int id) {
        for (Object[] row : GENRES) {
            if ((int) row[0] == id) return ((int[]) row[1])[0];
        }
        return id;
    }
}
