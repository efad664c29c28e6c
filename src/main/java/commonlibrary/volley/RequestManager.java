/*
 * Sends each request model through one lazily started Volley queue and hands the result back to
 * that model. setModel reads the model's InterfaceApi, calls onRequest, wraps the model in a
 * ModelRequest tagged with its page and action id, and queues it. Volley then builds the body on
 * its network thread, either as form fields or as a multipart upload, and parses the reply into a
 * string. On the main thread it calls onSuccess, or maps the error type and calls onError.
 * TagRequestQueue lets cancelAll match either part of the tag.
 */
package commonlibrary.volley;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.zalleria.library.utils.EncryptUtils;
import com.zalleria.library.utils.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import commonlibrary.ApiRequest.InterfaceApi;
import commonlibrary.application.BaseApplication;
import commonlibrary.model.AbstractModel;

/**
 * 请求管理：把请求模型按其方法和参数发送出去，结果交回模型的 onSuccess / onError。
 * 每个请求以发起页面和动作ID为标记，cancelAll(页面) 与 cancelAll(动作ID) 都能取消它。
 */
public class RequestManager {

    private static RequestManager instance;
    private RequestQueue requestQueue;

    /**
     * The lazy singleton is guarded by the class lock, so concurrent first calls share one
     * manager.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The queue is built and started on first use only. It needs BaseApplication.onCreate
            // to have run, because it reads the application's cache directory.
            File cacheDir = new File(BaseApplication.getMyApplication().getCacheDir(), "volley");
            requestQueue = new TagRequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }

    public void setModel(AbstractModel model) {
        InterfaceApi api = model.getApiResponse();
        // onRequest is called before the request is created and queued, so the model sees the
        // start before any result can arrive.
        model.onRequest();
        ModelRequest request = new ModelRequest(model, api);
        request.setTag(new RequestTag(model.getNetActivity(), api.getActionId()));
        // 提交不可重复：超时后不再重发
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        // Every request sent through setModel bypasses the disk cache.
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    /**
     * 请求标记：页面与动作ID，任一相等即匹配。
     */
    private static class RequestTag {
        /**
         * Activities are compared by identity in matches, not with equals.
         */
        private final Activity activity;
        private final int actionId;

        RequestTag(Activity activity, int actionId) {
            this.activity = activity;
            this.actionId = actionId;
        }

        boolean matches(Object tag) {
            // Matches the page by reference, or matches a boxed Integer by value. For example,
            // cancelAll(5) hits every request whose action id is 5, from any page.
            return tag == activity || (tag instanceof Integer && (Integer) tag == actionId);
        }
    }

    /**
     * 按 RequestTag 比较的队列，装箱后的动作ID也能取消。
     */
    private static class TagRequestQueue extends RequestQueue {
        TagRequestQueue(DiskBasedCache cache, BasicNetwork network) {
            super(cache, network);
        }

        @Override
        public void cancelAll(final Object tag) {
            // A null tag cancels nothing.
            if (tag == null) {
                return;
            }
            cancelAll(new RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    Object requestTag = request.getTag();
                    // A request is cancelled if its tag is the very object passed in, or if it is
                    // a RequestTag that matches it; plain tags set elsewhere still work by
                    // identity.
                    return requestTag == tag || (requestTag instanceof RequestTag && ((RequestTag) requestTag).matches(tag));
                }
            });
        }
    }

    /**
     * 一个模型的请求：RequestMap 以表单提交（默认把参数JSON加密为 Param 字段），
     * UpLoaderParam 以 multipart 提交文件并回报进度。
     */
    private static class ModelRequest extends Request<String> {
        /**
         * The same boundary string must appear in the content type and in every part separator of
         * the body.
         */
        private static final String BOUNDARY = "----RequestManagerBoundary";
        private final AbstractModel model;
        private final String url;
        private final int actionId;
        private final Object param;
        /**
         * Volley builds the body on a network thread, so progress callbacks are posted to the main
         * looper here.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * Written in parseNetworkResponse on the network thread and read later in deliverResponse.
         * Before any response arrives it is an empty map, never null.
         */
        private Map<String, String> headers = Collections.emptyMap();
        /**
         * Set only for multipart uploads, to the total body size in bytes.
         */
        private long uploadSize;

        ModelRequest(AbstractModel model, InterfaceApi api) {
            // No error listener is passed because deliverError is overridden and sends errors to
            // the model itself.
            super(api.getMethod(), api.getUrl(), null);
            this.model = model;
            this.url = api.getUrl();
            this.actionId = api.getActionId();
            this.param = api.getParam();
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            // Params that are not a RequestMap produce an empty map. With isAes, the whole map is
            // serialized to JSON, encrypted, and sent as a single Param field.
            if (param instanceof RequestMap) {
                RequestMap map = (RequestMap) param;
                if (map.isAes()) {
                    params.put("Param", EncryptUtils.encryptByAES(GsonUtil.toJson(map.getUrlParams())));
                } else {
                    params.putAll(map.getUrlParams());
                }
            }
            return params;
        }

        @Override
        public String getBodyContentType() {
            if (param instanceof UpLoaderParam) {
                return "multipart/form-data; boundary=" + BOUNDARY;
            }
            return super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // Anything that is not an upload uses Volley's default form encoding of getParams.
            if (!(param instanceof UpLoaderParam)) {
                return super.getBody();
            }
            UpLoaderParam upLoaderParam = (UpLoaderParam) param;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Plain fields come first, as one part each, and then each file part follows.
                for (Map.Entry<String, String> entry : getParams().entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
                for (Map.Entry<String, File> entry : upLoaderParam.getFileParams().entrySet()) {
                    File file = entry.getValue();
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                            .getBytes("UTF-8"));
                    // The file is copied into memory in 8 KB chunks; the whole body is held in
                    // memory before it is sent.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
                // The final boundary carries the trailing "--" that ends the multipart body.
                out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                uploadSize = out.size();
                // Progress is reported only at two points: 0 once the body is built, and the full
                // size on success.
                reportLoading(0);
                return out.toByteArray();
            } catch (IOException e) {
                // A read failure is rethrown as AuthFailureError, so deliverError reports it to
                // the model as the AuthFailureError type.
                throw new AuthFailureError(e.toString());
            }
        }

        private void reportLoading(final long current) {
            // The cast assumes an UpLoaderParam; both callers check for that first.
            final Response.LoadingListener listener = ((UpLoaderParam) param).getLoadingListener();
            if (listener != null) {
                // The current size is captured in a local so the posted runnable reports the value
                // from the time of the call.
                final long count = uploadSize;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoading(count, current);
                    }
                });
            }
        }

        @Override
        protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
            // The headers are saved for deliverResponse, with missing headers replaced by an empty
            // map.
            headers = response.headers == null ? Collections.<String, String>emptyMap() : response.headers;
            String body;
            try {
                // The charset comes from the Content-Type header, defaulting to UTF-8; if that
                // name is unsupported, the platform default is used.
                body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                body = new String(response.data);
            }
            // The cache headers are parsed, but the request has caching turned off.
            return com.android.volley.Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            if (param instanceof UpLoaderParam) {
                // The completed progress is posted before onSuccess, and both run on the main
                // thread in that order.
                reportLoading(uploadSize);
            }
            model.onSuccess(response, headers, url, actionId);
        }

        @Override
        public void deliverError(VolleyError error) {
            AbstractModel.HttpError type;
            // Each Volley error subclass maps to the matching HttpError; any other error type,
            // such as NetworkError or NoConnectionError, becomes NetworkError.
            if (error instanceof AuthFailureError) {
                type = AbstractModel.HttpError.AuthFailureError;
            } else if (error instanceof TimeoutError) {
                type = AbstractModel.HttpError.TimeoutError;
            } else if (error instanceof ServerError) {
                type = AbstractModel.HttpError.ServerError;
            } else if (error instanceof ParseError) {
                type = AbstractModel.HttpError.ParseError;
            } else {
                type = AbstractModel.HttpError.NetworkError;
            }
            model.onError(type, error.toString(), url, actionId);
        }
    }
}
