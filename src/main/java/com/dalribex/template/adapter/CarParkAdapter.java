/*
 * Fills one nearby car park row from an OpenParkBean.DataBean with its detailed location and a
 * sentence giving the number of rentable vehicles.
 */
package com.dalribex.template.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.bean.OpenParkBean;
import com.zalleria.library.adapter.CommonAdapter;
import com.zalleria.library.helper.ViewHolderHelper;

import java.util.List;

/**
 * 附近网点列表：显示网点地址和可租车辆数。
 */
public class CarParkAdapter extends CommonAdapter<OpenParkBean.DataBean> {

    public CarParkAdapter(Context context, List<OpenParkBean.DataBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolderHelper helper, OpenParkBean.DataBean item) {
        TextView tvAddress = (TextView) helper.getView(R.id.tv_park_address);
        TextView tvCarNum = (TextView) helper.getView(R.id.tv_park_car_num);

        String address = item.getDetailLocation();
        // A null or empty location shows "--", so the address line is never blank.
        tvAddress.setText(TextUtils.isEmpty(address) ? "--" : address);

        String vehicleNum = item.getVehicleNum();
        // A null or empty count reads as 0: "3" renders 可租车辆 3 辆, and a missing value renders 可租车辆
        // 0 辆.
        if (TextUtils.isEmpty(vehicleNum)) {
            vehicleNum = "0";
        }
        tvCarNum.setText("可租车辆 " + vehicleNum + " 辆");
    }
}
