package com.dalribex.template.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.helper.MainTabManager2;
import com.dalribex.template.ui.activity.LoginActivity;
import com.dalribex.template.ui.activity.MainActivity2;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.UtilTools;
import com.dalribex.template.widget.viewpager.RollPagerView;
import com.dalribex.template.widget.viewpager.StaticPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the home tests share: a fresh backend stand-in, the phone's location, a login as the app does it,
 * the screens a test starts (closed at its end), frames drawn while the panel and the drawer move, taps on
 * the map and reading the car panel.
 */
abstract class HomeFlow {

    /** Where the phone is: by Wulin Square, Hangzhou (city 1). */
    static final LatLng PHONE = new LatLng(30.2770, 120.1700);

    BackendServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        server = TestServer.start();
        // the session state an earlier screen of this process left in statics: a home map opened here is the first
        MainTabManager2.center = null;
        MyApplication.latLng = null;
        MyApplication.TemplatLng = null;
        // the double-tap guard keeps the last tap of the process; one of an earlier test is no tap of this one
        UtilTools.isFastDoubleClick(View.NO_ID);
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<?> screen = screens.get(i);
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        server.stop();
    }

    BackendState state() {
        return server.getState();
    }

    /** An order of the customer's, as booked on another phone (the car taken). */
    BackendState.Order openOrder(String customerId, String vehicleId, int status) {
        BackendState.Order order = new BackendState.Order();
        synchronized (state()) {
            order.id = state().newId();
            order.customerId = customerId;
            order.vehicleId = vehicleId;
            order.orderStatus = status;
            order.createDate = System.currentTimeMillis();
            state().orders.add(order);
            state().car(vehicleId).state = BackendState.CAR_RENTED;
        }
        return order;
    }

    // ---------------------------------------------------------------- the phone

    /** The fix Android's location service holds (the Baidu stand-in's LocationClient reads it). */
    static void phoneAt(LatLng point) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(point.latitude);
        fix.setLongitude(point.longitude);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The user allowed the app to locate the phone (on an earlier start). */
    static void locationAllowed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    // ---------------------------------------------------------------- screens

    <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup();
    }

    static Intent homeIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class);
    }

    /** Opens the home map with the phone at PHONE, the user having allowed the app to locate it. */
    ActivityController<MainActivity2> openHome() {
        return openHome(homeIntent());
    }

    ActivityController<MainActivity2> openHome(Intent intent) {
        phoneAt(PHONE);
        locationAllowed();
        return start(MainActivity2.class, intent);
    }

    /** Opens the home map and waits for the city's parks on the map. */
    MainActivity2 homeWithParks() throws Exception {
        MainActivity2 home = openHome().get();
        BaiduMap map = map(home);
        TestServer.waitUntil(() -> markersAt(map, park("11")) == 1);
        settle();
        return home;
    }

    /** Lets the requests the map sent at start-up land, so that a late answer can't redraw what a tap changed. */
    static void settle() throws Exception {
        long settled = System.currentTimeMillis() + 1000;
        TestServer.waitUntil(() -> System.currentTimeMillis() > settled);
    }

    /** Logs in through the SMS login screen with the code the backend sent, as a user does. */
    void logIn(String phone) throws Exception {
        LoginActivity login = start(LoginActivity.class, new Intent()).get();
        FrameLayout root = (FrameLayout) login.findViewById(R.id.fl_root);
        TestServer.waitUntil(() -> !UserData.getVersionChannelClient().isEmpty());
        ((EditText) root.getChildAt(0).findViewById(R.id.et_phone)).setText(phone);
        root.getChildAt(0).findViewById(R.id.btn_next).performClick();
        TestServer.waitUntil(() -> root.getChildAt(1).getVisibility() == View.VISIBLE);
        String code;
        synchronized (state()) {
            code = state().smsCodes.get(phone).code;
        }
        ((EditText) root.getChildAt(1).findViewById(R.id.et_vc)).setText(code);
        TestServer.waitUntil(login::isFinishing);
        shadowOf(login).clearNextStartedActivities();
    }

    /**
     * Lets time pass for the screen, drawing a frame every 16 ms: the panel and the drawer move only when drawn.
     * The frames go to a canvas without pixels (Robolectric's default graphics, on every machine).
     */
    static void frames(Activity screen, long millis) {
        View decor = screen.getWindow().getDecorView();
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(new Canvas());
        }
    }

    static String opened(Activity screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull("no screen opened", next);
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    /** Taps the toolbar's menu button (the navigation button). */
    static void tapMenu(Activity screen) {
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu button");
    }

    // ---------------------------------------------------------------- the map

    static BaiduMap map(MainActivity2 home) {
        return ((MapView) home.findViewById(R.id.map_view)).getMap();
    }

    LatLng park(String id) {
        BackendState.Park park = state().park(id);
        return new LatLng(park.latitude, park.longitude);
    }

    LatLng car(String id) {
        BackendState.Car car = state().car(id);
        return new LatLng(car.latitude, car.longitude);
    }

    static int markersAt(BaiduMap map, LatLng point) {
        return map.getMarkersInBounds(new LatLngBounds.Builder().include(point).build()).size();
    }

    /** Markers within about a metre of the point (a walking route's ends stand on float-rounded coordinates). */
    static int markersNear(BaiduMap map, LatLng point) {
        double d = 0.00001;
        return map.getMarkersInBounds(new LatLngBounds.Builder()
                .include(new LatLng(point.latitude - d, point.longitude - d))
                .include(new LatLng(point.latitude + d, point.longitude + d)).build()).size();
    }

    @SuppressWarnings("unchecked")
    static int overlaysOf(BaiduMap map, Class<? extends Overlay> type) throws Exception {
        Method getOverlays = BaiduMap.class.getDeclaredMethod("getOverlays");
        getOverlays.setAccessible(true);
        int count = 0;
        for (Overlay overlay : (List<Overlay>) getOverlays.invoke(map)) {
            if (type.isInstance(overlay)) {
                count++;
            }
        }
        return count;
    }

    /** A finger's tap on the map view just above the point (marker icons stand on their point). */
    static void tapMap(MainActivity2 home, LatLng point) {
        MapView mapView = (MapView) home.findViewById(R.id.map_view);
        Point p = mapView.getMap().getProjection().toScreenLocation(point);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 4, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, p.x, p.y - 4, 0);
        mapView.dispatchTouchEvent(down);
        mapView.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    // ---------------------------------------------------------------- the car panel

    static View panel(MainActivity2 home) {
        return home.findViewById(R.id.fl_content_map);
    }

    /** The cars the panel pages through (null while it shows none). */
    static RollPagerView carPager(MainActivity2 home) {
        View pager = panel(home).findViewById(R.id.view_pager_time);
        return pager instanceof RollPagerView && ((RollPagerView) pager).getViewPager().getAdapter() != null
                ? (RollPagerView) pager : null;
    }

    /** The plate shown on page position of the panel's car pager. */
    static String plateOnPage(MainActivity2 home, int position) {
        RollPagerView pager = carPager(home);
        StaticPagerAdapter adapter = (StaticPagerAdapter) pager.getViewPager().getAdapter();
        View page = adapter.getView((ViewGroup) pager.getViewPager(), position);
        return text(page, R.id.tv_car_model);
    }

    /** Metres in a "距离…米" text. */
    static int meters(String text) {
        assertEquals(true, text.matches("距离\\d+米"));
        return Integer.parseInt(text.substring(2, text.length() - 1));
    }
}
