/*
 * Request model for /customer/updateIdentityMessage. It passes its arguments to the superclass and
 * parses the reply into the shared StatusBean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.StatusBean;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 提交身份认证资料（证件照片为上传后的相对路径）
 */
public class UpdateIdentityModel extends AbstractStrPostModel {

	public UpdateIdentityModel(InterfaceLoadData load, Object loadType, int requestCode) {

		super(load, loadType, requestCode);
	}

	@Override
	public String getApiUrl() {
		return "/customer/updateIdentityMessage";
	}

	@Override
	public AbstResponse getParserInterface() {
		return new MyResponse();
	}

	private class MyResponse extends AbstResponse {

		@Override
		public Object parserData(String result, Gson gson) {

			// The result is the shared StatusBean, the same type used by five other models in this
			// package.
			return getBean(result, gson, StatusBean.class);

		}

	}
}
