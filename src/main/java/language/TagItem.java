package language;

/**
 * A tag of the tag cloud: a slot id and the text shown.
 */
public class TagItem {

    private int id;
    private String name;

    public TagItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }
}
