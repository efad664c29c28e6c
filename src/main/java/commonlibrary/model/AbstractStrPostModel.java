/*
 * Fixes the model's response type to AbstResponse; the constructor only forwards the loader,
 * object and action id to AbstractModel.
 */
package commonlibrary.model;

import commonlibrary.response.AbstResponse;
import commonlibrary.response.InterfaceLoadData;

/**
 * 以POST方式提交、返回字符串结果的请求模型；子类给出接口路径和解析类。
 */
public abstract class AbstractStrPostModel extends AbstractModel<AbstResponse> {

    public AbstractStrPostModel(InterfaceLoadData loadData, Object object, int actionId) {
        super(loadData, object, actionId);
    }
}
