/*
 * Tests the settings screen against a new backend for each test, after logging in the customer
 * 13800000001 and opening the screen. The version check compares against the version stored in the
 * server state, so tests raise that version or mark it forced to get the update offer, the
 * download dialog and the install intent. Dialogs are found with shown, which searches the dialogs
 * Robolectric has recorded, newest first, for one of the wanted class that is still showing.
 * Logout, exit, about and agreement items are checked by their effect on UserData and by the
 * activities they start.
 */
package com.dalribex.template;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalribex.template.ui.activity.MainActivity2;
import com.dalribex.template.ui.activity.SettingActivity;
import com.dalribex.template.ui.activity.WebActivity;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.widget.DownLoadDialog;
import com.zalleria.library.dialog.CommonDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings screen: version check and update download, logout and exit, about and agreement pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private BackendServer server;
    /**
     * Opened in setUp only after the login, so every test starts logged in.
     */
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.forgetFileProviderRoots();
        TestServer.logIn(server, "13800000001");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Goes from the newest recorded dialog back to the oldest, so a dialog opened later wins over
     * an earlier one of the same class.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            // Dismissed dialogs stay in the recorded list, so isShowing filters them out.
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        // No matching dialog showing gives null.
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void versionCheckReportsTheLatestVersion() throws Exception {
        settings.findViewById(R.id.rl_check_new_version).performClick();
        TestServer.waitUntil(() -> shown(CommonDialog.class) != null);
        CommonDialog dialog = shown(CommonDialog.class);
        assertEquals("当前已是最新版本", text(dialog, R.id.tv_common_dialog_content));
        // With no update, only the left button is shown and it closes the dialog.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_common_dialog_right).getVisibility());
        dialog.findViewById(R.id.tv_common_dialog_left).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void versionCheckOffersTheUpdateAndDownloadsIt() throws Exception {
        synchronized (server.getState()) {
            // Raising the server's version code makes the app's check find a newer release.
            server.getState().version.versionCode = "271";
            server.getState().version.versionName = "2.7.1";
        }
        settings.findViewById(R.id.rl_check_new_version).performClick();
        TestServer.waitUntil(() -> shown(CommonDialog.class) != null);
        CommonDialog offer = shown(CommonDialog.class);
        assertEquals("升级提示", text(offer, R.id.tv_common_dialog_title));
        assertTrue(text(offer, R.id.tv_common_dialog_content).startsWith("版本号：2.7.1\n更新内容：\n1. 优化地图找车"));
        // Without the forced flag the right button reads cancel.
        assertEquals("取消", text(offer, R.id.tv_common_dialog_right));

        // The left button of the offer starts the download and shows the download dialog.
        offer.findViewById(R.id.tv_common_dialog_left).performClick();
        DownLoadDialog download = shown(DownLoadDialog.class);
        assertNotNull(download);
        // The download runs on another thread, so the progress text is awaited.
        TestServer.waitUntil(() -> "下载完成".equals(text(download, R.id.tv_download_progress)));
        assertEquals("安装", text(download, R.id.btn_download_right));

        // The finished download starts an install intent that views the file as an Android
        // package.
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is named from the version code: code 271 gives update_271.apk in the
        // external cache folder.
        File apk = new File(settings.getExternalCacheDir(), "update_271.apk");
        byte[] start = new byte[2];
        try (FileInputStream in = new FileInputStream(apk)) {
            assertEquals(2, in.read(start));
        }
        // An APK is a ZIP archive, and ZIP files begin with the bytes "PK".
        assertEquals("PK", new String(start, "ISO-8859-1"));
    }

    @Test
    public void forcedUpdateRefusedLeavesTheSettings() throws Exception {
        synchronized (server.getState()) {
            server.getState().version.versionCode = "271";
            // With the forced flag "1", the right button reads exit instead of cancel.
            server.getState().version.isForced = "1";
        }
        settings.findViewById(R.id.rl_check_new_version).performClick();
        TestServer.waitUntil(() -> shown(CommonDialog.class) != null);
        CommonDialog offer = shown(CommonDialog.class);
        assertEquals("退出", text(offer, R.id.tv_common_dialog_right));
        offer.findViewById(R.id.tv_common_dialog_right).performClick();
        // Refusing a forced update closes the settings screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void logoutAsksThenKeepsTheHotLineAndGoesHome() throws Exception {
        settings.findViewById(R.id.tv_cancel).performClick();
        CommonDialog confirm = shown(CommonDialog.class);
        assertEquals("确定退出吗？", text(confirm, R.id.tv_common_dialog_content));
        // The left button cancels the logout and the user stays logged in.
        confirm.findViewById(R.id.tv_common_dialog_left).performClick();
        assertEquals("1", UserData.getUserID());

        settings.findViewById(R.id.tv_cancel).performClick();
        // The right button confirms the logout.
        shown(CommonDialog.class).findViewById(R.id.tv_common_dialog_right).performClick();
        assertEquals("-1", UserData.getUserID());
        assertEquals("", UserData.getUserName());
        // Logout clears the user's data but keeps the hot line.
        assertEquals("400-000-0000", UserData.getHotLine());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void exitClearsTheUserAndClosesSettings() {
        settings.findViewById(R.id.rl_exit).performClick();
        // Exit clears the user at once, with no confirmation dialog.
        assertEquals("-1", UserData.getUserID());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutAndAgreementOpenTheServerPages() {
        settings.findViewById(R.id.rl_about_us).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        // Both pages are the server's base URL plus a fixed path.
        assertEquals(server.getUrl() + "/page/aboutUs", about.getStringExtra("url"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, about).setup().get();
        // Building the page screen from the intent shows that WebActivity loads the address from
        // the "url" extra.
        assertEquals(server.getUrl() + "/page/aboutUs",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        settings.findViewById(R.id.rl_user_xieyi).performClick();
        Intent agreement = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(server.getUrl() + "/page/customerProtocol", agreement.getStringExtra("url"));
    }
}
