/*
 * Drives the home map screen under Robolectric and checks what it shows and which screen it opens
 * next. Each test first sets the phone's position, the login and the backend records (cars, ads,
 * orders) through the helpers inherited from HomeFlow, then starts MainActivity2. Map loads and
 * requests finish off the test thread, so the tests poll with TestServer.waitUntil before
 * asserting. Backend records are read or edited only inside synchronized (state()) blocks.
 * rentableNearest works out the expected order of cars on its own, so the panel's order is checked
 * against an independent result.
 */
package com.dalribex.template.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.bean.ShareCityBean;
import com.dalribex.template.ui.activity.CityCarParkActivity;
import com.dalribex.template.ui.activity.LoginActivity;
import com.dalribex.template.ui.activity.MainActivity2;
import com.dalribex.template.ui.activity.OrderDetailActivity;
import com.dalribex.template.ui.activity.OrderPayActivity;
import com.dalribex.template.ui.activity.ReturnCarPhotoActivity;
import com.dalribex.template.ui.activity.UnlockActivity;
import com.dalribex.template.ui.activity.WebActivity;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.widget.viewpager.RollPagerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.zalleria.library.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home map (MainActivity2 with MainTabManager2 and the car panel TimeHomeRentalDialogFragment): locating
 * the user, the city's parks and cars, one-key rental, car markers, parks picked from the search list, the
 * ads dialog, the back key, and the redirect to an open order.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest extends HomeFlow {

    /** The rentable cars of city 1, nearest to the point first. */
    private List<BackendState.Car> rentableNearest(LatLng point) {
        // Collects city "1" cars that the state reports rentable, then sorts them by straight-line
        // distance from point using DistanceUtil. The result is a new list, so later edits to
        // state().cars leave its order alone. With no rentable car it is empty.
        List<BackendState.Car> cars = new ArrayList<>();
        // The lock is held only while state().cars is read, so the list cannot change during the
        // loop.
        synchronized (state()) {
            for (BackendState.Car car : state().cars) {
                if (car.cityId.equals("1") && state().isRentable(car)) {
                    cars.add(car);
                }
            }
        }
        // The sort runs after the lock is released and computes both distances on every
        // comparison; Double.compare keeps the comparator consistent for equal distances.
        Collections.sort(cars, (a, b) -> Double.compare(
                DistanceUtil.getDistance(point, new LatLng(a.latitude, a.longitude)),
                DistanceUtil.getDistance(point, new LatLng(b.latitude, b.longitude))));
        return cars;
    }

    /** The panel's walk to the car: the distance (within the float rounding the route search gets) and its minutes. */
    private static void assertWalk(View panel, LatLng from, LatLng to) {
        // The panel's distance text is parsed back to whole meters, and the minutes are derived
        // from that parsed value rather than from the exact distance, as the panel does.
        int meters = meters(text(panel, R.id.tv_distance_how));
        // A delta of 2 meters absorbs float rounding in the route's distance, so 312.4 computed
        // against 311 shown still passes.
        assertEquals(DistanceUtil.getDistance(from, to), meters, 2);
        // Minutes are integer meters / 60 with a floor of 1: 130 m gives 2, 45 m gives 0 and is
        // raised to 1.
        assertEquals("步行" + Math.max(1, meters / 60) + "分钟", text(panel, R.id.tv_distance_walk));
    }

    private static void pressBack(MainActivity2 home) {
        // A full press, down then up, as the hardware key delivers it.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    // ---------------------------------------------------------------- locating, city, parks and cars

    @Test
    public void homeLocatesTheUserAndLoadsTheCityWithItsParksAndCars() throws Exception {
        // The position is set before the activity starts, so the first fix the app reads is PHONE.
        phoneAt(PHONE);
        MainActivity2 home = start(MainActivity2.class, homeIntent()).get();
        BaiduMap map = map(home);

        // first start: the app asks to locate the phone and the user allows it
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Only coarse location is required in the request; any other permissions asked for are
        // granted along with it below.
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        // Granting on the application comes first, so later permission checks report granted; the
        // callback alone would leave them denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The results array must be as long as the requested permissions, one PERMISSION_GRANTED
        // each.
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        // The condition combines the park marker, the single circle and the single polygon, so the
        // assertions below run only after all three are drawn.
        TestServer.waitUntil(() -> markersAt(map, park("11")) == 1
                && overlaysOf(map, Circle.class) == 1 && overlaysOf(map, Polygon.class) == 1);
        assertEquals("1", UserData.getCityId());
        assertEquals("杭州市", UserData.getCityName());
        assertEquals(PHONE.latitude, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(PHONE.longitude, map.getMapStatus().target.longitude, 1e-9);
        // The map starts at zoom 15 on the phone's position.
        assertEquals(15f, map.getMapStatus().zoom, 0.001);
        assertEquals("浙江省杭州市拱墅区武林广场1号", text(home, R.id.tv_adress_location));
        // zoomed out: the city's five parks, no car
        for (String park : new String[]{"11", "12", "13", "14", "15"}) {
            // The park id doubles as the failure message, so a failed assertion shows which park
            // had no marker or two.
            assertEquals(park, 1, markersAt(map, park(park)));
        }
        // No car marker at the start-up zoom.
        assertEquals(0, markersAt(map, car("101")));

        // a park tapped once the start-up map loads have all landed: the map zooms in on it and shows free
        // cars instead of parks
        settle();
        tapMap(home, park("11"));
        TestServer.waitUntil(() -> markersAt(map, car("101")) == 1 && markersAt(map, car("102")) == 1);
        // After the tap, the zoom must have moved above the start-up level of 15.
        assertTrue(map.getMapStatus().zoom > 15.97f);
        assertEquals(park("11").latitude, map.getMapStatus().target.latitude, 1e-9);
        // Park 11's own marker is gone once its cars are shown.
        assertEquals(0, markersAt(map, park("11")));
    }

    @Test
    public void withoutLocationOrOutsideTheServedCitiesNoCarIsOffered() throws Exception {
        phoneAt(PHONE);
        // The controller is kept so this first home can be torn down before the second one starts.
        ActivityController<MainActivity2> first = start(MainActivity2.class, homeIntent());
        ShadowActivity.PermissionsRequest asked = shadowOf(first.get()).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Denial is delivered without granting anything on the application, so the app stays
        // without location.
        first.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertEquals("需要定位权限才能订车", ShadowToast.getTextOfLatestToast());
        // With location denied no city is set, and the one-key button below opens no panel.
        assertEquals("", UserData.getCityId());
        first.get().findViewById(R.id.tv_rental_car).performClick();
        // The screen runs for a while before the pager is checked, so a pager that appeared late
        // would still fail the assertion.
        frames(first.get(), 500);
        assertNull(carPager(first.get()));
        // The first home is destroyed so that only the second one reacts to the Beijing position.
        first.pause().stop().destroy();

        // allowed, but the phone is in Beijing: the city saved on an earlier day is dropped
        ShareCityBean hangzhou = new ShareCityBean();
        hangzhou.setCityId("1");
        hangzhou.setCityName("杭州市");
        // A city saved before the start, which the test expects the app to clear.
        UserData.saveCity(hangzhou);
        phoneAt(new LatLng(39.915, 116.404));
        // Permission is granted up front, so no prompt has to be answered on this start.
        locationAllowed();
        MainActivity2 home = start(MainActivity2.class, homeIntent()).get();
        // The saved city id turning empty shows that the app has handled the position outside its
        // cities.
        TestServer.waitUntil(() -> UserData.getCityId().isEmpty());
        home.findViewById(R.id.tv_rental_car).performClick();
        frames(home, 500);
        assertNull(carPager(home));
        // The panel never opened.
        assertEquals(PanelState.HIDDEN, home.slidingLayout.getPanelState());
    }

    @Test
    public void oneKeyRentalShowsTheNearestCarsInThePanel() throws Exception {
        MainActivity2 home = homeWithParks();
        BaiduMap map = map(home);

        home.findViewById(R.id.tv_rental_car).performClick();
        TestServer.waitUntil(() -> carPager(home) != null);
        frames(home, 500);
        assertEquals(PanelState.COLLAPSED, home.slidingLayout.getPanelState());
        // While the panel is open the one-key button is gone and the close icon shows.
        assertEquals(View.GONE, home.findViewById(R.id.tv_rental_car).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_close_map).getVisibility());

        // five of the city's six free cars, nearest to the phone first
        List<BackendState.Car> nearest = rentableNearest(PHONE);
        // Six rentable cars in city 1, but the pager holds only five: the sixth-nearest is left
        // out.
        assertEquals(6, nearest.size());
        RollPagerView pager = carPager(home);
        assertEquals(5, pager.getViewPager().getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            // Page i must hold the i-th nearest plate, so the app's order matches the DistanceUtil
            // order worked out here.
            assertEquals(nearest.get(i).plateNumber, plateOnPage(home, i));
        }
        // the nearest, an offer car: its offer prices over the struck list prices, and the walk to it
        View panel = panel(home);
        BackendState.Car first = nearest.get(0);
        // Pins the fixture: car 102 is the nearest to PHONE and is the offer car.
        assertEquals("102", first.id);
        // Offer price 0.20 per minute is shown above the list price 0.25 per minute.
        assertEquals("¥0.20/分钟", text(panel, R.id.discountMinutePrice));
        assertEquals("¥0.25/分钟", text(panel, R.id.minutePrice));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.minutePrice).getVisibility());
        assertEquals("新车特惠", text(panel, R.id.txt_open_event));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_txt_open_event).getVisibility());
        assertEquals(state().park("11").address, text(panel, R.id.tv_car_location));
        // The walk is measured from PHONE because the map still stands on the phone's position.
        assertWalk(panel, PHONE, car(first.id));

        // the next car paged to: its prices, the walk to it, and its route on the map
        pager.getViewPager().setCurrentItem(1);
        // Paging draws a route; the wait is for a marker near car 101 rather than exactly on it.
        TestServer.waitUntil(() -> markersNear(map, car(nearest.get(1).id)) == 1);
        assertEquals("101", nearest.get(1).id);
        assertEquals("¥0.15/分钟", text(panel, R.id.discountMinutePrice));
        // With no offer, the second price line and the event label are both hidden.
        assertEquals(View.GONE, panel.findViewById(R.id.minutePrice).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.ll_txt_open_event).getVisibility());
        assertWalk(panel, PHONE, car("101"));
        // Paging leaves the panel collapsed.
        assertEquals(PanelState.COLLAPSED, home.slidingLayout.getPanelState());
    }

    @Test
    public void oneKeyRentalWithoutAFreeCarSaysSo() throws Exception {
        MainActivity2 home = homeWithParks();
        // Every car, in any city, is marked rented under the lock before the tap, so the app's
        // next query finds none.
        synchronized (state()) {
            for (BackendState.Car car : state().cars) {
                car.state = BackendState.CAR_RENTED;
            }
        }

        home.findViewById(R.id.tv_rental_car).performClick();
        // The wait ends on the toast text itself, since no pager will appear to wait for.
        TestServer.waitUntil(() -> "暂无车辆".equals(ShadowToast.getTextOfLatestToast()));
        frames(home, 500);
        assertNull(carPager(home));
        assertEquals(PanelState.HIDDEN, home.slidingLayout.getPanelState());
        // The one-key button stays visible because the panel never opened.
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_rental_car).getVisibility());
    }

    @Test
    public void carMarkerOpensItsPanelWithPricesAndTheWalkToIt() throws Exception {
        MainActivity2 home = homeWithParks();
        BaiduMap map = map(home);
        tapMap(home, park("11"));
        // Car markers only appear after the park tap zooms the map in.
        TestServer.waitUntil(() -> markersAt(map, car("102")) == 1);

        // car 102, drawn over its neighbour 101
        tapMap(home, car("102"));
        TestServer.waitUntil(() -> carPager(home) != null);
        frames(home, 500);
        assertEquals(PanelState.COLLAPSED, home.slidingLayout.getPanelState());
        // A marker tap gives a pager of exactly one page, that car's.
        assertEquals(1, carPager(home).getViewPager().getAdapter().getCount());
        assertEquals("浙A·D0102", plateOnPage(home, 0));

        // an offer car: the offer prices, the list prices struck through beside them
        View panel = panel(home);
        assertEquals("¥0.25", text(panel, R.id.tv_price));
        assertEquals("¥0.20/分钟", text(panel, R.id.discountMinutePrice));
        assertEquals("¥0.25/分钟", text(panel, R.id.minutePrice));
        // Tests the strike-through bit in the paint flags, whatever other flags are set.
        assertTrue((((TextView) panel.findViewById(R.id.minutePrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("¥1.00/公里", text(panel, R.id.discountKmsPrice));
        assertEquals("¥1.20/公里", text(panel, R.id.kmsPrice));
        assertEquals("22:00-次日7:00", text(panel, R.id.nightStratTime_nightEndTime));
        assertEquals("¥39.00", text(panel, R.id.nightRentPrice));
        assertEquals("¥49.00", text(panel, R.id.nightMoney));
        assertEquals("¥119.00", text(panel, R.id.fullDayMoney));
        assertEquals("¥139.00", text(panel, R.id.dayRentPrice));
        assertEquals("新车特惠", text(panel, R.id.txt_open_event));
        assertEquals(state().park("11").address, text(panel, R.id.tv_car_location));
        // the walk from the tapped park, where the map stands
        assertWalk(panel, park("11"), car("102"));

        // closed: the map's buttons are back
        panel.findViewById(R.id.iv_slide_close).performClick();
        frames(home, 500);
        assertEquals(PanelState.HIDDEN, home.slidingLayout.getPanelState());
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_rental_car).getVisibility());
    }

    @Test
    public void parkFromTheSearchListLoadsItsCars() throws Exception {
        // Logged in: the logged-out pick is tested separately below and opens login instead.
        logIn("13800000001");
        MainActivity2 home = homeWithParks();

        home.findViewById(R.id.rl_adress).performClick();
        // Robolectric only records the started intent, so the test starts CityCarParkActivity
        // itself from it.
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(CityCarParkActivity.class.getName(), search.getComponent().getClassName());
        CityCarParkActivity parks = start(CityCarParkActivity.class, search).get();
        ListView list = (ListView) parks.findViewById(R.id.lv_city_car_park);
        TestServer.waitUntil(() -> list.getAdapter() != null);
        // the second nearest park, 武林广场网点 (park 12)
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The list screen finishes itself after the pick.
        assertTrue(parks.isFinishing());

        TestServer.waitUntil(() -> carPager(home) != null);
        frames(home, 500);
        assertEquals(PanelState.COLLAPSED, home.slidingLayout.getPanelState());
        // The map is centred on park 12.
        assertEquals(park("12").latitude, map(home).getMapStatus().target.latitude, 1e-9);
        // all the park's free cars, no other
        assertEquals(2, carPager(home).getViewPager().getAdapter().getCount());
        // Compared as sets, since the order of a park's cars on the pager is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("浙A·D0103", "浙A·D0104")),
                new HashSet<>(Arrays.asList(plateOnPage(home, 0), plateOnPage(home, 1))));
    }

    @Test
    public void placeSearchedOffersItsNearestParksAndOneWithFreeCarsLoadsThem() throws Exception {
        logIn("13800000001");
        MainActivity2 home = homeWithParks();
        home.findViewById(R.id.rl_adress).performClick();
        CityCarParkActivity search = start(CityCarParkActivity.class, shadowOf(home).getNextStartedActivity()).get();
        // Opens the place search, then types into it.
        search.findViewById(R.id.search_location).performClick();
        ((TextView) search.findViewById(R.id.search_park)).setText("黄龙");
        // Idling the main looper lets the typed text produce its result list before the first row
        // is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView places = (ListView) search.findViewById(R.id.lv_city_search);
        // The first place found for the typed text.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        assertTrue(search.isFinishing());

        // the three parks nearest to 黄龙体育中心, nearest first; 玉泉网点 has no free car
        View nearby = home.findViewById(R.id.ll_recomond_nearby_car);
        ListView parks = (ListView) home.findViewById(R.id.lv_city_car_park);
        // The nearby-parks list shows once the place's parks have loaded.
        TestServer.waitUntil(() -> nearby.getVisibility() == View.VISIBLE);
        // Three parks are offered; the order 14, 12, 11 is checked by address.
        assertEquals(3, parks.getAdapter().getCount());
        String[] nearestFirst = {"14", "12", "11"};
        for (int i = 0; i < 3; i++) {
            assertEquals(state().park(nearestFirst[i]).address,
                    text(parks.getAdapter().getView(i, null, parks), R.id.tv_park_address));
        }
        // The nearest park has no free car.
        assertEquals("可租车辆 0 辆", text(parks.getAdapter().getView(0, null, parks), R.id.tv_park_car_num));

        // Tapping a park without free cars keeps the list open and opens no pager.
        parks.performItemClick(parks.getAdapter().getView(0, null, parks), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, nearby.getVisibility());
        assertNull(carPager(home));

        // Tapping park 12, which has free cars, hides the list and loads its two cars.
        parks.performItemClick(parks.getAdapter().getView(1, null, parks), 1, 1);
        assertEquals(View.GONE, nearby.getVisibility());
        TestServer.waitUntil(() -> carPager(home) != null);
        assertEquals(new HashSet<>(Arrays.asList("浙A·D0103", "浙A·D0104")),
                new HashSet<>(Arrays.asList(plateOnPage(home, 0), plateOnPage(home, 1))));
    }

    @Test
    public void parkPickedLoggedOutAsksForLoginFirst() throws Exception {
        MainActivity2 home = homeWithParks();
        home.findViewById(R.id.rl_adress).performClick();
        CityCarParkActivity search = start(CityCarParkActivity.class, shadowOf(home).getNextStartedActivity()).get();
        ListView list = (ListView) search.findViewById(R.id.lv_city_car_park);
        // The search list fills asynchronously; the row is clicked only after its adapter exists.
        TestServer.waitUntil(() -> list.getAdapter() != null);

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // 200 ms of main-looper time lets a delayed start of the login screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The home, not the list screen, is the one that opens login.
        assertEquals(LoginActivity.class.getName(), opened(home));
        assertNull(carPager(home));
    }

    // ---------------------------------------------------------------- ads

    @Test
    public void adsDialogShowsTheHomeAdWithAnImageAndOpensItsLink() throws Exception {
        MainActivity2 home = openHome().get();
        // The dialog is found by its fragment tag, which must match the tag the app uses.
        TestServer.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("AdversimentDialog") != null);
        DialogFragment ads = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AdversimentDialog");
        assertTrue(ads.getDialog().isShowing());
        // of the two home ads only the one with an image
        RollPagerView pages = (RollPagerView) ads.getDialog().findViewById(R.id.rpv_adversiment);
        // Two home ads exist, but only the one with an image becomes a page.
        assertEquals(1, pages.getViewPager().getAdapter().getCount());

        pages.getViewPager().getChildAt(0).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The link is built from Config.URL, so it follows whatever server the tests point to.
        assertEquals(Config.URL + "/page/activity-weekend", web.getStringExtra("url"));
        // Idling lets the dialog's dismissal commit before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ads.isAdded());

        // the gift icon brings the ads back; the close button closes them
        home.findViewById(R.id.iv_activities).performClick();
        // Reopened from the gift icon as a new fragment under the same tag.
        TestServer.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("AdversimentDialog") != null);
        DialogFragment again = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AdversimentDialog");
        again.getDialog().findViewById(R.id.iv_adversiment_close).performClick();
        // Idling commits the close before isAdded is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isAdded());
    }

    @Test
    public void noAdsDialogBackFromATripAndNoGiftWithoutAdImages() throws Exception {
        // The extra key must match the app's spelling exactly, or the dialog would show.
        MainActivity2 home = openHome(homeIntent().putExtra("notShowAdverise", true)).get();
        // Waiting for start-up to draw the park marker gives the dialog the chance to appear
        // before its absence is asserted.
        TestServer.waitUntil(() -> markersAt(map(home), park("11")) == 1);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("AdversimentDialog"));

        synchronized (state()) {
            for (BackendState.Ad ad : state().ads) {
                // Every ad is left without an image before the gift icon is tapped.
                ad.imagesPath = "";
            }
        }
        home.findViewById(R.id.iv_activities).performClick();
        // With no image in any ad, the gift icon turns INVISIBLE and no dialog opens.
        TestServer.waitUntil(() -> home.findViewById(R.id.iv_activities).getVisibility() == View.INVISIBLE);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("AdversimentDialog"));
    }

    // ---------------------------------------------------------------- back key

    @Test
    public void doubleBackExits() throws Exception {
        MainActivity2 home = homeWithParks();

        pressBack(home);
        // The first press only warns with a toast.
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        pressBack(home);
        // A second press inside the window finishes the home.
        assertTrue(home.isFinishing());
    }

    @Test
    public void backClosesThePanelFirstAndASecondPressCountsForTwoSeconds() throws Exception {
        MainActivity2 home = homeWithParks();
        home.findViewById(R.id.tv_rental_car).performClick();
        TestServer.waitUntil(() -> carPager(home) != null);
        frames(home, 500);

        // With the panel open, the first press only closes it and shows no toast.
        pressBack(home);
        frames(home, 500);
        assertEquals(PanelState.HIDDEN, home.slidingLayout.getPanelState());
        assertEquals(0, ShadowToast.shownToastCount());

        pressBack(home);
        assertEquals("再按一次返回键退出", ShadowToast.getTextOfLatestToast());
        // Running 2.1 s of looper time lets the two-second window lapse, so the next press counts
        // as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        pressBack(home);
        // That press gave a second toast rather than exiting.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(home.isFinishing());
        pressBack(home);
        // This press falls inside the new window and exits.
        assertTrue(home.isFinishing());
    }

    // ---------------------------------------------------------------- open orders

    @Test
    public void openOrderSendsHomeToItsScreenOnResume() throws Exception {
        logIn("13800000001");
        ActivityController<MainActivity2> home = openHome();
        // The masked phone number as nickname shows that the member data has loaded, so the later
        // resume starts from a settled screen.
        TestServer.waitUntil(() -> "138****0001".equals(text(home.get(), R.id.tv_member_management_nickname)));
        assertFalse(home.get().isFinishing());

        // meanwhile a car was booked on the user's other phone
        BackendState.Order order = openOrder("1", "101", BackendState.ORDER_WAIT_PICKUP);
        // Pausing and resuming makes the home look for the open order again, which sends it to the
        // order's screen.
        home.pause().resume();
        // The home finishes itself after starting the order's screen.
        TestServer.waitUntil(() -> home.get().isFinishing());
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), next.getComponent().getClassName());
        // The order id is passed under "orderId".
        assertEquals(order.id, next.getStringExtra("orderId"));
    }

    @Test
    public void eachOpenOrderStatusHasItsScreen() throws Exception {
        logIn("13800000001");
        // Here the order exists before the home starts, so the first start already redirects.
        BackendState.Order order = openOrder("1", "101", BackendState.ORDER_IN_USE);
        MainActivity2 home = openHome().get();
        // Each status gets a fresh home, since the earlier one has finished.
        TestServer.waitUntil(home::isFinishing);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.id, next.getStringExtra("orderId"));

        // returned, return photos wanted (as the unlock screen saved from the return settings)
        synchronized (state()) {
            // The status is changed under the state lock.
            order.orderStatus = BackendState.ORDER_RETURNED;
        }
        // The stored return-photo flag decides between the photo screen and the next step for a
        // returned order.
        UserData.setIfreturnImg("1");
        MainActivity2 returned = openHome().get();
        TestServer.waitUntil(returned::isFinishing);
        next = shadowOf(returned).getNextStartedActivity();
        assertEquals(ReturnCarPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.id, next.getStringExtra("orderId"));

        // unpaid, no photos wanted
        synchronized (state()) {
            order.orderStatus = BackendState.ORDER_UNPAID;
        }
        // With the flag off, an unpaid order goes straight to payment.
        UserData.setIfreturnImg("0");
        MainActivity2 unpaid = openHome().get();
        TestServer.waitUntil(unpaid::isFinishing);
        next = shadowOf(unpaid).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.id, next.getStringExtra("orderId"));
    }
}
