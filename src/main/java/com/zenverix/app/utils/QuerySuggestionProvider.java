/*
 * Keeps recent search queries for suggestions; the authority string must match the provider's
 * manifest declaration.
 */
package com.zenverix.app.utils;

import android.content.SearchRecentSuggestionsProvider;

public class QuerySuggestionProvider extends SearchRecentSuggestionsProvider {

    public QuerySuggestionProvider() {
        setupSuggestions("com.tech_613.podcast.utils.QuerySuggestionProvider", DATABASE_MODE_QUERIES);
    }
}
