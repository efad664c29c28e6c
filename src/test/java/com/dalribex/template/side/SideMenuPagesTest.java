/*
 * Checks the message list, the user guide and the invite page against the backend. Each test
 * starts its screen with SideFlow.start and waits for the server's answer before asserting on
 * views, toasts or server.getState(). The message tests look up messages 802 and 803 by id
 * afterwards to see which ones the app had marked read.
 */
package com.dalribex.template.side;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.TestServer;
import com.dalribex.template.ui.activity.CustomerGuideActivity;
import com.dalribex.template.ui.activity.InviteFriendsActivity;
import com.dalribex.template.ui.activity.WebActivity;
import com.dalribex.template.ui.activity.WebsiteLetterActivity;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Side-menu pages: in-app messages, the user guide and inviting friends.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuPagesTest extends SideFlow {

    /**
     * Row 0 is unread with its marker visible; row 1 is read, and its marker is INVISIBLE rather
     * than GONE.
     */
    @Test
    public void messagesAreListedAndAllMarkedRead() throws Exception {
        TestServer.logIn(server, "13800000001");
        WebsiteLetterActivity activity = start(WebsiteLetterActivity.class, null);
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.refresh_website_letter);
        TestServer.waitUntil(() -> rows(list) == 2);
        assertEquals("周末用车优惠", text(row(list, 0), R.id.tv_letter_title));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_letter_unread).getVisibility());
        assertEquals("认证通过", text(row(list, 1), R.id.tv_letter_title));
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_letter_unread).getVisibility());

        TextView allRead = (TextView) activity.findViewById(R.id.tv_title_right);
        assertEquals("全部已读", allRead.getText().toString());
        // Marking all read is a server call confirmed by a toast; the row is rebuilt with row, so
        // the check sees the adapter's updated data.
        allRead.performClick();
        TestServer.waitUntil(() -> "消息已全部标为已读".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.iv_letter_unread).getVisibility());
        assertEquals("1", message("802").isRead);
        // Message 803 keeps "0" after the bulk action, as it does after the single tap in the next
        // test.
        assertEquals("0", message("803").isRead);
    }

    @Test
    public void tappingAnUnreadMessageOpensItAndMarksOnlyItRead() throws Exception {
        TestServer.logIn(server, "13800000001");
        WebsiteLetterActivity activity = start(WebsiteLetterActivity.class, null);
        PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.refresh_website_letter);
        TestServer.waitUntil(() -> rows(list) == 2);
        // Unread content starts clipped to two lines; a tap expands it to unlimited lines and
        // marks it read on the server, which is waited for through the marker.
        assertEquals(2, ((TextView) row(list, 0).findViewById(R.id.tv_letter_content)).getMaxLines());

        clickRow(list, 0);
        TestServer.waitUntil(() -> row(list, 0).findViewById(R.id.iv_letter_unread).getVisibility() == View.INVISIBLE);
        assertEquals(Integer.MAX_VALUE, ((TextView) row(list, 0).findViewById(R.id.tv_letter_content)).getMaxLines());
        assertEquals("1", message("802").isRead);
        assertEquals("0", message("803").isRead);
    }

    @Test
    public void guideIsListedAndAnItemOpensItsWebPage() throws Exception {
        // No login is made here. The list is a plain ListView, so adapter position 1 is the second
        // of three entries.
        CustomerGuideActivity activity = start(CustomerGuideActivity.class, null);
        ListView list = (ListView) activity.findViewById(R.id.lv_user_guide);
        TestServer.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View item = list.getAdapter().getView(1, null, list);
        assertEquals("如何还车", text(item, R.id.tv_guide_title));

        // The item opens WebActivity with a URL built on the server's base URL; the page started
        // from that intent must show the item's title and load that URL.
        list.performItemClick(item, 1, list.getAdapter().getItemId(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.getUrl() + "/page/guide-return", next.getStringExtra("url"));
        WebActivity page = start(WebActivity.class, next);
        assertEquals("如何还车", text(page.findViewById(android.R.id.content), R.id.tv_title_top));
        assertEquals(server.getUrl() + "/page/guide-return",
                shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void inviteCodeAndTextsAreShownAndSharingNeedsWeChat() throws Exception {
        TestServer.logIn(server, "13800000001");
        InviteFriendsActivity activity = start(InviteFriendsActivity.class, null);
        View screen = activity.findViewById(android.R.id.content);
        TestServer.waitUntil(() -> "ZW8001".equals(text(screen, R.id.tvCode)));
        assertEquals("好友使用您的邀请码注册并完成首次用车，您可获得10元用车券", text(screen, R.id.invite_code_msg1));
        assertEquals("好友注册成功即可获得10元用车券", text(screen, R.id.invite_code_msg2));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.invite_code_msg1).getVisibility());

        // Robolectric's package manager has no WeChat client, so both share buttons give the same
        // toast. Resetting the toasts in between stops the second check from passing on the first
        // toast.
        activity.findViewById(R.id.tvWeixin).performClick();
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.findViewById(R.id.tvPengyouquan).performClick();
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertNull(activity.mThumbData);
    }

    // ---------------------------------------------------------------- helpers

    private BackendState.Message message(String id) {
        // An unknown id fails the test with an error naming it instead of returning null.
        for (BackendState.Message message : server.getState().messages) {
            if (message.id.equals(id)) {
                return message;
            }
        }
        throw new AssertionError("no message " + id);
    }
}
