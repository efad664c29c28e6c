// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.route.TransitRouteResult (never produced here:
// the stand-in plans walking routes only).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
