/*
 * Holds one featured card as strings that no constructor or setter here assigns. They can only be
 * set by reflection, and each stays null when its key is absent.
 */
package com.zenverix.app.models;

/**
 * A featured card of the backend's features list.
 */
public class FeatureInfo {
    private String id;
    private String slug;
    private String key;
    private String name;
    private String description;
    private String country;
    private String language;

    public String getId() {
        return id;
    }

    public String getSlug() {
        return slug;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }
}
