package models;

import app.model.Category;

/**
 * A category.json record with its picture, for the first-run category grid.
 */
public class CategoryItem2 extends Category {

    private String pic;

    public CategoryItem2() {
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getImageUrl() {
        return pic;
    }
}
