/*
 * Request model for /customerInvoice/invoiceQuery, whose reply is parsed into an
 * InvoiceNewListBean. InvoiceListModel shares the /customerInvoice prefix but calls a different
 * endpoint with a different bean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.InvoiceNewListBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 可开发票的订单
 */
public class InvoiceFirstListModel extends AbstractStrPostModel {

    public InvoiceFirstListModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/customerInvoice/invoiceQuery";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Parsing is handed to the inherited getBean helper using the caller's Gson. Only the
            // bean class is chosen here.
            return getBean(result, gson, InvoiceNewListBean.class);
        }

    }
}
