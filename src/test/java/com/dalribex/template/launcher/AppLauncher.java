package com.dalribex.template.launcher;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.dalribex.template.ui.activity.StartActivity;
import com.zalleria.library.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.BackendState;
import commonlibrary.volley.RequestManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command: runs the app from StartActivity under Robolectric against the backend stand-in, doing the host's
 * part (starting the screens the app starts, passing results back, delivering the main looper, answering the
 * permission prompt with "allow") and the user's steps from -Dapp.steps. Each screen reached is printed with its
 * visible texts and pictured into target/screens/NN-Screen.png. Its name does not end in Test: mvn test skips it.
 * <p>
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.steps="tap id:btn_close;tap 菜单"]
 * <p>
 * Steps, separated by ';': {@code tap TEXT} (visible text, hint or content description), {@code tap id:NAME},
 * {@code type id:NAME TEXT} ({sms} stands for the last SMS code the stand-in sent), {@code back}, {@code wait SECONDS}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class AppLauncher {

    /** Default walk: start screen, home map, login with the seed customer's phone and SMS code, home map again. */
    static final String DEFAULT_STEPS = "wait 5;tap id:iv_adversiment_close;tap 菜单;tap id:btn_login_confrim;"
            + "type id:et_phone 13800000001;tap id:btn_next;type id:et_vc {sms};tap id:iv_adversiment_close;tap 菜单";
    static final double LATITUDE = 30.2741;
    static final double LONGITUDE = 120.1551;

    /** A started screen, who started it and with which request code (-1: no result wanted). */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Screen caller;
        int requestCode;
        boolean resumed;
        boolean stopped;
        boolean destroyed;

        Activity get() {
            return controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    private final File screens = new File("target/screens");
    private BackendServer server;
    private Application app;
    private ShadowActivity.PermissionsRequest answeredPermissions;
    private int shots;
    private int toasts;
    private Bitmap frame;
    private long clock;

    @Test
    public void run() throws Exception {
        server = BackendServer.start(0);
        server.setQuiet(!Boolean.getBoolean("app.verbose")); // the SMS codes it sends are printed anyway
        System.setProperty("app.server", server.getUrl());
        Config.URL = server.getUrl();
        System.out.println("backend stand-in: " + server.getUrl());
        app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }
        try {
            String steps = System.getProperty("app.steps", "").trim();
            // the device is up before the user opens the app: its window and support-library classes are loaded
            Robolectric.buildActivity(AppCompatActivity.class).setup().pause().stop().destroy();
            clock = System.currentTimeMillis();
            Screen first = new Screen();
            first.controller = Robolectric.buildActivity(StartActivity.class, new Intent(app, StartActivity.class)).setup();
            first.requestCode = -1;
            first.resumed = true;
            stack.add(first);
            settle(0);
            show();
            for (String step : (steps.isEmpty() ? DEFAULT_STEPS : steps).split(";")) {
                step = step.trim();
                if (step.isEmpty() || stack.isEmpty()) {
                    continue;
                }
                System.out.println("\n> " + step);
                long wait = perform(step);
                settle(wait);
                show();
            }
        } finally {
            for (int i = stack.size() - 1; i >= 0; i--) {
                close(stack.get(i));
            }
            server.stop();
        }
    }

    /** Performs one step; returns how long (ms) at least to let the app run afterwards. */
    private long perform(String step) {
        String[] words = step.split("\\s+", 3);
        switch (words[0]) {
            case "tap":
                tap(find(step.substring(4).trim()));
                return 300;
            case "type":
                View field = find(words[1]);
                EditText edit = field instanceof EditText ? (EditText) field : firstEditText(field);
                if (edit == null) {
                    throw new IllegalStateException("no text field in " + words[1]);
                }
                edit.requestFocus();
                edit.setText(words.length > 2 ? words[2].replace("{sms}", lastSmsCode()) : "");
                return 300;
            case "back": // the back key, to the dialog on top or else the screen
                Dialog dialog = topDialog();
                Window.Callback window = dialog != null ? dialog : top().get();
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return 300;
            case "wait":
                return (long) (Double.parseDouble(words[1]) * 1000);
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    private Screen top() {
        return stack.get(stack.size() - 1);
    }

    /** Runs the main looper on real time for at least minMillis, then until requests are answered and nothing moves. */
    private void settle(long minMillis) throws InterruptedException {
        long start = System.currentTimeMillis();
        long quietSince = start;
        while (!stack.isEmpty()) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(now - clock, TimeUnit.MILLISECONDS); // the app's clock keeps real time
            clock = now;
            boolean moved = followScreens();
            if (stack.isEmpty()) {
                return;
            }
            moved |= answerPermissionPrompt();
            picture(); // the display's frame: scrolling and animations advance as they are drawn
            printToasts();
            if (moved || requestsInFlight() > 0) {
                quietSince = now;
            }
            if ((now - start >= minMillis && now - quietSince >= 500) || now - start > minMillis + 15000) {
                return;
            }
        }
    }

    /** Volley requests not yet answered (counted by a filter that cancels nothing). */
    private int requestsInFlight() {
        final int[] count = {0};
        RequestManager.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                count[0]++;
                return false;
            }
        });
        return count[0];
    }

    /** Starts the screens the app started and closes the finished ones; true when anything changed. */
    private boolean followScreens() {
        boolean moved = false;
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            started.add(0, next);
        }
        for (ShadowActivity.IntentForResult request : started) {
            moved = true;
            start(request.intent, request.requestCode);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen screen = stack.get(i);
            if (!screen.get().isFinishing()) {
                continue;
            }
            moved = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            close(screen);
            if (wasTop && !stack.isEmpty()) {
                Screen below = top();
                below.controller.restart();
                below.stopped = false;
                if (screen.requestCode >= 0 && screen.caller == below) {
                    ShadowActivity finished = shadowOf(screen.get());
                    shadowOf(below.get()).callOnActivityResult(screen.requestCode, finished.getResultCode(),
                            finished.getResultIntent());
                }
                below.controller.resume().topActivityResumed(true);
                below.resumed = true;
            }
        }
        return moved;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> type = null;
        try {
            if (intent.getComponent() != null) {
                type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            }
        } catch (ClassNotFoundException e) {
            type = null;
        }
        if (type == null) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                System.out.println("  (to another app: " + intent + ")");
            }
            return;
        }
        Screen caller = stack.isEmpty() ? null : top();
        if (caller != null && caller.resumed) {
            caller.controller.pause();
            caller.resumed = false;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // an instance of the same screen in the stack is finished with all screens above it
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == type) {
                    while (stack.size() > i) {
                        close(stack.remove(stack.size() - 1));
                    }
                    break;
                }
            }
        }
        Screen screen = new Screen();
        screen.controller = Robolectric.buildActivity(type, intent).setup();
        screen.caller = caller;
        screen.requestCode = requestCode;
        screen.resumed = true;
        stack.add(screen);
        if (caller != null && !caller.destroyed) {
            caller.controller.stop();
            caller.stopped = true;
        }
    }

    private void close(Screen screen) {
        if (screen.destroyed) {
            return;
        }
        if (screen.resumed) {
            screen.controller.pause();
            screen.resumed = false;
        }
        if (!screen.stopped) {
            screen.controller.stop();
        }
        screen.controller.destroy();
        screen.destroyed = true;
    }

    /** The user answers a runtime permission prompt with "allow". */
    private boolean answerPermissionPrompt() {
        Activity activity = top().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredPermissions) {
            return false;
        }
        answeredPermissions = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        System.out.println("  (permission prompt " + Arrays.toString(request.requestedPermissions) + ": allow)");
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    private void printToasts() {
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  (toast: " + ShadowToast.getTextOfLatestToast() + ")");
        }
    }

    private String lastSmsCode() {
        BackendState state = server.getState();
        synchronized (state) {
            BackendState.SmsCode last = null;
            for (BackendState.SmsCode sms : state.smsCodes.values()) {
                if (last == null || sms.expires > last.expires) {
                    last = sms;
                }
            }
            return last == null ? "" : last.code;
        }
    }

    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Windows the user sees, top last: the screen, then a dialog over it. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        windows.add(top().get().getWindow().getDecorView());
        Dialog dialog = topDialog();
        if (dialog != null) {
            windows.add(dialog.getWindow().getDecorView());
        }
        return windows;
    }

    private static boolean visible(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    /** The visible view with this id name ("id:NAME") or text, hint or content description; topmost window first. */
    private View find(String what) {
        List<View> views = new ArrayList<>();
        List<View> windows = windows();
        for (int w = windows.size() - 1; w >= 0 && views.isEmpty(); w--) {
            collect(windows.get(w), views);
            List<View> exact = new ArrayList<>();
            List<View> partial = new ArrayList<>();
            for (View view : views) {
                String label = what.startsWith("id:") ? idName(view) : label(view);
                if (label != null && label.equals(what.startsWith("id:") ? what.substring(3) : what)) {
                    exact.add(view);
                } else if (label != null && !what.startsWith("id:") && label.contains(what)) {
                    partial.add(view);
                }
            }
            views.clear();
            views.addAll(exact.isEmpty() ? partial : exact);
        }
        if (views.isEmpty()) {
            throw new IllegalStateException("nothing visible to match \"" + what + "\" on " + top().get().getClass().getSimpleName());
        }
        return views.get(0);
    }

    private static void collect(View view, List<View> out) {
        if (!visible(view)) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private static String label(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                return text.getText().toString();
            }
            if (text instanceof EditText && text.getHint() != null) {
                return text.getHint().toString();
            }
        }
        return view.getContentDescription() == null ? null : view.getContentDescription().toString();
    }

    private static String idName(View view) {
        if ((view.getId() >>> 24) == 0 || view.getId() == View.NO_ID) { // no id, or one made at run time
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static EditText firstEditText(View view) {
        List<View> views = new ArrayList<>();
        collect(view, views);
        for (View each : views) {
            if (each instanceof EditText) {
                return (EditText) each;
            }
        }
        return null;
    }

    /** A tap reaches the nearest clickable view, or the list item the view is in. */
    private static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView && !v.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable() && v.isEnabled()) {
                v.performClick();
                return;
            }
        }
        view.performClick();
    }

    /** Prints the screen's name and visible texts and writes its picture. */
    private void show() throws Exception {
        if (stack.isEmpty()) {
            System.out.println("  (the app has closed)");
            return;
        }
        Activity activity = top().get();
        String name = activity.getClass().getSimpleName();
        shots++;
        System.out.println(String.format(Locale.ROOT, "== %02d %s", shots, name));
        for (View window : windows()) {
            List<View> views = new ArrayList<>();
            collect(window, views);
            for (View view : views) {
                String text = "";
                if (view instanceof TextView) {
                    text = ((TextView) view).getText().toString().trim();
                    if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
                        text = "[" + ((EditText) view).getHint() + "]";
                    }
                } else if (view.isClickable() && view.getContentDescription() != null) {
                    text = "<" + view.getContentDescription() + ">"; // a button drawn as a picture
                }
                String id = idName(view);
                if (!text.isEmpty()) {
                    System.out.println("   " + text.replace('\n', ' ') + (id == null ? "" : "   (id:" + id + ")"));
                }
            }
        }
        File png = new File(screens, String.format(Locale.ROOT, "%02d-%s.png", shots, name));
        try (OutputStream out = new FileOutputStream(png)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png.getPath());
    }

    /** Draws a window as its ViewRootImpl would, at the frame time that animations read. */
    private static void draw(View window, Canvas canvas) {
        Object attachInfo = ReflectionHelpers.getField(window, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        window.draw(canvas);
    }

    /** The screen drawn into a bitmap, with a dialog over it dimmed as on a device. */
    private Bitmap picture() {
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        if (frame == null) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        List<View> windows = windows();
        View decor = windows.get(0);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, width, height);
        }
        draw(decor, canvas);
        if (windows.size() > 1) {
            View dialog = windows.get(1);
            canvas.drawColor(0x99000000);
            int gravity = topDialog().getWindow().getAttributes().gravity;
            int top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? height - dialog.getHeight()
                    : (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? 0 : (height - dialog.getHeight()) / 2;
            canvas.save();
            canvas.translate((width - dialog.getWidth()) / 2f, top);
            draw(dialog, canvas);
            canvas.restore();
        }
        return frame;
    }
}
