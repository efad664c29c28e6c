/*
 * Describes one call; RequestManager builds its Volley request from the method, URL, action id and
 * param.
 */
package commonlibrary.ApiRequest;

/**
 * 一次请求的描述：地址、缓存标志、动作ID、请求方式和参数。
 */
public interface InterfaceApi<T> {
    String getUrl();

    boolean isCache();

    int getActionId();

    int getMethod();

    T getParam();
}
