/*
 * Sends a POST to the message list endpoint and turns the JSON reply into a WebsiteLetterBean. The
 * base model takes the loader, load type and request code, and calls getParserInterface to get the
 * parser for the reply.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.WebsiteLetterBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 站内信列表，按 pageNumber 分页
 */
public class WebsiteLetterModel extends AbstractStrPostModel {

    public WebsiteLetterModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        return "/message/list";
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // getBean parses the whole reply string with the given Gson into the bean class named
            // here.
            return getBean(result, gson, WebsiteLetterBean.class);
        }

    }
}
