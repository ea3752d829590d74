/*
 * Recent-search suggestions provider for authority cn.sybedor.android.Search, which saves past
 * queries through the platform base class.
 */
package cn.sybedor.android.filebrowser;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    public SearchSuggestionProvider() {
        super();
        setupSuggestions("cn.sybedor.android.Search",
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
    }
}
