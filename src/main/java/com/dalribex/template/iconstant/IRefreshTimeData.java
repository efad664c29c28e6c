/*
 * Single method passing the car list, a car id and a selected index in one call.
 */
package com.dalribex.template.iconstant;

import com.dalribex.template.bean.GetCanCarListBean;

import java.util.List;

/**
 * 向车辆信息面板传入可租车辆列表及选中的位置。
 */
public interface IRefreshTimeData {
    void onTransData(List<GetCanCarListBean.DataBean.ListBean> listGoodsCar, String carid, int selectedPosition);
}
