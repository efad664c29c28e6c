/*
 * Request model for /customerInvoice/invoiceHisDetail. The parser converts the reply text into an
 * InvoiceListBean via the inherited getBean helper and the Gson it is given.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.InvoiceListBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 开票记录列表，按 pageNumber 分页
 */
public class InvoiceListModel extends AbstractStrPostModel {

    public InvoiceListModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/customerInvoice/invoiceHisDetail";
    }

    @Override
    public AbstResponse getParserInterface() {
        // Each call creates a new parser, which holds a reference to this model as a non-static
        // inner class.
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            return getBean(result, gson, InvoiceListBean.class);
        }

    }
}
