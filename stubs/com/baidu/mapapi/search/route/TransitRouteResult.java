/* Stand-in for the Baidu map SDK (not served by any registry): the answer to a transit route
   search. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {
    private final List<TransitRouteLine> routeLines;

    TransitRouteResult(ERRORNO error, List<TransitRouteLine> routeLines) {
        this.error = error;
        this.routeLines = routeLines;
    }

    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }

    /** Searches between two locations are never ambiguous, so there are no suggestions to give. */
    public void getSuggestAddrInfo() {
    }
}
