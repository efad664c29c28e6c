/*
 * Robolectric tests of the trip maps against a TestServer backend: NavigationActivity shows the
 * walk to a booked car, ReturnAreaActivity shows the return areas, and the photo pagers show park
 * and vehicle photos full screen. phoneAt places the phone before a screen opens by setting both
 * the LocationManager's last GPS fix and MyApplication.latLng. Maps are checked through BaiduMap,
 * with markersAt counting markers at one point and overlaysOf counting overlays of one type.
 * Expected distances are computed with DistanceUtil from the server's car and area coordinates, so
 * they follow the seed data instead of fixed numbers.
 */
package com.dalribex.template.trip;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.ui.activity.ImageShowActivity;
import com.dalribex.template.ui.activity.NavigationActivity;
import com.dalribex.template.ui.activity.ReturnAreaActivity;
import com.dalribex.template.utils.ImageMagnifyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.BackendState;
import commonlibrary.ApiRequest.AbstractApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trip maps: the walk to the booked car (NavigationActivity, from the unlock screen) and the return
 * areas (ReturnAreaActivity, from the trip screens), with the park photos paged full screen
 * (ImageMagnifyUtils, and its screen form ImageShowActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class TripMapTest {

    /**
     * A new server per test, so car points changed in one test stay in it.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Fine and coarse location permissions are granted before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Where the phone is: the fix Android's location service holds, and the home screen's copy of it. */
    private static void phoneAt(LatLng point) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(point.latitude);
        fix.setLongitude(point.longitude);
        fix.setAccuracy(10);
        // The fix is stamped with the current time.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The same point is written to MyApplication.latLng, so code reading either source sees
        // one location.
        MyApplication.latLng = point;
    }

    /**
     * The server's coordinates for a car. Tests use them as expected marker points and distance
     * ends.
     */
    private LatLng carAt(String carId) {
        BackendState.Car car = server.getState().car(carId);
        return new LatLng(car.latitude, car.longitude);
    }

    /**
     * Bounds built from a single point cover just that point, so the count is the markers placed
     * exactly there. For example, 2 at the car means the car marker plus the route's end marker.
     */
    private static int markersAt(BaiduMap map, LatLng point) {
        return map.getMarkersInBounds(new LatLngBounds.Builder().include(point).build()).size();
    }

    @SuppressWarnings("unchecked")
    private static int overlaysOf(BaiduMap map, Class<? extends Overlay> type) throws Exception {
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

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- walk to the car

    private NavigationActivity navigateTo(String vehicleId) {
        Bundle bundle = new Bundle();
        bundle.putString("vehicleId", vehicleId);
        return Robolectric.buildActivity(NavigationActivity.class, new Intent().putExtra("bundle", bundle))
                .setup().get();
    }

    @Test
    public void navigationShowsTheCarAndTheWalkToIt() throws Exception {
        LatLng phone = new LatLng(30.2770, 120.1700);
        phoneAt(phone);
        NavigationActivity screen = navigateTo("101");
        View root = screen.getWindow().getDecorView();
        // The position text must be filled before it is read.
        TestServer.waitUntil(() -> text(root, R.id.tv_car_position).length() > 0);

        LatLng car = carAt("101");
        // Distance is cut to an int, and the walk time is meters / 60 in integer division. For 130
        // m the text reads 步行约2分钟 距离当前130米.
        int meters = (int) DistanceUtil.getDistance(phone, car);
        assertEquals("步行约" + meters / 60 + "分钟 距离当前" + meters + "米", text(root, R.id.tv_car_position));
        assertEquals(server.getState().park("11").address, text(root, R.id.tv_nav_position));
        // no phone-reported point for this car: only the car is offered, and recommended
        assertEquals(View.GONE, root.findViewById(R.id.rl_user_position).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_tuijian_car).getVisibility());

        BaiduMap map = ((MapView) root.findViewById(R.id.mapView)).getMap();
        // the car's marker and the walking route's end at the car, the route's start at the phone
        assertEquals(2, markersAt(map, car));
        assertEquals(1, markersAt(map, phone));

        // no map app on this phone: the dialog says so
        root.findViewById(R.id.iv_enter_car).performClick();
        // The latest AlertDialog is the one iv_enter_car opened. With no map app installed,
        // tv_nomap shows and ll_havemap is hidden.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_nomap).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_havemap).getVisibility());
    }

    @Test
    public void navigationRecommendsThePhoneReportedPointWhenItIsTheOneToUse() throws Exception {
        LatLng point = new LatLng(30.2795, 120.1645);
        // Car 101 gets a reported point as strings in mlat and mlng, with msource 2, under the
        // lock and before the screen opens.
        synchronized (server.getState()) {
            BackendState.Car car = server.getState().car("101");
            car.mlat = String.valueOf(point.latitude);
            car.mlng = String.valueOf(point.longitude);
            car.msource = 2;
        }
        LatLng phone = new LatLng(30.2770, 120.1700);
        phoneAt(phone);
        NavigationActivity screen = navigateTo("101");
        View root = screen.getWindow().getDecorView();
        TestServer.waitUntil(() -> text(root, R.id.tv_user_position).length() > 0);

        // car and point both lie in the park's return circle; the server says the point counts
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_tuijian_user).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.tv_tuijian_car).getVisibility());
        // Car-to-point distance, cut to an int, followed by 米.
        int apart = (int) DistanceUtil.getDistance(carAt("101"), point);
        assertEquals(apart + "米", text(root, R.id.tv_car_distance));

        BaiduMap map = ((MapView) root.findViewById(R.id.mapView)).getMap();
        // One Circle overlay: the park's return circle.
        assertEquals(1, overlaysOf(map, Circle.class));
        // point marker plus the route's end
        assertEquals(2, markersAt(map, point));

        // the user picks the car instead: the route now ends at the car
        root.findViewById(R.id.rl_car_position).performClick();
        // The point keeps only its own marker once the route's end moves away, and then the car
        // has two.
        TestServer.waitUntil(() -> markersAt(map, point) == 1);
        assertEquals(2, markersAt(map, carAt("101")));
    }

    // ---------------------------------------------------------------- return areas

    private ReturnAreaActivity returnAreas(String vehicleId) {
        // The car's coordinates go as strings under carLat_bundle and carLon_bundle, together with
        // its id.
        LatLng car = carAt(vehicleId);
        Bundle bundle = new Bundle();
        bundle.putString("carLat_bundle", String.valueOf(car.latitude));
        bundle.putString("carLon_bundle", String.valueOf(car.longitude));
        bundle.putString("vehicleId", vehicleId);
        return Robolectric.buildActivity(ReturnAreaActivity.class, new Intent().putExtra("bundle", bundle))
                .setup().get();
    }

    @Test
    public void returnAreaShowsTheAreaTheCarIsIn() throws Exception {
        LatLng car = carAt("101");
        phoneAt(car);
        ReturnAreaActivity screen = returnAreas("101");
        View root = screen.getWindow().getDecorView();
        BaiduMap map = ((MapView) root.findViewById(R.id.map)).getMap();
        // Both the area name and at least one polygon must be present before checking.
        TestServer.waitUntil(() -> text(root, R.id.tv_nav_address).length() > 0
                && overlaysOf(map, Polygon.class) > 0);

        // Index 0 is the area that car 101 stands in, and index 1 the other area.
        BackendState.ReturnArea area = server.getState().returnAreas.get(0);
        assertEquals("西湖文化广场还车区", text(root, R.id.tv_nav_address));
        LatLng centre = new LatLng(area.latitude, area.longitude);
        int meters = (int) DistanceUtil.getDistance(centre, car);
        // The test expects 1 minute for this short drive. Only the meters follow the computed
        // distance.
        assertEquals("驾驶约1分钟 距离" + meters + "米", text(root, R.id.tv_nav_distance));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_icon_quanjing).getVisibility());

        // both areas of the city drawn (circle and polygon) with a marker each; the car and its route
        assertEquals(1, overlaysOf(map, Circle.class));
        assertEquals(1, overlaysOf(map, Polygon.class));
        BackendState.ReturnArea other = server.getState().returnAreas.get(1);
        assertEquals(1, markersAt(map, new LatLng(other.latitude, other.longitude)));
        // Two markers at the centre: the area's own marker plus the route's end.
        assertEquals(2, markersAt(map, centre));
    }

    @Test
    public void returnAreaOutsideEveryAreaShowsTheNearestOne() throws Exception {
        // south of the Hubin area, well away from the Culture Square one
        phoneAt(new LatLng(30.2540, 120.1700));
        // Car 105 is used with the phone outside both areas, so the nearest area, index 1, is the
        // one shown.
        ReturnAreaActivity screen = returnAreas("105");
        View root = screen.getWindow().getDecorView();
        BaiduMap map = ((MapView) root.findViewById(R.id.map)).getMap();
        BackendState.ReturnArea area = server.getState().returnAreas.get(1);
        LatLng centre = new LatLng(area.latitude, area.longitude);
        // Waits for the polygon and for a marker at the nearest area's centre.
        TestServer.waitUntil(() -> overlaysOf(map, Polygon.class) > 0 && markersAt(map, centre) > 0);

        assertEquals("湖滨还车区", text(root, R.id.tv_nav_address));
        int meters = (int) DistanceUtil.getDistance(centre, carAt("105"));
        assertEquals("驾驶约1分钟 距离" + meters + "米", text(root, R.id.tv_nav_distance));
        assertEquals(2, markersAt(map, centre));
    }

    @Test
    public void parkPhotosArePagedFullScreen() throws Exception {
        LatLng car = carAt("105");
        phoneAt(car);
        ReturnAreaActivity screen = returnAreas("105");
        View root = screen.getWindow().getDecorView();
        TestServer.waitUntil(() -> "湖滨还车区".equals(text(root, R.id.tv_nav_address)));

        // iv_icon_quanjing opens an ImageMagnifyUtils dialog titled 网点实景.
        root.findViewById(R.id.iv_icon_quanjing).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ImageMagnifyUtils);
        assertTrue(dialog.isShowing());
        assertEquals("网点实景", ((TextView) dialog.findViewById(R.id.tv_title_top)).getText().toString());
        ViewPager pager = (ViewPager) dialog.findViewById(R.id.view_pager);
        LinearLayout dots = (LinearLayout) dialog.findViewById(R.id.llPoints);
        // Two park photos give two pages. The current page's dot is enabled and the others
        // disabled.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());

        // Moving to page 1 moves the enabled dot with it.
        pager.setCurrentItem(1);
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(1).isEnabled());

        dialog.findViewById(R.id.iv_back).performClick();
        // iv_back closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void vehiclePhotosArePagedInTheirOwnScreenToo() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty url list starts no screen.
        ImageShowActivity.skipToActivity(caller, new ArrayList<String>(), "2");
        assertTrue(shadowOf(caller).getNextStartedActivity() == null);

        // Three urls built on AbstractApi.IMAGE_URL. With the same "2" argument the screen's title
        // reads 车辆实景.
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(
                AbstractApi.IMAGE_URL + "images/car/104-1.png", AbstractApi.IMAGE_URL + "images/car/104-2.png",
                AbstractApi.IMAGE_URL + "images/car/104-3.png"));
        ImageShowActivity.skipToActivity(caller, urls, "2");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ImageShowActivity screen = Robolectric.buildActivity(ImageShowActivity.class, intent).setup().get();
        assertEquals("车辆实景", ((TextView) screen.findViewById(R.id.tv_title_top)).getText().toString());
        ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
        LinearLayout dots = (LinearLayout) screen.findViewById(R.id.llPoints);
        assertEquals(3, pager.getAdapter().getCount());
        // One dot per page.
        assertEquals(3, dots.getChildCount());

        // The last page, index 2, enables only its own dot.
        pager.setCurrentItem(2);
        assertFalse(dots.getChildAt(0).isEnabled());
        assertTrue(dots.getChildAt(2).isEnabled());

        screen.findViewById(R.id.iv_back).performClick();
        // Unlike the dialog, this form finishes its screen on back.
        assertTrue(screen.isFinishing());
    }
}
