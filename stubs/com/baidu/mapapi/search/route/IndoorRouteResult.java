// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.route.IndoorRouteResult (never produced here:
// the stand-in plans walking routes only).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
