/*
 * Collects invoice details for one order and submits them to the invoice-add endpoint. onCreate
 * reads the amount and order id from the intent before bindView, because bindView both displays
 * the amount and compares it with the "billAmount" threshold to pick a delivery label. The submit
 * button first checks the network. applayVoice then calls isCanApply, which copies the field texts
 * into instance fields and validates them. It builds a token-signed RequestMap and hands it to
 * ApplyInvoiceModel, whose result comes back to loadNetData keyed by the button's view id. The
 * string event "apply_invoice_back" is posted on EventBus on success and whenever the screen is
 * left.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.model.ApplyInvoiceModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.widget.MaterialRippleLayout;
import com.zalleria.library.view.ClearableEditText;
import com.zalleria.library.view.NoDataView;

import commonlibrary.event.EventBus;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.utils.MyTextwatcherUtil;
import commonlibrary.volley.RequestMap;

/**
 * 发票申请
 */
public class ApplyInvoiceActivity extends BaseActivity implements InterfaceLoadData,View.OnClickListener {
    ClearableEditText etInvoiceName;
    ClearableEditText etFindpwdInputpwd;
    ClearableEditText etEmailAdress;
    ClearableEditText etZipcode;
    ClearableEditText etContactMan;
    ClearableEditText etMobile;
    ClearableEditText etNaShuiRenNo;
    MaterialRippleLayout rippleFindpwdConfrim;
    private ImageView back;
    private TextView topTitle;
    private ScrollView sVInvoiceContent;
    private NoDataView noDataView;
    /**
     * Snapshots of the input texts, refreshed by isCanApply on every submit and then read by
     * applayVoice to fill the request.
     */
    private String applyCou;
    private String applyMan;
    private String applyAdress;
    private String applyMobile;
    private String applyZipCode;
    private TextView txtFaPiaoJine;
    private ImageView imgGongsiTaiTou,imgGeRenTaiTou;
    /**
     * 0-个人 1-公司
     */
    private String isComOrPer = "0";
    /**
     * Invoice amount taken from the "fapiao_jine" extra, shown as text, parsed as a double in
     * bindView and applayVoice, and sent as "money".
     */
    private String strFaPiao;
    private TextView txtPayType;
    /**
     * Order id from the "orderid" extra, sent as "orderId".
     */
    private String strOrderId;

    /**
     * Ignores its argument and reads strFaPiao, so it must run after onCreate has set the extras.
     */
    @Override
    public void bindView(View ignored) {
        etInvoiceName =  (ClearableEditText) findViewById(R.id.et_invoice_name);
        etFindpwdInputpwd = (ClearableEditText) findViewById(R.id.et_findpwd_inputpwd);
        etEmailAdress = (ClearableEditText) findViewById(R.id.et_email_adress);//快递地址
        etZipcode = (ClearableEditText) findViewById(R.id.et_zipcode);//邮编
        etContactMan = (ClearableEditText) findViewById(R.id.et_contact_man);//联系人
        etMobile = (ClearableEditText) findViewById(R.id.et_mobile);//电话
        sVInvoiceContent = (ScrollView) findViewById(R.id.sc_apply_invoice_content);
        noDataView = (NoDataView) findViewById(R.id.ndv_invoice_nodata);
        rippleFindpwdConfrim = (MaterialRippleLayout) findViewById(R.id.ripple_findpwd_confrim);
        rippleFindpwdConfrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before any validation, so an offline tap shows only the network toast.
                if(!isNetworkAvailable(getApplicationContext())) {
                    toast(R.string.comm_net_unavailable);
                    return;
                }
                applayVoice();
            }
        });
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as onBackPressed: close, post the event, then open
                // InvoiceActivity2.
                finish();
                EventBus.getDefault().post("apply_invoice_back");
                gotoActivity(InvoiceActivity2.class);
            }
        });

        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText("发票");

        txtFaPiaoJine = (TextView) findViewById(R.id.txt_fapiao_jine);
        txtFaPiaoJine.setText(strFaPiao);

        imgGongsiTaiTou = (ImageView) findViewById(R.id.img_gongsi_taitou);
        imgGeRenTaiTou = (ImageView) findViewById(R.id.img_geren_taitou);

        imgGongsiTaiTou.setOnClickListener(this);
        imgGeRenTaiTou.setOnClickListener(this);

        //金额低于开票额度时货到付款，否则免邮
        double can = Double.parseDouble(UserData.getVersionInfoMsg("billAmount"));
        // Example: billAmount "200" and amount "150" give 150 < 200, so 货到付款; an amount of exactly
        // "200" falls to 免邮.
        double shiji = Double.parseDouble(strFaPiao);
        txtPayType = (TextView) findViewById(R.id.txt_fapiao_fukuanfangshi);
        if (shiji < can){
            txtPayType.setText("货到付款");
        }else {
            txtPayType.setText("免邮");
        }
        etNaShuiRenNo= (ClearableEditText) findViewById(R.id.et_invoice_nashuibianhao);

    }

    /**
     * Only the two title icons register this listener; cleanSelect resets both first so that just
     * the tapped one shows as selected, and isComOrPer follows it.
     */
    @Override
    public void onClick(View view) {
        cleanSelect();
        if (view == imgGongsiTaiTou) {
            //公司
            imgGongsiTaiTou.setImageResource(R.drawable.icon_selected);
            isComOrPer = "1";
        }else if (view == imgGeRenTaiTou){
            //个人
            imgGeRenTaiTou.setImageResource(R.drawable.icon_selected);
            isComOrPer = "0";
        }
    }

    private void cleanSelect() {
        imgGongsiTaiTou.setImageResource(R.drawable.icon_unselected);
        imgGeRenTaiTou.setImageResource(R.drawable.icon_unselected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_invoice);
        setToolBarVisible(View.GONE);
        // Read before bindView, which parses strFaPiao.
        strFaPiao = getIntent().getStringExtra("fapiao_jine");
        strOrderId = getIntent().getStringExtra("orderid");
        bindView(null);
        // Attaches MyTextwatcherUtil watchers to four fields, each with its own numeric argument
        // (50, 100, 10, 50); the postcode and mobile fields get none.
        etInvoiceName.addTextChangedListener(new MyTextwatcherUtil(this, etInvoiceName, null, 50, null));
        etEmailAdress.addTextChangedListener(new MyTextwatcherUtil(this, etEmailAdress, null, 100, null));
        etContactMan.addTextChangedListener(new MyTextwatcherUtil(this, etContactMan, null, 10, null));
        etNaShuiRenNo.addTextChangedListener(new MyTextwatcherUtil(this, etNaShuiRenNo, null, 50, null));

    }


    /**
     * Does nothing beyond the toast from isCanApply when validation fails, so no request is sent
     * for incomplete input.
     */
    public void applayVoice() {
        if (isCanApply()) {
            String userID = UserData.getStrUserID();
            RequestMap map = new RequestMap();
            map.setShowNetDialog(this);
            map.put("customerid", userID);
            map.put("orderId", strOrderId);
            map.put("address", applyAdress);
            map.put("contacts", applyMan);
            map.put("inname", applyCou);
            map.put("itin", strNaShuiRenNo);
            map.put("invioceContent", "租车费");
            map.put("mobile", applyMobile);
            map.put("money", strFaPiao);

            // Recomputes the same comparison as bindView: amount >= billAmount sends payType "0",
            // otherwise "1". For example, 150 against 200 sends "1", matching the 货到付款 label.
            double can = Double.parseDouble(UserData.getVersionInfoMsg("billAmount"));
            double shiji = Double.parseDouble(strFaPiao);
            if (shiji >= can){
                // 免邮 = 0，    货到付款 = 1
                map.put("payType", "0");
            }else {
                map.put("payType", "1");
            }
            map.put("inviocetype", isComOrPer);
            map.put("postalCode", applyZipCode);

            // The token is built from the endpoint path and the map, so it is added after every
            // other parameter.
            map.put("token", MD5.getToken("/customerInvoice/invoiceAdd",map));

            // The button's view id doubles as the loadType that loadNetData matches on.
            new ApplyInvoiceModel(this, map, R.id.ripple_findpwd_confrim);
        }
    }


    /**
     * Mirrors the back icon: after the default back handling it posts the event and reopens
     * InvoiceActivity2.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post("apply_invoice_back");
        gotoActivity(InvoiceActivity2.class);
    }

    /**
     * Taxpayer number, filled by isCanApply and sent as "itin".
     */
    private String strNaShuiRenNo;
    /**
     * 申请发票的时候，判断参数是否完整和合法
     * @return true-参数合法，可以正式申请
     */
    private boolean isCanApply() {
        // The fields are overwritten on every call, even when validation then fails.
        this.applyCou = etInvoiceName.getText().toString();
        this.applyMan = etContactMan.getText().toString();
        this.applyAdress = etEmailAdress.getText().toString();
        this.applyZipCode = etZipcode.getText().toString();
        this.applyMobile = etMobile.getText().toString();
        this.strNaShuiRenNo = etNaShuiRenNo.getText().toString();

        // Checks run in this order: amount, title, contact, address and postcode present, taxpayer
        // number present, postcode format, mobile present, mobile format. The first failure shows
        // its toast and returns false, so each tap shows at most one message.
        if (!TextUtils.isEmpty(strFaPiao)){
            if (!TextUtils.isEmpty(applyCou)) {
                if (!TextUtils.isEmpty(applyMan)) {
                    if (!TextUtils.isEmpty(applyAdress)) {
                        if (!TextUtils.isEmpty(applyZipCode)) {
                            if (!TextUtils.isEmpty(strNaShuiRenNo)) {
                                boolean postCode = CommonUtil.isValidPostCode(applyZipCode);
                                if (postCode) {
                                    if (!TextUtils.isEmpty(applyMobile)) {
                                        boolean mobileNumber = CommonUtil.isValidMobiNumber(applyMobile);
                                        if (mobileNumber) {
                                            return true;
                                        }else{
                                            toast("请输入正确的电话");
                                        }
                                    }else{
                                        toast("请输入联系人电话");
                                    }
                                }else{
                                    toast("请输入正确的邮编");
                                }
                            }else{
                                toast("请输入纳税人编号");
                            }
                        }else{
                            toast("请输入邮编");
                        }
                    }else{
                        toast("请输入快递地址");
                    }
                }else{
                    toast("请输入联系人");
                }
            }else{
                toast("请输入开票公司");
            }
        }else{
            toast("请输入发票金额");
        }
        return false;
    }

    /**
     * Only a response code of "10000" is handled; any other code shows nothing here.
     */
    @Override
    public void loadNetData(Object bean, int loadType) {
        if (loadType == R.id.ripple_findpwd_confrim) {
            StatusBean baseBean = (StatusBean) bean;
            if (baseBean.getCode().equals("10000")) {
                toast("申请成功");
                // Hiding the button and form and showing NoDataView leaves nothing on this screen
                // to submit a second time.
                rippleFindpwdConfrim.setVisibility(View.GONE);
                sVInvoiceContent.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);

                EventBus.getDefault().post("apply_invoice_back");
            }
        }
    }
}
