// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.poi.PoiSearch. A city search
// answers the places of the stand-in's place list (LocalPlaces) in that city whose name or address
// contains the keyword; the answer is posted on the main looper to the listener set at that time.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.search.core.LocalPlaces;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * 城市内检索，结果稍后回调；城市或关键字为空、检索已销毁时返回 false。
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || TextUtils.isEmpty(option.city) || TextUtils.isEmpty(option.keyword)) {
            return false;
        }
        final PoiResult result = new PoiResult();
        List<LocalPlaces.Place> places = LocalPlaces.search(option.city, option.keyword);
        if (places.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.error = SearchResult.ERRORNO.NO_ERROR;
            List<PoiInfo> infos = new ArrayList<>();
            for (LocalPlaces.Place place : places) {
                PoiInfo info = new PoiInfo();
                info.name = place.name;
                info.address = place.getAddress();
                info.city = place.city;
                info.location = place.location;
                infos.add(info);
            }
            result.allPoi = infos;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
