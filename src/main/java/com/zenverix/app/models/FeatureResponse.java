package com.zenverix.app.models;

import java.util.List;

/**
 * The backend's features answer. getData and getFeatures read the one list.
 */
public class FeatureResponse {
    private boolean success;
    private List<FeatureInfo> data;

    public boolean isSuccess() {
        return success;
    }

    public List<FeatureInfo> getData() {
        return data;
    }

    public List<FeatureInfo> getFeatures() {
        return data;
    }
}
