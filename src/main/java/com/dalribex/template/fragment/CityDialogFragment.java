/*
 * Lets the user pick a city from a grid. The factory stores the city data in a plain field rather
 * than in arguments. onCreateView copies the list, shows an empty-state text when it has no
 * cities, and colours the city whose id matches UserData.getCityId. A tap calls the optional
 * ICallBackCity, then posts the chosen item on EventBus, then dismisses. onStart closes the dialog
 * if the data is missing and otherwise makes the window full width.
 */
package com.dalribex.template.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.bean.CityBean;
import com.dalribex.template.iconstant.ICallBackCity;
import com.dalribex.template.userdata.UserData;
import com.zalleria.library.adapter.CommonAdapter;
import com.zalleria.library.helper.ViewHolderHelper;

import java.util.ArrayList;
import java.util.List;

import commonlibrary.event.EventBus;

/**
 * 城市选择弹窗：列出已开通的城市，选中后通过 ICallBackCity 回调并在 EventBus 上发出所选城市。
 */
public class CityDialogFragment extends DialogFragment {
    private static final String TAG = CityDialogFragment.class.getSimpleName();

    /**
     * Set only by the factory and not saved in arguments, so it is null after the fragment is
     * re-created.
     */
    private CityBean.DataEntity mData;
    /**
     * Optional; when it is null, the tap still posts on EventBus.
     */
    private ICallBackCity mCallBackCity;

    public static CityDialogFragment getInstanceCityDialogFragment(CityBean.DataEntity data) {
        CityDialogFragment fragment = new CityDialogFragment();
        fragment.mData = data;
        return fragment;
    }

    public void setCallBackCity(ICallBackCity callBackCity) {
        mCallBackCity = callBackCity;
    }

    /**
     * 在传入的界面上显示本弹窗；界面已关闭或不是 FragmentActivity 时不显示。
     */
    public void showFragmentDialog(Activity activity, CityDialogFragment dialog) {
        if (activity == null || activity.isFinishing() || !(activity instanceof FragmentActivity)) {
            return;
        }
        // Showing an instance that is already added would make the fragment manager throw, so that
        // case returns early.
        if (dialog.isAdded()) {
            return;
        }
        // show() uses an ordinary commit, so calling it after the activity has saved its state
        // throws, unlike the state-loss commit used for the ad dialog.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_dialog, container, false);
        GridView gvCity = (GridView) view.findViewById(R.id.gv_city);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_city_cancel);
        TextView tvEmpty = (TextView) view.findViewById(R.id.tv_city_empty);

        // The adapter and the click listener share this one list, so a grid position always maps
        // to the item that was drawn there.
        final List<CityBean.DataEntity.ListEntity> cities = new ArrayList<>();
        if (mData != null && mData.getList() != null) {
            cities.addAll(mData.getList());
        }
        tvEmpty.setVisibility(cities.isEmpty() ? View.VISIBLE : View.GONE);

        // Read once when the view is built; a change to the saved city made while the dialog is
        // open does not recolour the grid.
        final String currentCityId = UserData.getCityId();
        final int colorSelected = getResources().getColor(R.color.main_color);
        final int colorNormal = getResources().getColor(R.color.text_gray);
        gvCity.setAdapter(new CommonAdapter<CityBean.DataEntity.ListEntity>(getActivity(), cities, R.layout.item_city_dialog) {
            @Override
            public void convert(ViewHolderHelper helper, CityBean.DataEntity.ListEntity item) {
                TextView tvName = (TextView) helper.getView(R.id.tv_city_name);
                tvName.setText(item.getCityName());
                // 当前所在城市用主题色标出
                boolean selected = !TextUtils.isEmpty(currentCityId) && currentCityId.equals(item.getId());
                tvName.setTextColor(selected ? colorSelected : colorNormal);
            }
        });
        gvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                CityBean.DataEntity.ListEntity item = cities.get(position);
                // The callback runs first, then the EventBus post, then the dismiss.
                if (mCallBackCity != null) {
                    mCallBackCity.onCallBackCity(item);
                }
                // The posted event is the list item itself, so subscribers registered for that
                // item type receive it.
                EventBus.getDefault().post(item);
                dismissAllowingStateLoss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 数据只在内存中传入，界面重建后没有城市列表时直接关闭
        if (mData == null) {
            dismissAllowingStateLoss();
            return;
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Full width with height fitting the content, because the window's default width
                // is narrower than the grid needs.
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);
            }
        }
    }
}
