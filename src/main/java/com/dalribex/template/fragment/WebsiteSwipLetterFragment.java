/*
 * 站内信列表：WebsiteLetterActivity 把它放在 fl_content 中。
 * 列表按页从 /message/list 取；点一条展开全文，未读的同时发 /message/detail 标为已读；
 * 标题栏右侧“全部已读”调 setOnClickRight 发 /message/readAll。
 * 已读成功后在 EventBus 上发 "0"（一条）或 "1"（全部），首页和抽屉据此更新未读角标。
 */
package com.dalribex.template.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.bean.StatusBean;
import com.dalribex.template.bean.WebsiteLetterBean;
import com.dalribex.template.model.ReadAllWebsiteModel;
import com.dalribex.template.model.WebsiteLetterModel;
import com.dalribex.template.model.WebsiteReadModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.CommonUtil;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.adapter.CommonAdapter;
import com.zalleria.library.fragment.PageListFragment;
import com.zalleria.library.helper.ViewHolderHelper;
import com.zalleria.library.view.NoDataView;
import com.zalleria.library.view.pulltorefresh.PullToRefreshBase;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import commonlibrary.event.EventBus;
import commonlibrary.model.AbstractModel;
import commonlibrary.volley.RequestMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 站内信列表
 */
public class WebsiteSwipLetterFragment extends PageListFragment implements AdapterView.OnItemClickListener {

    /**
     * A page with fewer rows than this ends paging; for example, 7 rows on page 3 set hasMore to
     * false.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * /message/detail 的 type：1 = 标记已读
     */
    private static final String TYPE_READ = "1";

    private View view;
    private PullToRefreshListView refreshList;
    private NoDataView ndvLetterNodata;
    private LetterAdapter adapter;
    /**
     * Backing list of LetterAdapter: page 1 replaces its contents and later pages append.
     */
    private final List<WebsiteLetterBean.DataBean.ListBean> entry = new ArrayList<>();
    /**
     * 最后一页不足 PAGE_SIZE 条时置为 false，之后上拉不再请求
     */
    private boolean hasMore = true;
    /**
     * 正在标为已读的最早一条消息
     */
    private WebsiteLetterBean.DataBean.ListBean readingItem;
    /**
     * 在 readingItem 之后发出、按发出顺序等待结果的消息
     */
    private final List<WebsiteLetterBean.DataBean.ListBean> pendingReads = new ArrayList<>();

    @Override
    protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_website_letter, container, false);
        // refreshList is assigned only here, and initRefreshIdView returns it.
        bindView(view);
        return view;
    }

    @Override
    protected PullToRefreshBase initRefreshIdView() {
        // BOTH enables pull-down refresh and pull-up loading of the next page.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);
        return refreshList;
    }

    @Override
    public void bindView(View v) {
        refreshList = (PullToRefreshListView) v.findViewById(R.id.refresh_website_letter);
        ndvLetterNodata = (NoDataView) v.findViewById(R.id.ndv_website_letter_nodata);
        // Click positions include the refresh header, which onItemClick subtracts.
        refreshList.setOnItemClickListener(this);
    }

    @Override
    public void bindView() {

    }

    @Override
    public AbstractModel refrestListModel() {
        // Reloading page 1 resets hasMore, so paging can resume after the last page was reached.
        if (currentpage == 1) {
            hasMore = true;
        }
        RequestMap requestMap = new RequestMap();
        if (currentpage == 1) {
            requestMap.setShowNetDialog(getActivity());
        }
        requestMap.put("customerId", UserData.getStrUserID());
        // The token is computed before pageNumber and pageSize are put, so it covers only
        // customerId.
        requestMap.put("token", MD5.getToken("/message/list", requestMap));
        requestMap.put("pageNumber", currentpage + "");
        requestMap.put("pageSize", PAGE_SIZE + "");
        // The layout id is the action code that loadData matches for list pages.
        return new WebsiteLetterModel(this, requestMap, R.layout.fragment_website_letter);
    }

    @Override
    public int getTotalPage() {
        // While more pages may exist the total is unbounded; after a short page the current page
        // becomes the last, for example 3.
        return hasMore ? Integer.MAX_VALUE : currentpage;
    }

    /**
     * 标题栏“全部已读”
     */
    public void setOnClickRight() {
        RequestMap requestMap = new RequestMap();
        requestMap.setShowNetDialog(getActivity());
        requestMap.put("customerId", UserData.getStrUserID());
        requestMap.put("token", MD5.getToken("/message/readAll", requestMap));
        // The token covers customerId only; the reply comes back under
        // R.id.action_read_all_letter.
        new ReadAllWebsiteModel(this, requestMap, R.id.action_read_all_letter);
    }

    private void readLetter(WebsiteLetterBean.DataBean.ListBean item) {
        // Replies are credited in send order. Tapping A then B gives readingItem A and pending
        // [B]; the first reply marks A and promotes B.
        if (readingItem == null) {
            readingItem = item;
        } else {
            pendingReads.add(item);
        }
        RequestMap requestMap = new RequestMap();
        requestMap.put("messageId", item.getId());
        requestMap.put("type", TYPE_READ);
        // The token covers messageId and type, both put before it.
        requestMap.put("token", MD5.getToken("/message/detail", requestMap));
        new WebsiteReadModel(this, requestMap, R.id.action_read_letter);
    }

    @Override
    public void loadData(Object data, int tag) {
        if (tag == R.layout.fragment_website_letter) {
            WebsiteLetterBean bean = (WebsiteLetterBean) data;
            List<WebsiteLetterBean.DataBean.ListBean> page = null;
            // A failed or empty reply leaves page null, which becomes an empty page, so it also
            // sets hasMore to false.
            if (bean != null && "10000".equals(bean.getCode()) && bean.getData() != null) {
                page = bean.getData().getList();
            } else if (bean != null && isNotEmpty(bean.getMessage())) {
                toast(bean.getMessage());
            }
            if (page == null) {
                page = new ArrayList<>();
            }
            if (page.size() < PAGE_SIZE) {
                hasMore = false;
            }
            // Page 1 replaces the list, while an empty later page only shows a toast.
            if (currentpage == 1) {
                entry.clear();
            } else if (page.isEmpty()) {
                toast("没有更多消息");
            }
            entry.addAll(page);
            showList();
        } else if (tag == R.id.action_read_letter) {
            StatusBean bean = (StatusBean) data;
            WebsiteLetterBean.DataBean.ListBean item = readingItem;
            // The queue advances before the status is checked, so a failed reply still lets the
            // next reply match its own item.
            readingItem = pendingReads.isEmpty() ? null : pendingReads.remove(0);
            if (bean != null && "10000".equals(bean.getCode()) && item != null) {
                item.setIsRead("1");
                // The adapter exists here because a read starts only from a click on a shown row.
                adapter.notifyDataSetChanged();
                // 首页、抽屉的未读数减一
                EventBus.getDefault().post("0");
            }
        } else if (tag == R.id.action_read_all_letter) {
            StatusBean bean = (StatusBean) data;
            if (bean != null && "10000".equals(bean.getCode())) {
                // Only loaded entries are marked locally; pages not yet fetched come from the
                // server on their next load.
                for (WebsiteLetterBean.DataBean.ListBean item : entry) {
                    item.setIsRead("1");
                }
                // Read-all can run before any list was shown, when the adapter is still null.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                toast("消息已全部标为已读");
                // 首页、抽屉的未读角标清空
                EventBus.getDefault().post("1");
            } else if (bean != null && isNotEmpty(bean.getMessage())) {
                toast(bean.getMessage());
            }
        }
    }

    @Override
    public void onErrorCallBack(AbstractModel.HttpError errorType, String errorMsg, String url, int actionId) {
        super.onErrorCallBack(errorType, errorMsg, url, actionId);
        if (actionId == R.id.action_read_letter) {
            // A failed read also advances the queue; that item stays unread and can be tapped
            // again.
            readingItem = pendingReads.isEmpty() ? null : pendingReads.remove(0);
        }
    }

    private void showList() {
        if (entry.isEmpty()) {
            refreshList.setVisibility(View.GONE);
            ndvLetterNodata.setVisibility(View.VISIBLE);
            return;
        }
        ndvLetterNodata.setVisibility(View.GONE);
        refreshList.setVisibility(View.VISIBLE);
        // Created once on the first non-empty load, then only refreshed, because it shares the
        // entry list.
        if (adapter == null) {
            adapter = new LetterAdapter(getActivity(), entry, R.layout.item_website_letter);
            refreshList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表带一个刷新头部，下标要减去头部数
        int index = position - ((ListView) parent).getHeaderViewsCount();
        // Header and footer rows fall outside entry and are ignored.
        if (index < 0 || index >= entry.size()) {
            return;
        }
        WebsiteLetterBean.DataBean.ListBean item = entry.get(index);
        // Expanding happens for every tap; reading happens only for unread items.
        adapter.toggleExpanded(item.getId());
        if (!"1".equals(item.getIsRead())) {
            // Without network the item is expanded but stays unread.
            if (!isNetworkAvailable(getActivity())) {
                toast(getString(R.string.comm_net_unavailable));
            } else {
                readLetter(item);
            }
        }
    }

    /**
     * 消息条目：标题、时间、内容（点开显示全文），未读显示红点
     */
    private static class LetterAdapter extends CommonAdapter<WebsiteLetterBean.DataBean.ListBean> {
        /**
         * Keyed by message id rather than position, so expansion survives refreshes and new pages.
         */
        private final Set<String> expandedIds = new HashSet<>();

        LetterAdapter(Context context, List<WebsiteLetterBean.DataBean.ListBean> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        void toggleExpanded(String id) {
            // remove returns false when the id was absent, so the id is added; a second tap
            // collapses it.
            if (!expandedIds.remove(id)) {
                expandedIds.add(id);
            }
            notifyDataSetChanged();
        }

        @Override
        public void convert(ViewHolderHelper helper, WebsiteLetterBean.DataBean.ListBean item) {
            TextView tvTitle = (TextView) helper.getView(R.id.tv_letter_title);
            TextView tvDate = (TextView) helper.getView(R.id.tv_letter_date);
            TextView tvContent = (TextView) helper.getView(R.id.tv_letter_content);
            View unreadDot = helper.getView(R.id.iv_letter_unread);
            tvTitle.setText(item.getTitle());
            tvDate.setText(CommonUtil.timeToMonthDayDateStamp(item.getCreateDate()));
            tvContent.setText(item.getContent());
            // Collapsed rows show two lines of content.
            tvContent.setMaxLines(expandedIds.contains(item.getId()) ? Integer.MAX_VALUE : 2);
            unreadDot.setVisibility("1".equals(item.getIsRead()) ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
