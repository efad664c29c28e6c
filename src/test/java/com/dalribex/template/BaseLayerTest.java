/*
 * Checks the shared request layer end to end in the Robolectric app. A model is given a parameter
 * map, sends it to a local backend and hands the parsed answer or the error back to a listener.
 * Answers and errors land in two maps keyed by actionId, and each test waits on those maps with
 * TestServer.waitUntil. Every test gets its own backend plus a SetUrlActivity that serves as the
 * loading dialog's page, and both are torn down afterwards. The tests also cover the logged-out
 * start state, the shared-preference helper and switching the server address on the settings
 * screen.
 */
package com.dalribex.template;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalribex.template.bean.SmsLoginedBean;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.model.MemberManagermentModel;
import com.dalribex.template.model.SendValidateCodeModel;
import com.dalribex.template.model.SmsLoginModel;
import com.dalribex.template.ui.activity.SetUrlActivity;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import commonlibrary.ApiRequest.IRequestError;
import commonlibrary.model.AbstractModel;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.volley.RequestMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    private BackendServer server;
    private ActivityController<SetUrlActivity> screen;
    /**
     * Keyed by the actionId passed to each model, so several requests in one test can be told
     * apart.
     */
    private final Map<Integer, Object> answers = new HashMap<>();
    private final Map<Integer, AbstractModel.HttpError> errors = new HashMap<>();

    /** Receives answers as a screen does. */
    private class Listener implements InterfaceLoadData, IRequestError {
        @Override
        public void loadNetData(Object data, int actionId) {
            answers.put(actionId, data);
        }

        @Override
        public void onErrorCallBack(AbstractModel.HttpError errorCode, String errorMsg, String url, int actionId) {
            errors.put(actionId, errorCode);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        screen = Robolectric.buildActivity(SetUrlActivity.class).setup();
    }

    @After
    public void tearDown() {
        screen.destroy();
        server.stop();
    }

    /**
     * keyValues must alternate key and value; an odd count throws when the last key has no value
     * to read. The token is computed over the parameters put so far and added last, so it is not
     * part of its own input and ends up last in the ordered map.
     */
    private RequestMap map(String path, String... keyValues) {
        RequestMap map = new RequestMap();
        map.setShowNetDialog(screen.get());
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        map.put("token", MD5.getToken(path, map));
        return map;
    }

    @Test
    public void applicationStartsWithUserLoggedOut() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // A fresh application reports user id -1, which the test treats as logged out.
        assertEquals("-1", UserData.getUserID());
        // The value is written through the library helper and read back from the share_data
        // preferences file, which shows where that helper stores ints.
        com.zalleria.library.tools.sharedata.ShareData.setShareIntData("spi_first_open", 270);
        assertEquals(270, RuntimeEnvironment.getApplication()
                .getSharedPreferences("share_data", Context.MODE_PRIVATE).getInt("spi_first_open", 0));
    }

    @Test
    public void smsLoginGoesThroughTheWholeRequestPath() throws Exception {
        Listener listener = new Listener();
        new SendValidateCodeModel(listener, map("/customer/sendValidateCode", "phone", "13912345678", "type", "5", "isSend", "1"), 1);
        TestServer.waitUntil(() -> answers.containsKey(1));
        assertEquals("10000", ((StatusBean) answers.get(1)).getCode());
        // The code is read straight from the backend's state, so no SMS is needed.
        String code = server.getState().smsCodes.get("13912345678").code;

        // Appending a digit makes the code wrong, and the answer is 10001. The exact code below
        // answers 10000 together with the customer's data.
        new SmsLoginModel(listener, map("/customer/smsLogin", "username", "13912345678", "smsValiCode", code + "9"), 2);
        TestServer.waitUntil(() -> answers.containsKey(2));
        assertEquals("10001", ((SmsLoginedBean) answers.get(2)).getCode());

        new SmsLoginModel(listener, map("/customer/smsLogin", "username", "13912345678", "smsValiCode", code), 3);
        TestServer.waitUntil(() -> answers.containsKey(3));
        SmsLoginedBean bean = (SmsLoginedBean) answers.get(3);
        assertEquals("10000", bean.getCode());
        assertEquals("13912345678", bean.getData().getMobile());
        assertEquals("0", bean.getData().getIdentityApprove());
    }

    @Test
    public void unknownCustomerLogsTheUserOut() throws Exception {
        // Stores a user id that the backend does not know.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_data", Context.MODE_PRIVATE)
                .edit().putString("user_id", "424242").commit();
        Listener listener = new Listener();
        new MemberManagermentModel(listener, map("/customer/findUser", "id", "424242"), 4);
        // The test waits for the user id to fall back to -1, then checks that no answer reached
        // the listener.
        TestServer.waitUntil(() -> "-1".equals(UserData.getUserID()));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void serverDownReachesTheErrorListener() throws Exception {
        // Stopping the server before sending makes the request fail at the network level, and the
        // failure is reported as NetworkError under action 5.
        server.stop();
        Listener listener = new Listener();
        new SmsLoginModel(listener, map("/customer/smsLogin", "username", "13912345678", "smsValiCode", "1234"), 5);
        TestServer.waitUntil(() -> errors.containsKey(5));
        assertEquals(AbstractModel.HttpError.NetworkError, errors.get(5));
    }

    @Test
    public void setUrlScreenSwitchesTheServerAddress() {
        SetUrlActivity activity = screen.get();
        TextView label = (TextView) activity.findViewById(R.id.txt_current_host);
        ((Button) activity.findViewById(R.id.btn_url_set_test)).performClick();
        // The test button switches Config.URL to the preset address, and the label shows the new
        // value.
        assertEquals("http://app.example/service", Config.URL);
        assertEquals("当前环境:http://app.example/service", label.getText().toString());

        ((Button) activity.findViewById(R.id.btn_url_set_other)).performClick();
        // With the input still empty, the other button leaves the address unchanged.
        assertEquals("http://app.example/service", Config.URL);

        ((EditText) activity.findViewById(R.id.edt_url_test_other)).setText(" http://127.0.0.1:9 ");
        ((Button) activity.findViewById(R.id.btn_url_set_other)).performClick();
        // Spaces around the typed address are dropped before it becomes Config.URL and is shown in
        // the label.
        assertEquals("http://127.0.0.1:9", Config.URL);
        assertEquals("当前环境:http://127.0.0.1:9", label.getText().toString());
    }
}
