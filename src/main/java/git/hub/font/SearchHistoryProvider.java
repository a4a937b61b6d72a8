/*
 * Keeps recent search queries as suggestions under this provider's authority, recording only the
 * query text (DATABASE_MODE_QUERIES).
 */
package git.hub.font;

import android.content.SearchRecentSuggestionsProvider;

public class SearchHistoryProvider extends SearchRecentSuggestionsProvider{
	
	public SearchHistoryProvider(){
		setupSuggestions("git.hub.font.paid.SearchHistoryProvider", DATABASE_MODE_QUERIES);
	}
}
