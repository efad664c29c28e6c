package com.dalribex.template.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import backend.BackendState;
import commonlibrary.volley.RequestManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start command: runs the app from StartActivity under Robolectric against the backend stand-in, doing the host's
 * part (starting the screens the app starts, passing results back, delivering the main looper, answering the
 * permission prompt with "allow", the phone's position, the camera and the gallery) and the user's steps from
 * -Dapp.steps. Each screen reached is printed with its visible texts, pop-ups, dialogs and web pages, and pictured
 * into target/screens/NN-Screen.png. Its name does not end in Test: mvn test skips it.
 * <p>
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dapp.steps="tap id:btn_close;tap 菜单"]
 * <p>
 * Steps, separated by ';': {@code tap TEXT} (visible text, hint or content description), {@code tap id:NAME},
 * {@code type id:NAME TEXT} ({sms} stands for the last SMS code the stand-in sent), {@code drag TARGET x,y [x2,y2 ...]}
 * (a finger on the target's window, points as fractions of its size), {@code location LAT,LNG}, {@code back},
 * {@code wait SECONDS}.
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
    /** Files of the pictures the gallery has handed over, by id. */
    private final List<String> pictures = new ArrayList<>();

    @Test
    public void run() throws Exception {
        server = BackendServer.start(0);
        server.setQuiet(!Boolean.getBoolean("app.verbose")); // the SMS codes it sends are printed anyway
        System.setProperty("app.server", server.getUrl());
        Config.URL = server.getUrl();
        System.out.println("backend stand-in: " + server.getUrl());
        app = RuntimeEnvironment.getApplication();
        locate(LATITUDE, LONGITUDE);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new PictureStore());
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
            case "drag": // drag TARGET x,y [x2,y2 ...]: points as fractions of the target's width and height
                List<String> parts = new ArrayList<>(Arrays.asList(step.split("\\s+")));
                List<float[]> points = new ArrayList<>();
                while (parts.size() > 2 && parts.get(parts.size() - 1).matches("-?[0-9.]+,-?[0-9.]+")) {
                    String[] xy = parts.remove(parts.size() - 1).split(",");
                    points.add(0, new float[]{Float.parseFloat(xy[0]), Float.parseFloat(xy[1])});
                }
                if (points.isEmpty()) {
                    throw new IllegalArgumentException("no point to drag to: " + step);
                }
                drag(find(String.join(" ", parts.subList(1, parts.size()))), points);
                return 300;
            case "location": // location LAT,LNG: the phone is there now
                String[] latLng = words[1].split(",");
                locate(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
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
            case "back": // the back key, to the window on top: a pop-up, a dialog or else the screen
                List<View> windows = windows();
                View window = windows.get(windows.size() - 1);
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
            boolean moved = advance(now - clock); // the app's clock keeps real time
            clock = now;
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

    /**
     * Moves the app's clock on and runs the main looper's due tasks one at a time; after each, as on a phone, a
     * screen started is opened, and a finished one closed with the one below resumed, before the next reply is
     * handled. True when a screen was opened or closed.
     */
    private boolean advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        boolean moved = followScreens();
        while (!stack.isEmpty() && !looper.isIdle()) {
            looper.runOneTask();
            moved |= followScreens();
        }
        return moved;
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
                ShadowActivity finished = shadowOf(screen.get());
                comeBack(top(), screen.caller == top() ? screen.requestCode : -1, finished.getResultCode(),
                        finished.getResultIntent());
            }
        }
        return moved;
    }

    /** A screen on top again: restarted, handed the result it asked for (requestCode >= 0), resumed. */
    private static void comeBack(Screen screen, int requestCode, int resultCode, Intent result) {
        screen.controller.restart();
        screen.stopped = false;
        if (requestCode >= 0) {
            shadowOf(screen.get()).callOnActivityResult(requestCode, resultCode, result);
        }
        screen.controller.resume().topActivityResumed(true);
        screen.resumed = true;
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
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction())) {
                answerWithPicture(intent, requestCode);
            } else if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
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

    /**
     * The camera takes a plain picture into the file its caller named (EXTRA_OUTPUT), or the gallery hands one over
     * (its path answered by the picture store); the caller gets it back with RESULT_OK.
     */
    private void answerWithPicture(Intent intent, int requestCode) {
        Screen caller = top();
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 180));
        Intent result = new Intent();
        try {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                System.out.println("  (camera: a picture taken into " + output + ")");
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                        "IMG_" + pictures.size() + ".jpg");
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                pictures.add(file.getPath());
                result.setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size() - 1));
                System.out.println("  (gallery: " + file.getName() + " picked)");
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (caller.resumed) {
            caller.controller.pause();
            caller.resumed = false;
        }
        caller.controller.stop();
        caller.stopped = true;
        comeBack(caller, requestCode, Activity.RESULT_OK, result);
    }

    /** The phone's picture store, as far as the gallery's answer needs it: the file path of a picture by its id. */
    private class PictureStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{pictures.get((int) ContentUris.parseId(uri))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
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

    /** The phone's position: Android's last known location, which the map SDK's location client delivers. */
    private void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * A finger on the target's window: down at the first point, moving through the others, up at the last (one point
     * is a touch on that spot). Points are fractions of the target's width and height; the window's views get the
     * events as on a phone, so parents intercept and scroll.
     */
    private void drag(View target, List<float[]> points) {
        View window = target.getRootView();
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float[] xy = new float[2 * points.size()];
        for (int i = 0; i < points.size(); i++) {
            xy[2 * i] = at[0] + points.get(i)[0] * target.getWidth();
            xy[2 * i + 1] = at[1] + points.get(i)[1] * target.getHeight();
        }
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        for (int i = 1; i < points.size(); i++) {
            for (int step = 1; step <= 10; step++) { // ten moves of 16 ms between two points
                advance(16);
                float f = step / 10f;
                touch(window, down, MotionEvent.ACTION_MOVE, xy[2 * i - 2] + f * (xy[2 * i] - xy[2 * i - 2]),
                        xy[2 * i - 1] + f * (xy[2 * i + 1] - xy[2 * i - 1]));
            }
        }
        advance(50);
        touch(window, down, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
    }

    private static void touch(View window, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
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
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Object text = ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text");
            System.out.println("  (toast: " + text + ")");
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

    /** Windows the user sees, top last: the screen, then the dialogs and pop-ups shown over it since it opened. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        View screen = top().get().getWindow().getDecorView();
        windows.add(screen);
        List<View> all = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View window : all.subList(all.indexOf(screen) + 1, all.size())) {
            if (params(window).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    && window.getVisibility() == View.VISIBLE) {
                windows.add(window);
            }
        }
        return windows;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static boolean visible(View view) { // a web view has no size here, as no browser engine lays it out
        return view.isShown() && (view.getGlobalVisibleRect(new Rect()) || view instanceof WebView);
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

    /**
     * A tap reaches the nearest clickable view, or the list item the view is in; with neither, it is a touch on the
     * view's middle, for whatever clickable view lies under it.
     */
    private void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView && !v.isClickable()) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                if (v.isEnabled()) { // a disabled view takes the tap and does nothing
                    v.performClick();
                }
                return;
            }
        }
        drag(view, Collections.singletonList(new float[]{0.5f, 0.5f}));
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
                if (view instanceof WebView) {
                    printWebPage(shadowOf((WebView) view).getLastLoadedUrl());
                }
            }
        }
        File png = new File(screens, String.format(Locale.ROOT, "%02d-%s.png", shots, name));
        try (OutputStream out = new FileOutputStream(png)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + png.getPath());
    }

    /** A web view's address and the text of its page, which no browser engine draws here. */
    private static void printWebPage(String url) {
        System.out.println("   (web page: " + url + ")");
        if (url == null || !url.startsWith("http")) {
            return;
        }
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.out.println("   (the page does not load: " + e + ")");
            return;
        }
        html = html.replaceAll("(?is)<(script|style|head)\\b.*?</\\1>", "")
                .replaceAll("(?i)<br\\s*/?>|</(p|div|h\\d|li|tr|title)>", "\n").replaceAll("<[^>]*>", "")
                .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        for (String line : html.split("\n")) {
            if (!line.trim().isEmpty()) {
                System.out.println("   | " + line.trim());
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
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
        for (View window : windows.subList(1, windows.size())) {
            WindowManager.LayoutParams params = params(window);
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect place = new Rect();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), new Rect(0, 0, width, height),
                    params.x, params.y, place);
            canvas.save();
            canvas.translate(place.left, place.top);
            draw(window, canvas);
            canvas.restore();
        }
        return frame;
    }
}
