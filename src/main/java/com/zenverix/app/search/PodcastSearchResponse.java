package com.zenverix.app.search;

import com.zenverix.app.model.Podcast;

import java.util.List;

/**
 * An iTunes search or lookup answer: {"resultCount":N,"results":[...]}. Gson fills the list as an
 * ArrayList, which the callers cast to.
 */
public class PodcastSearchResponse {
    private List<Podcast> results;

    public List<Podcast> getResults() {
        return results;
    }
}
