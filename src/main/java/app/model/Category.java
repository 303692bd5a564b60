/*
 * Holds one category read from the asset together with whether the user picked it; getTitle and
 * getDescription return what setName and setDetails stored.
 */
package app.model;

/**
 * A record of the category.json asset ({id, name, details}) with the user's selection.
 */
public class Category {

    private String id;
    private String name;
    private String details;
    /**
     * Not part of the asset record; it starts false until setSelected changes it.
     */
    private boolean selected;

    public Category() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return name;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDescription() {
        return details;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
