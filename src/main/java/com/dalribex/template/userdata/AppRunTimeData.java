package com.dalribex.template.userdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalribex.template.bean.GetCityCarInfoParBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时数据：当前城市的还车区域（GetCityCarInfoParBean 的 JSON）。
 */
public class AppRunTimeData {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_run_time_data", Context.MODE_PRIVATE);
    }

    public static void saveReturnArea(String json) {
        preferences.edit().putString("return_area", json).commit();
    }

    /**
     * 已保存的还车区域，没有时为空列表。
     */
    public static List<GetCityCarInfoParBean.ParkLocationsEntity> getReturnArea() {
        String json = preferences.getString("return_area", "");
        if (!TextUtils.isEmpty(json)) {
            GetCityCarInfoParBean bean = new Gson().fromJson(json, GetCityCarInfoParBean.class);
            if (bean != null && bean.getParkLocations() != null) {
                return bean.getParkLocations();
            }
        }
        return new ArrayList<>();
    }
}
