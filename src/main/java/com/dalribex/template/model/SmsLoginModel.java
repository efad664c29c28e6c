/*
 * Binds the /customer/smsLogin path to a parser that yields an SmsLoginedBean. The constructor
 * forwards its arguments unchanged.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.SmsLoginedBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 短信登陆
 */
public class SmsLoginModel extends AbstractStrPostModel {

	public SmsLoginModel(InterfaceLoadData load, Object loadType, int requestCode) {
		super(load, loadType, requestCode);
	}

	@Override
	public String getApiUrl() {
		return "/customer/smsLogin";
	}

	@Override
	public AbstResponse getParserInterface() {
		return new SmsLoginResponse();
	}

	//登陆
	private class SmsLoginResponse extends AbstResponse {

		@Override
		public Object parserData(String result, Gson gson) {
			// Builds the bean with the inherited getBean from the raw result and the given Gson.
			return getBean(result, gson, SmsLoginedBean.class);
		}

	}


}
