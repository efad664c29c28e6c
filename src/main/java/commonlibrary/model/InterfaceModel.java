/*
 * The contract RequestManager drives: getApiResponse describes the call, onRequest fires before
 * queueing, and then onSuccess or onError receives the result with its URL and action id.
 */
package commonlibrary.model;

import commonlibrary.ApiRequest.InterfaceApi;
import commonlibrary.response.InterfaceResponse;

import java.util.Map;

/**
 * 网络请求模型：提供请求描述、解析类，并接收请求的开始、成功与失败。
 */
public interface InterfaceModel {
    InterfaceApi getApiResponse();

    InterfaceResponse getParser();

    void onRequest();

    void onSuccess(String response, Map headers, String url, int actionId);

    void onError(AbstractModel.HttpError errorType, String errorMsg, String url, int actionId);
}
