package com.dalribex.template.order;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.bean.ControlOrderCarBean;
import com.dalribex.template.bean.CreateNewOrderTwoBean;
import com.dalribex.template.bean.GetVersionBean;
import com.dalribex.template.bean.GettakeReturnSettingBean;
import com.dalribex.template.bean.OrderPayMentBean;
import com.dalribex.template.bean.SmsLoginedBean;
import com.dalribex.template.model.ControlOrderCarModel;
import com.dalribex.template.model.CreateNewOrderTwoModel;
import com.dalribex.template.model.GetVersionModel;
import com.dalribex.template.model.GettakeReturnSettingModel;
import com.dalribex.template.model.OrderPayMentModel;
import com.dalribex.template.model.SendValidateCodeModel;
import com.dalribex.template.model.SmsLoginModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.dalribex.template.utils.UtilTools;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.BackendState;
import commonlibrary.ApiRequest.IRequestError;
import commonlibrary.model.AbstractModel;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the order tests share: a fresh backend stand-in, a customer logged in as the app does it, orders
 * submitted and driven through the stand-in's endpoints with the app's own models, the phone's location,
 * the camera's part, and reading dialogs and the car-control popup.
 */
abstract class OrderFlow {

    /** Car 101 stands in park 11, inside return area 31 (a 300 m circle around the park). */
    static final String CAR = "101";
    static final String PLATE = "浙A·D0101";
    static final double CAR_LAT = 30.2792;
    static final double CAR_LNG = 120.1637;
    /** A point about 1.5 km from every return area. */
    static final double OUTSIDE_LAT = 30.2700;
    static final double OUTSIDE_LNG = 120.1500;

    protected BackendServer server;
    private final Map<Integer, Object> answers = new HashMap<>();
    private int nextAction = 1;

    private final Listener listener = new Listener();

    private class Listener implements InterfaceLoadData, IRequestError {
        @Override
        public void loadNetData(Object data, int actionId) {
            answers.put(actionId, data);
        }

        @Override
        public void onErrorCallBack(AbstractModel.HttpError errorCode, String errorMsg, String url, int actionId) {
            answers.put(actionId, errorCode);
        }
    }

    private interface Request {
        void send(Listener listener, int actionId);
    }

    @Before
    public void startBackend() throws Exception {
        // FileProvider keeps the folders it found first; each test runs with folders of its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // a fresh start of the app remembers no earlier tap (the double-tap guard is kept in statics)
        Field lastTap = UtilTools.class.getDeclaredField("lastClickViewId");
        lastTap.setAccessible(true);
        lastTap.setInt(null, 0);
        // nor any trip state an earlier test's screens left in the application's statics
        MyApplication.latLng = null;
        MyApplication.orderID = "";
        MyApplication.isCharge = false;
        MyApplication.isMember = false;
        MyApplication.isBondPay = false;
        MyApplication.isBleUsing = "0";
        MyApplication.CurrentControlClick = 0;
        server = TestServer.start();
        // The user allowed these when the app asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    protected BackendState state() {
        return server.getState();
    }

    protected BackendState.Order order(String id) {
        synchronized (state()) {
            return state().order(id);
        }
    }

    private Object call(Request request) throws Exception {
        final int actionId = nextAction++;
        request.send(listener, actionId);
        TestServer.waitUntil(() -> answers.containsKey(actionId));
        return answers.get(actionId);
    }

    private static RequestMap signed(String path, String... keyValues) {
        RequestMap map = new RequestMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        map.put("token", MD5.getToken(path, map));
        return map;
    }

    /**
     * Logs in by SMS code and keeps what the login screen keeps (user, company flag, identity state) and the
     * version info it loads (hot line, cancel count).
     */
    protected void login(String phone) throws Exception {
        call((l, id) -> new SendValidateCodeModel(l, signed("/customer/sendValidateCode", "phone", phone,
                "type", "5", "isSend", "1"), id));
        String code;
        synchronized (state()) {
            code = state().smsCodes.get(phone).code;
        }
        SmsLoginedBean login = (SmsLoginedBean) call((l, id) -> new SmsLoginModel(l,
                signed("/customer/smsLogin", "username", phone, "smsValiCode", code), id));
        assertEquals(login.getMessage(), "10000", login.getCode());
        UserData.saveUserInfo(login);
        UserData.saveUserSex(login.getData().getGender());
        UserData.saveIsCompany(login.getData().getIsCompany());
        UserData.setTokenPerson(login.getData().getIdentityApprove());

        GetVersionBean version = (GetVersionBean) call((l, id) -> new GetVersionModel(l,
                signed("/version/channelClient", "clientType", "1"), id));
        UserData.saveHotLine(version.getData().getCustomerHotline());
        UserData.setCancelOrderCount(version.getData().getCancelOrderCount());
    }

    /** The backend's answer to an order for the car submitted as the car panel does. */
    protected CreateNewOrderTwoBean submitOrderAnswer(String carId) throws Exception {
        return (CreateNewOrderTwoBean) call((l, id) -> {
            RequestMap map = signed("/order/submitNewOrder", "customerId", UserData.getUserID(), "vehicleId", carId);
            map.put("isEnterprise", "0");
            map.put("compulsoryInsuranceIds", "");
            map.put("serviceInsuranceIds", "");
            new CreateNewOrderTwoModel(l, map, id);
        });
    }

    /** Submits an order for the car as the car panel does, keeping the car box's Bluetooth codes. */
    protected String submitOrder(String carId) throws Exception {
        CreateNewOrderTwoBean bean = submitOrderAnswer(carId);
        assertEquals(bean.getMessage(), "10000", bean.getCode());
        UserData.setBleName(bean.getData().getBluetoothCmd().getPlateNumber());
        UserData.setBleOpenDoorCode(bean.getData().getBluetoothCmd().getOpenDoor());
        UserData.setBleCloseDoorCode(bean.getData().getBluetoothCmd().getCloseDoor());
        return bean.getData().getOrderId();
    }

    /** Keeps the pickup and return photo settings as the unlock screen does when the car is opened. */
    protected void loadPhotoSettings() throws Exception {
        GettakeReturnSettingBean bean = (GettakeReturnSettingBean) call((l, id) ->
                new GettakeReturnSettingModel(l, new RequestMap(), id));
        UserData.setIfreturnImg(bean.getData().getIfreturnImg());
    }

    /** A car command as the order screens send it: 1 unlock, 3 give back, 4 whistle, 5 lock. */
    protected ControlOrderCarBean command(String orderId, int type, double lat, double lng) throws Exception {
        return (ControlOrderCarBean) call((l, id) -> {
            RequestMap map = signed("/operation/lock", "customerId", UserData.getUserID(), "orderId", orderId,
                    "type", String.valueOf(type));
            map.put("lat", String.valueOf(lat));
            map.put("lng", String.valueOf(lng));
            new ControlOrderCarModel(l, map, id);
        });
    }

    /** An order picked up at the car without pickup photos: the stand-in asks none. */
    protected String orderInUse(String phone) throws Exception {
        synchronized (state()) {
            state().settings.iftakeImg = "0";
        }
        login(phone);
        String orderId = submitOrder(CAR);
        assertEquals("10000", command(orderId, 1, CAR_LAT, CAR_LNG).getCode());
        return orderId;
    }

    /** The trip started so long ago that it is billed as that many started minutes (from the pickup time). */
    protected void tripStartedMinutesAgo(String orderId, int minutes) {
        synchronized (state()) {
            state().order(orderId).chargingStartDate = System.currentTimeMillis() - minutes * 60000L + 30000L;
        }
    }

    /** An order given back in its area after an hour's trip (no return photos asked): awaiting payment. */
    protected String orderToPay(String phone) throws Exception {
        String orderId = orderInUse(phone);
        synchronized (state()) {
            state().settings.ifreturnImg = "0";
        }
        tripStartedMinutesAgo(orderId, 60);
        assertEquals("10000", command(orderId, 3, CAR_LAT, CAR_LNG).getCode());
        assertEquals(BackendState.ORDER_UNPAID, order(orderId).orderStatus);
        return orderId;
    }

    /** Pays the order from the account balance as the pay screen does. */
    protected void payByBalance(String orderId) throws Exception {
        OrderPayMentBean bean = (OrderPayMentBean) call((l, id) -> new OrderPayMentModel(l,
                signed("/consumption/doPayment", "orderId", orderId, "paymentType", "0"), id));
        assertEquals(bean.getMessage(), "10000", bean.getCode());
    }

    /** The phone's location fix (bd09ll, as the location SDK is asked for). */
    protected static void standAt(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        TestServer.waitUntil(condition);
    }

    /**
     * Lets time pass on the main looper, 100 ms a step, until the condition holds; the request threads
     * answer meanwhile.
     */
    protected static void passUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            advance(100);
            Thread.sleep(10);
        }
    }

    /** Lets that much time pass on the main looper (timers, delayed posts, animations). */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The dialog shown last (CommonDialog, CommonOrderDialog). */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        return dialog;
    }

    protected static String dialogText(int id) {
        TextView view = (TextView) dialog().findViewById(id);
        assertNotNull("the dialog shown last has no such text", view);
        return view.getText().toString();
    }

    /** Taps a button of the dialog shown last. */
    protected static void tapDialog(int id) {
        View button = dialog().findViewById(id);
        assertNotNull("the dialog shown last has no such button", button);
        button.performClick();
    }

    /** The text of the car-control popup shown last ("正在开锁...", "开锁成功" ...), "" when it is closed. */
    protected static String popupText() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            return "";
        }
        return ((TextView) popup.getContentView().findViewById(R.id.tip)).getText().toString();
    }

    /**
     * Plays the camera: takes the capture request the screen started, writes a picture where the request
     * asks for it and hands the result back to the screen.
     */
    protected static void takePicture(Activity screen, int color) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no camera started", capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        OutputStream out = new FileOutputStream(providedFile(screen, output));
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
    }

    /** The file behind a content URI of the app's file provider (res/xml/file_paths.xml). */
    private static File providedFile(Context context, Uri uri) {
        assertEquals(context.getPackageName() + ".fileprovider", uri.getAuthority());
        String root = uri.getPathSegments().get(0);
        File dir = "external_cache".equals(root) ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(dir, uri.getPath().substring(root.length() + 2));
    }

    protected static final int RED = Color.rgb(200, 40, 40);
    protected static final int BLUE = Color.rgb(40, 40, 200);
}
