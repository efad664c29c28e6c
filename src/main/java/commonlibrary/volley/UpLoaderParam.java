/*
 * Adds named files, kept in insertion order, to the inherited string parameters. It also holds an
 * optional listener that receives upload progress.
 */
package commonlibrary.volley;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上传参数：除字符串参数外还带文件，以 multipart 方式提交并回报进度。
 */
public class UpLoaderParam extends RequestMap {

    private final Map<String, File> fileParams = new LinkedHashMap<>();
    private Response.LoadingListener loadingListener;

    public void put(String key, File file) {
        // An entry with a null key or a null file is ignored. A repeated key replaces the earlier
        // file but keeps its position.
        if (key != null && file != null) {
            fileParams.put(key, file);
        }
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }

    public void setLoadingListener(Response.LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public Response.LoadingListener getLoadingListener() {
        return loadingListener;
    }
}
