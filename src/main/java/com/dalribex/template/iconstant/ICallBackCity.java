/*
 * One-method callback that passes the chosen city entry itself.
 */
package com.dalribex.template.iconstant;

import com.dalribex.template.bean.CityBean;

/**
 * 城市选择回调：城市弹窗选中一个城市后回调给首页。
 */
public interface ICallBackCity {
    void onCallBackCity(CityBean.DataEntity.ListEntity item);
}
