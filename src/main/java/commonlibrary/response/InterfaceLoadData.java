/*
 * Callback that receives parsed data together with the action id that requested it.
 */
package commonlibrary.response;

/**
 * 接收解析后的数据及发起请求的动作ID。
 */
public interface InterfaceLoadData {
    void loadNetData(Object data, int actionId);
}
