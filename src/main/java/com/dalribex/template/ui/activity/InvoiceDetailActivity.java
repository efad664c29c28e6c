/*
 * Shows the details of one invoice record that skipToActivity passes in under the "invoice_item"
 * extra. onCreate binds the fields first, then reads the record and calls setData, which has to
 * come after binding because it writes to those fields. setData fills a field only when its value
 * is non-empty, so empty values keep the layout's default text. It also derives the delivery type
 * and the status text from the record.
 */
package com.dalribex.template.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.InvoiceListBean;
import com.dalribex.template.userdata.UserData;
import com.zalleria.library.view.ClearableEditText;

public class InvoiceDetailActivity extends BaseActivity {
    /**
     * Each field only displays a value from the record; none of them is read back by this class.
     */
    ClearableEditText etInvoiceDetailMoney, etInvoiceDetailName, etInvoiceDetailEmailAdress, etInvoiceDetailZipcode, etInvoiceDetailContactMan,
            etInvoiceDetailMobile, etInvoiceDetailStatus, etInvoiceDetailPayType,etInvoiceDetailContent;
    private ImageView back;
    private TextView topTitle;

    @Override
    public void bindView(View rootview) {
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText("发票详情页");
        etInvoiceDetailMoney = (ClearableEditText) findViewById(R.id.et_invoice_detail_money);
        etInvoiceDetailName = (ClearableEditText) findViewById(R.id.et_invoice_detail_name);
        etInvoiceDetailEmailAdress = (ClearableEditText) findViewById(R.id.et_invoice_detail_email_adress);
        etInvoiceDetailZipcode = (ClearableEditText) findViewById(R.id.et_invoice_detail_zipcode);
        etInvoiceDetailContactMan = (ClearableEditText) findViewById(R.id.et_invoice_detail_contact_man);
        etInvoiceDetailMobile = (ClearableEditText) findViewById(R.id.et_invoice_detail_mobile);
        etInvoiceDetailStatus = (ClearableEditText) findViewById(R.id.et_invoice_detail_status);
        etInvoiceDetailPayType = (ClearableEditText) findViewById(R.id.txt_pay_type);
        etInvoiceDetailPayType = (ClearableEditText) findViewById(R.id.txt_pay_type);
        etInvoiceDetailContent = (ClearableEditText) findViewById(R.id.txt_invoice_content);
    }
    private InvoiceListBean.DataEntity.ListEntity item;

    /**
     * Entry point for other screens: the record goes into the intent under the same key that
     * onCreate reads.
     */
    public static void skipToActivity(Activity act, InvoiceListBean.DataEntity.ListEntity item) {
        Intent intent = new Intent(act, InvoiceDetailActivity.class);
        intent.putExtra("invoice_item", item);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);
        bindView(null);
        setToolBarVisible(View.GONE);
        // Reads the record stored by skipToActivity; setData below uses it.
        item = (InvoiceListBean.DataEntity.ListEntity) getIntent().getExtras().get("invoice_item");
        setData();
    }

    private void setData() {
        String strMoney = item.getMoney();
        String strAdress = item.getAddress();
        String strIsOpen = item.getIsopen();
        String strInname = item.getInname();
        String strMobile = item.getMobile();
        String strPostalCode = item.getPostalCode();
        String strConstacts = item.getContacts();
        String invioceContent = item.getInvioceContent();
        if (!TextUtils.isEmpty(invioceContent)) {
            etInvoiceDetailContent.setText(invioceContent);
        }

        // Subtracts the invoice amount from the billAmount threshold in UserData; a positive
        // difference means the amount is below the threshold. Example: threshold "200" and amount
        // "150" give 50, shown as 货到付款; amount "200" gives 0 and "250" gives -50, both shown as
        // 包邮. If either string is empty, compare stays 0 and 包邮 is shown.
        String can = UserData.getVersionInfoMsg("billAmount");
        double compare = 0;
        if (!TextUtils.isEmpty(can) && !TextUtils.isEmpty(strMoney)) {
            compare = (Double.parseDouble(can) - Double.parseDouble(strMoney));
        }
        if (compare > 0) {
            etInvoiceDetailPayType.setText("货到付款");
        } else {
            etInvoiceDetailPayType.setText("包邮");
        }

        if (!TextUtils.isEmpty(strAdress)) {
            etInvoiceDetailEmailAdress.setText(strAdress);
        }

        if (!TextUtils.isEmpty(strMoney)) {
            etInvoiceDetailMoney.setText("¥" + strMoney);
        }
        // "0" shows 申请中, any other non-empty value shows 已开发票, and an empty value leaves the
        // layout's text.
        if (!TextUtils.isEmpty(strIsOpen)) {
            if (strIsOpen.equals("0")) {
                etInvoiceDetailStatus.setText("申请中");
            } else {
                etInvoiceDetailStatus.setText("已开发票");
            }

        }

        if (!TextUtils.isEmpty(strInname)) {
            etInvoiceDetailName.setText(strInname);
        }
        if (!TextUtils.isEmpty(strMobile)) {
            etInvoiceDetailMobile.setText(strMobile);
        }
        if (!TextUtils.isEmpty(strPostalCode)) {
            etInvoiceDetailZipcode.setText(strPostalCode);
        }

        if (!TextUtils.isEmpty(strConstacts)) {
            etInvoiceDetailContactMan.setText(strConstacts);
        }
    }
}
