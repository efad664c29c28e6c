// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.poi.PoiResult.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    List<PoiInfo> allPoi;

    /** 检索到的地点；没有结果时为 null */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
