/*
 * Request model whose path comes from the constant
 * EvrentalUrlHelper.UploadImagePar.UPLOAD_IMAGE_API rather than a literal. Its reply is parsed
 * into an UploaderImageBean.
 */
package com.dalribex.template.model;

import com.dalribex.template.bean.UploaderImageBean;
import com.dalribex.template.helper.EvrentalUrlHelper;
import com.google.gson.Gson;

import commonlibrary.model.AbstractStrPostModel;
import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 上传图片（参数为 UpLoaderParam，文件放在 Filedata）
 */
public class UploadImageModel extends AbstractStrPostModel {

    public UploadImageModel(InterfaceLoadData load, Object loadType, int requestCode) {
        super(load, loadType, requestCode);
    }

    @Override
    public String getApiUrl() {
        // Editing that helper constant moves this endpoint, along with any other code that reads
        // it.
        return EvrentalUrlHelper.UploadImagePar.UPLOAD_IMAGE_API;
    }

    @Override
    public AbstResponse getParserInterface() {
        return new MyResponse();
    }

    private class MyResponse extends AbstResponse {

        @Override
        public Object parserData(String result, Gson gson) {
            // Delegates to the inherited getBean helper with the Gson supplied by the caller.
            return getBean(result, gson, UploaderImageBean.class);
        }

    }
}
