package app.model;

/**
 * An Explore sub-category chip: its numeric id and its label.
 */
public class SubcategoryItem {

    private Integer id;
    private String title;

    public SubcategoryItem(Integer id, String title) {
        this.id = id;
        this.title = title;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
