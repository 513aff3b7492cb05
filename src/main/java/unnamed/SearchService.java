/*
 * Wraps a SearchApi client created by ServiceFactory and forwards search queries to it, returning
 * a new empty list when no client exists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SearchService {

    public final SearchApi client;

    public SearchService() {
        client = ServiceFactory.create(SearchApi.class);
    }

    public List<SearchResult> search(String query, int limit) {
        if (client == null) {
            return new ArrayList<>();
        }
        return client.search(query, limit);
    }
}
