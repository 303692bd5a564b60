package category;

/**
 * An Explore category: its numeric genre id and its name, which the spinner shows.
 */
public class CategoryItem {

    private String id;
    private String name;

    public CategoryItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
