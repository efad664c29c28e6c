package commonlibrary.ApiRequest;

/**
 * Receives a failed request with its message, URL and the action id that issued it.
 */
public interface InterfaceRequestError {
    void onErrorCallBack(String errorMsg, String url, int actionId);
}
