/*
 * Robolectric tests drive CityCarParkActivity against a TestServer backend and check what the
 * screen lists, toasts and posts on the EventBus. Each test opens the screen with the fixed map
 * centre packed in a Bundle, then works either its park list or its search field. setUp saves 杭州市
 * as the user's city and registers a Picks receiver before any screen opens, so a park or place
 * posted during a test lands in that receiver's list. tearDown unregisters the receiver and stops
 * the server, so no receiver or server state carries into the next test. The expected park order
 * and counts come from the server's seed parks and cars.
 */
package com.dalribex.template.trip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.bean.OpenParkBean;
import com.dalribex.template.bean.ShareCityBean;
import com.dalribex.template.ui.activity.CityCarParkActivity;
import com.dalribex.template.userdata.UserData;
import com.zalleria.library.view.widget.SearcheViewEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.BackendState;
import commonlibrary.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Address search and nearby parks (CityCarParkActivity, opened from the home map with the map centre).
 */
@RunWith(RobolectricTestRunner.class)
public class CityCarParkTest {

    /** The home map's centre: Wulin Square, Hangzhou. */
    private static final double LAT = 30.2770;
    private static final double LNG = 120.1700;

    /**
     * Started fresh in setUp for each test. Tests read its state to get the expected addresses, or
     * change it (cars set offline) before the screen opens.
     */
    private BackendServer server;
    /**
     * One receiver per test instance. Its events list is what the assertions read, and it stays
     * empty unless the screen posts a pick.
     */
    private final Picks picks = new Picks();

    /** Receives what the screen posts on the bus, as the home screen does. */
    public static class Picks {
        /**
         * Objects are kept in posting order, so index 0 is the first pick. Tests assert size 1 to
         * show that one tap gives exactly one post.
         */
        public final List<Object> events = new ArrayList<>();

        /**
         * Separate overloads for a park and a place let a test cast index 0 to whichever of the
         * two types its pick should have.
         */
        public void onEvent(OpenParkBean.DataBean park) {
            events.add(park);
        }

        public void onEvent(PoiInfo place) {
            events.add(place);
        }
    }

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps state changes, such as cars taken offline, within that test.
        server = TestServer.start();
        ShareCityBean city = new ShareCityBean();
        city.setCityId("1");
        city.setCityName("杭州市");
        // The city is set in both saved user data and MyApplication.currentCity. The search tests
        // below expect Hangzhou places only.
        UserData.saveCity(city);
        MyApplication.currentCity = "杭州市";
        // Registered before any screen opens, so no pick posted while the screen is set up is
        // missed.
        EventBus.getDefault().register(picks);
    }

    @After
    public void tearDown() {
        // Unregistered first, so the shared default bus keeps no receiver from a finished test.
        EventBus.getDefault().unregister(picks);
        server.stop();
    }

    /**
     * Builds the Intent as the home map does: a Bundle under the key "bundle" holding dLat and
     * dLon. setup() takes the activity through its start-up to a resumed, visible screen before it
     * is returned.
     */
    private CityCarParkActivity open() {
        Bundle bundle = new Bundle();
        bundle.putDouble("dLat", LAT);
        bundle.putDouble("dLon", LNG);
        Intent intent = new Intent().putExtra("bundle", bundle);
        return Robolectric.buildActivity(CityCarParkActivity.class, intent).setup().get();
    }

    /**
     * Asks the adapter for a new row view instead of reading the ListView's children, so it works
     * whether or not the list has laid out. Position counts from 0 in adapter order.
     */
    private static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives position as both the position and the id, and passes a new row view, so the screen's
     * item listener sees it as a tap on that row.
     */
    private static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void nearbyParksAreListedNearestFirstAndThePickIsPosted() throws Exception {
        CityCarParkActivity screen = open();
        ListView parks = (ListView) screen.findViewById(R.id.lv_city_car_park);
        // Counts are read only after an adapter is present.
        TestServer.waitUntil(() -> parks.getAdapter() != null);

        // 玉泉网点 has no free car (its only car is offline) and is left out
        assertEquals(4, parks.getAdapter().getCount());
        // Expected order by distance from LAT/LNG, as server park ids. Each row is compared with
        // the address the server holds for that id, so editing a seed address does not break this
        // test.
        String[] nearestFirst = {"11", "12", "15", "13"};
        for (int i = 0; i < nearestFirst.length; i++) {
            assertEquals(server.getState().park(nearestFirst[i]).address, rowText(parks, i, R.id.tv_park_address));
        }
        // Row 0 is park 11, so this is its free-car count.
        assertEquals("可租车辆 2 辆", rowText(parks, 0, R.id.tv_park_car_num));

        // Row 1 is park 12. Tapping it posts that park's bean and finishes the screen.
        tapRow(parks, 1);
        assertEquals(1, picks.events.size());
        OpenParkBean.DataBean picked = (OpenParkBean.DataBean) picks.events.get(0);
        assertEquals("12", picked.getId());
        assertEquals("2", picked.getVehicleNum());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void addressSearchListsPlacesOfTheCityAndThePickIsPosted() throws Exception {
        CityCarParkActivity screen = open();
        // Clicking search_location is what shows the ll_search_park panel, as the next assertion
        // checks.
        screen.findViewById(R.id.search_location).performClick();
        SearcheViewEditText field = (SearcheViewEditText) screen.findViewById(R.id.search_park);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_search_park).getVisibility());

        field.setText("广场");
        // Runs the main looper's queued work, so the text change has reached the search and its
        // list before the checks.
        ShadowLooper.idleMainLooper();
        ListView places = (ListView) screen.findViewById(R.id.lv_city_search);
        assertEquals(View.VISIBLE, places.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lv_city_car_park).getVisibility());
        // names or addresses with the word, in Hangzhou only (Shanghai's 人民广场 is not offered)
        assertEquals(4, places.getAdapter().getCount());
        assertEquals("武林广场", rowText(places, 0, R.id.tv_search_name));
        assertEquals("杭州大厦", rowText(places, 1, R.id.tv_search_name));
        assertEquals("杭州市拱墅区武林广场21号", rowText(places, 1, R.id.tv_search_address));

        tapRow(places, 1);
        assertEquals(1, picks.events.size());
        PoiInfo picked = (PoiInfo) picks.events.get(0);
        assertEquals("杭州大厦", picked.name);
        // A 1e-9 tolerance because latitude is a double.
        assertEquals(30.2790, picked.location.latitude, 1e-9);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void searchKeyRefusesAnEmptyFieldAndAPlaceThatIsNotThere() throws Exception {
        CityCarParkActivity screen = open();
        screen.findViewById(R.id.search_location).performClick();
        SearcheViewEditText field = (SearcheViewEditText) screen.findViewById(R.id.search_park);

        // The search key with nothing typed gives a toast and shows search_blank, not a pick.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_blank).getVisibility());

        // 外滩 matches no place, so the search key only toasts and the screen stays open.
        field.setText("外滩");
        ShadowLooper.idleMainLooper();
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("暂无结果！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // the search key takes the first place offered
        field.setText("西湖");
        ShadowLooper.idleMainLooper();
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("西湖文化广场", ((PoiInfo) picks.events.get(0)).name);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noFreeCarNearbyShowsTheEmptyNoteAndCancelLeavesTheSearch() throws Exception {
        // All cars are set offline under the state's lock before the screen opens, so the first
        // park reply already has no free car.
        synchronized (server.getState()) {
            for (BackendState.Car car : server.getState().cars) {
                car.state = BackendState.CAR_OFFLINE;
            }
        }
        CityCarParkActivity screen = open();
        TextView empty = (TextView) screen.findViewById(R.id.tv_nodata);
        ListView parks = (ListView) screen.findViewById(R.id.lv_city_car_park);
        // The empty note is what the test waits on, and then the park list must be gone.
        TestServer.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, parks.getVisibility());

        screen.findViewById(R.id.search_location).performClick();
        ((TextView) screen.findViewById(R.id.search_park)).setText("武林");
        ShadowLooper.idleMainLooper();
        // search_cancle empties the field, hides the place list and shows search_location again,
        // and posts nothing.
        screen.findViewById(R.id.search_cancle).performClick();
        assertEquals("", ((TextView) screen.findViewById(R.id.search_park)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.lv_city_search).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_location).getVisibility());
        assertTrue(picks.events.isEmpty());
    }
}
