package app.model;

import com.zenverix.app.model.Podcast;

import java.util.ArrayList;

/**
 * A home category row and its podcasts. Two rows are equal when their ids are, so a row holding
 * only an id finds the full row in a list.
 */
public class Category2 {

    private String title;
    private ArrayList<Podcast> items;
    private String id;

    public Category2(String title, ArrayList<Podcast> items, String id) {
        this.title = title;
        this.items = items;
        this.id = id;
    }

    public void addPodcast(Podcast podcast) {
        items.add(podcast);
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public ArrayList<Podcast> getItems() {
        return items;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Category2)) return false;
        String otherId = ((Category2) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
