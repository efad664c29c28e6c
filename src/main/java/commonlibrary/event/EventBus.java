/*
 * Wraps one greenrobot bus and keeps its own ordered list of registered objects. register and
 * unregister update both under the instance lock. post passes events straight through, while
 * postModel uses the list to pick a single page to hand a request model to, or otherwise sends the
 * model itself through RequestManager.
 */
package commonlibrary.event;

import com.zalleria.library.Activity.SPIBaseActivity;

import java.util.ArrayList;
import java.util.List;

import commonlibrary.model.AbstractModel;
import commonlibrary.volley.RequestManager;

/**
 * 应用的事件总线：按 onEvent / onEventMainThread 的约定分发事件（由 greenrobot EventBus 2 完成），
 * 另外 postModel 把一个请求模型只交给最近注册、仍在前台栈中的页面发送一次。
 */
public class EventBus {

    /**
     * volatile makes the double-checked creation in getDefault publish a fully built instance to
     * other threads.
     */
    private static volatile EventBus defaultInstance;

    private final de.greenrobot.event.EventBus bus = new de.greenrobot.event.EventBus();
    private final List<Object> subscribers = new ArrayList<>();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * 重复注册同一对象时忽略。
     */
    public synchronized void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
            subscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
        // The object is removed from the list even when the bus no longer holds it, which keeps
        // the two in step.
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

    /**
     * 请求模型只发送一次：交给发起请求的页面，没有时交给最后注册且未结束的页面；都没有时直接发送。
     */
    public void postModel(AbstractModel model) {
        SPIBaseActivity target = null;
        synchronized (this) {
            // The requesting page is chosen first, but only if it is an SPIBaseActivity that is
            // still in the registered list.
            if (model.getNetActivity() instanceof SPIBaseActivity && subscribers.contains(model.getNetActivity())) {
                target = (SPIBaseActivity) model.getNetActivity();
            }
            // Otherwise the list is scanned from the newest registration backwards, taking the
            // first SPIBaseActivity that is not finishing.
            for (int i = subscribers.size() - 1; i >= 0 && target == null; i--) {
                Object subscriber = subscribers.get(i);
                if (subscriber instanceof SPIBaseActivity && !((SPIBaseActivity) subscriber).isFinishing()) {
                    target = (SPIBaseActivity) subscriber;
                }
            }
        }
        // The page's onEvent runs after the lock is released. When no page qualifies, the model is
        // sent directly, so each call delivers the model one way only.
        if (target != null) {
            target.onEvent(model);
        } else {
            RequestManager.getInstance().setModel(model);
        }
    }
}
