// Stand-in for com.anthonycr.grant.PermissionsManager: checks and requests runtime permissions
// through the Android API and calls the action back, at once when all are already granted, else
// when the activity passes the user's answer to notifyPermissionsChange.
package com.anthonycr.grant;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PermissionsManager {

    private static final int REQUEST_CODE = 1;
    private static PermissionsManager sInstance;

    /** 等待用户答复的请求 */
    private final List<Pending> pendings = new ArrayList<>();

    private static final class Pending {
        final PermissionsResultAction action;
        final Set<String> waiting;
        boolean denied;

        Pending(PermissionsResultAction action, Set<String> waiting) {
            this.action = action;
            this.waiting = waiting;
        }
    }

    private PermissionsManager() {
    }

    public static synchronized PermissionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionsManager();
        }
        return sInstance;
    }

    public synchronized boolean hasPermission(Context context, String permission) {
        return context != null && permission != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 申请还没有的权限。都已授予时立即回调 onGranted，否则向系统申请，结果由
     * notifyPermissionsChange 带回。
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                                    PermissionsResultAction action) {
        if (activity == null || permissions == null) {
            return;
        }
        Set<String> missing = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (permission != null && !hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (action != null) {
                // onGranted runs here synchronously, before this method returns; in the library
                // the action posts its callbacks to the main looper.
                action.onGranted();
            }
            return;
        }
        if (action != null) {
            pendings.add(new Pending(action, missing));
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /**
     * 由 Activity.onRequestPermissionsResult 转来的答复：每个被拒绝的权限回调一次 onDenied；
     * 一次请求的权限全部授予后回调 onGranted。
     */
    public void notifyPermissionsChange(String[] permissions, int[] results) {
        if (permissions == null || results == null) {
            return;
        }
        int count = Math.min(permissions.length, results.length);
        List<Pending> finished = new ArrayList<>();
        List<Pending> deniedBy = new ArrayList<>();
        List<String> deniedPermissions = new ArrayList<>();
        synchronized (this) {
            Iterator<Pending> iterator = pendings.iterator();
            while (iterator.hasNext()) {
                Pending pending = iterator.next();
                boolean answered = false;
                for (int i = 0; i < count; i++) {
                    String permission = permissions[i];
                    if (!pending.waiting.remove(permission)) {
                        continue;
                    }
                    answered = true;
                    if (results[i] != PackageManager.PERMISSION_GRANTED) {
                        pending.denied = true;
                        deniedBy.add(pending);
                        deniedPermissions.add(permission);
                    }
                }
                if (answered && (pending.denied || pending.waiting.isEmpty())) {
                    iterator.remove();
                    finished.add(pending);
                }
            }
        }
        // 回调放在遍历之外，回调里再次申请权限也不受影响
        for (int i = 0; i < deniedBy.size(); i++) {
            // onDenied and onGranted are called directly on the thread that calls
            // notifyPermissionsChange; the library's action posts them to the main looper instead.
            deniedBy.get(i).action.onDenied(deniedPermissions.get(i));
        }
        for (Pending pending : finished) {
            if (!pending.denied) {
                pending.action.onGranted();
            }
        }
    }
}
