package commonlibrary.response;

/**
 * 请求结果的标记接口，结果在 EventBus 上按此类型分发。
 */
public interface InterfaceResponse {
}
