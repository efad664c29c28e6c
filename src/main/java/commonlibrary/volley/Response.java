/*
 * Holds the callback type through which an upload reports the bytes it has sent.
 */
package commonlibrary.volley;

/**
 * 上传请求的回调类型。
 */
public class Response {

    /**
     * 上传进度：count 为总字节数，current 为已发送字节数。
     */
    public interface LoadingListener {
        void onLoading(long count, long current);
    }
}
