/*
 * Callback that receives the HTTP error type, message, URL and action id.
 */
package commonlibrary.ApiRequest;

import commonlibrary.model.AbstractModel;

public interface IRequestError {
    void onErrorCallBack(AbstractModel.HttpError ErrorCode, String errorMsg, String url, int actionId);
}
