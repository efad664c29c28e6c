/*
 * Request model for /customer/identityMessage. The constructor only forwards the loader callback,
 * load type and request code, and the parser maps the reply into a UserTokenInfoBean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.UserTokenInfoBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 查找用户身份认证信息
 */
public class UserTokenInfoModel extends AbstractStrPostModel {

	public UserTokenInfoModel(InterfaceLoadData load, Object loadType, int requestCode) {

		super(load, loadType, requestCode);
	}

	@Override
	public String getApiUrl() {
		return "/customer/identityMessage";
	}

	@Override
	public AbstResponse getParserInterface() {
		return new MyResponse();
	}

	private class MyResponse extends AbstResponse {

		@Override
		public Object parserData(String result, Gson gson) {

			// Only this class literal ties the parser to UserTokenInfoBean. The declared return
			// type stays Object.
			return getBean(result, gson, UserTokenInfoBean.class);

		}

	}
}
