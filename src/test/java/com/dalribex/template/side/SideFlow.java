/*
 * Base of the side-menu tests: each test gets a freshly started backend, start builds an activity
 * through Robolectric and records its controller, and closeScreens destroys those newest first
 * before stopping the server. The static helpers work on the inner ListView and skip its header
 * views, so tests count, render and click rows by data index.
 */
package com.dalribex.template.side;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.TestServer;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;

/**
 * Shared setup of the side-menu tests: a fresh backend stand-in, the screens a test opened (closed after it) and the
 * pull-to-refresh lists those screens show.
 */
abstract class SideFlow {

    BackendServer server;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        server.stop();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    static int rows(PullToRefreshListView list) {
        ListView listView = list.getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        // A null adapter before the first load counts as zero rows, so polling works. Otherwise
        // header and footer views are subtracted: 4 adapter items with one header and one footer
        // give 2 rows.
        return adapter == null ? 0 : adapter.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    static View row(PullToRefreshListView list, int index) {
        ListView listView = list.getRefreshableView();
        // A null convertView makes the adapter build a new row on each call, so a second read
        // shows current data.
        return listView.getAdapter().getView(index + listView.getHeaderViewsCount(), null, listView);
    }

    static void clickRow(PullToRefreshListView list, int index) {
        ListView listView = list.getRefreshableView();
        int position = index + listView.getHeaderViewsCount();
        // performItemClick returns true only if an item-click listener is set, so the assertion
        // fails on a list that ignores clicks.
        assertTrue(listView.performItemClick(row(list, index), position, listView.getAdapter().getItemId(position)));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
