/*
 * Shows a list of customer guide entries fetched from the server, opens an entry's URL in
 * WebActivity when it is tapped, and offers a row that dials the customer hotline. onCreate binds
 * the views before starting the request, because the reply fills the list view bound there. The
 * back button closes the screen, using a slide-out animation when MyApplication.IsGuideClick is
 * "1", and then clears that flag.
 */
package com.dalribex.template.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.adapter.CustomerGuideAdapter;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.CustomerGuideBean;
import com.dalribex.template.model.SetCustomerGuideModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.dialog.CommonDialog;

import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import java.util.ArrayList;
import java.util.List;

//用户秘籍
public class CustomerGuideActivity extends BaseActivity implements InterfaceLoadData, View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView lvGustomerGuide;
    /**
     * Replaced by the server's list in initAdapter, so click positions index the same entries the
     * adapter shows; it stays empty until a non-empty reply arrives.
     */
    private List<CustomerGuideBean.DataBean> localData = new ArrayList<>();
    private CustomerGuideAdapter customerGuideAdapter;//适配器
    private LinearLayout ll_userguide_phone;
    private ImageView back;
    private TextView topTitle;
    private TextView tv_call;
    private WebActivity webActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_guide);
        setToolBarVisible(View.GONE);
        bindView(null);
        setCustomerGuideModel();


    }

    //请求网络并加入提示框
    private void setCustomerGuideModel() {
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(this);//加入提示框
        // The request carries only the token, derived from the path and the otherwise empty map.
        requestMap.put("token", MD5.getToken("/sysGuide/customerGuideList", requestMap));
        new SetCustomerGuideModel(this, requestMap, R.layout.activity_customer_guide);
    }


    //进行控件绑定
    @Override
    public void bindView(View v) {
        super.bindView(v);
        lvGustomerGuide = (ListView) findViewById(R.id.lv_user_guide);
        back = (ImageView) findViewById(R.id.iv_back);
        // The close icon replaces the back image only on API 16 and above; older devices keep the
        // image set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            back.setImageResource(R.drawable.guanbi);
        }
        ll_userguide_phone = (LinearLayout) findViewById(R.id.ll_userguide_phone);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        tv_call = (TextView) findViewById(R.id.tv_call);
        // The label takes the number from getHotLine, while the dial dialog reads the separate
        // customerHotline entry from the version info.
        tv_call.setText("客服热线：" + UserData.getHotLine());
        topTitle.setText(getString(R.string.text_user_guide));
        ll_userguide_phone.setOnClickListener(this);
        back.setOnClickListener(this);
        lvGustomerGuide.setOnItemClickListener(this);
    }

    /**
     * 打电话的功能
     */
    private void callPhone() {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setContent("拨打客服热线 : " + UserData.getVersionInfoMsg("customerHotline"));
        dialog.setLeftButton("取消", null);
        // ACTION_DIAL only opens the dialer with the number filled in, without placing the call;
        // if starting it throws, the exception is caught and a toast asks the user to dial by
        // hand.
        dialog.setRightButton("拨打", () -> {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + UserData.getVersionInfoMsg("customerHotline")));
                startActivity(intent);
            } catch (Exception e) {
                toast("请手动拨打客服电话！");
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.ll_userguide_phone) {
            callPhone();
        } else if (viewId == R.id.iv_back) {
            // overridePendingTransition called right after finish sets this screen's exit
            // animation; the flag is then cleared, so later closes use the default transition
            // unless it is set to "1" again.
            finish();
            if (MyApplication.IsGuideClick.equals("1")) {
                overridePendingTransition(R.anim.myfadeout, R.anim.slide_out_to_park_bottom);
            }
            MyApplication.IsGuideClick = "";
        }
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        if (actionId == R.layout.activity_customer_guide) {
            CustomerGuideBean customerGuideBean = (CustomerGuideBean) data;
            // String.valueOf lets this comparison work whether getCode returns a number or a
            // string.
            if (String.valueOf
                    (customerGuideBean.getCode()).equals("10000")) {
                List<CustomerGuideBean.DataBean> guideList = customerGuideBean.getData();
                initAdapter(guideList);
            }else {
                // On failure the server's message is shown and the list stays as it was.
                toast(customerGuideBean.getMessage());
            }
        }


    }


    /**
     * 初始化适配器
     */
    private void initAdapter(List<CustomerGuideBean.DataBean> data) {
        // A null or empty list leaves the current adapter and localData untouched.
        if (data != null && data.size() > 0) {
            localData = data;
            customerGuideAdapter = new CustomerGuideAdapter(this, data, R.layout.item_customer_guide);
            lvGustomerGuide.setAdapter(customerGuideAdapter);

        }

    }

    /**
     *跳转到H5页面
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        //先判断获取的集合对象是否为空
        if (localData != null && localData.size() > 0) {
            // The position is used unshifted as the localData index, and that row's url and title
            // are passed to WebActivity.
            String url = localData.get(position).getUrl();
            String title = localData.get(position).getTitle();
            WebActivity.openWebView(this,url,title);
        }
    }

}
