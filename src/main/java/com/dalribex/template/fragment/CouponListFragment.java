/*
 * Shows the user's coupons in a list and lets them redeem a coupon code typed into an input box.
 * refrestListModel builds the first-page list request. Replies to the list request, the exchange
 * request and the follow-up exchange request all come back through loadData, which tells them
 * apart by tag: the list layout id, the exchange button id and the error panel id. The list pages
 * share the entry list. MyApplication.StrCoupon carries the typed code from the exchange request
 * to the follow-up request after the input box has been cleared.
 */
package com.dalribex.template.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.adapter.CouponListAdapter;
import com.dalribex.template.bean.CouponListBean;
import com.dalribex.template.bean.CouponStatusBean;
import com.dalribex.template.model.CouponCountListModel;
import com.dalribex.template.model.ExchangeCouponModel;
import com.dalribex.template.model.ExchangeWithoutCouponModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zalleria.library.dialog.CommonDialog;
import com.zalleria.library.fragment.BaseFragment;
import com.zalleria.library.fragment.PageListFragment;
import com.zalleria.library.view.ClearableEditText;
import com.zalleria.library.view.pulltorefresh.PullToRefreshBase;
import com.zalleria.library.view.pulltorefresh.PullToRefreshListView;

import commonlibrary.model.AbstractModel;
import commonlibrary.utils.ComponentUtil;
import commonlibrary.volley.RequestMap;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券列表界面
 * 
 */
public class CouponListFragment extends PageListFragment implements AdapterView.OnItemClickListener{

	private LinearLayout ll_coupon_exit;

	private LinearLayout ll_coupon_duihuan;
	private LinearLayout ll_coupon_error;

	private ListView mListView;
	private View view;
	TextView tv_coupon_exchange;
	private TextView duihuan_click;
	private TextView tv_coupon_no_more;
	PullToRefreshListView refreshList; // 滚动listview的加载更多
	ClearableEditText etCouponInputcode;
	LinearLayout ndv_coupon_nodata;
	private CouponListBean couponListBean;
	private CouponListBean.DataEntity dataEntry;
	/**
	 * Holds every page loaded so far and is handed to each new adapter. Page 1 replaces its
	 * contents and later pages append to it.
	 */
	private List<CouponListBean.DataEntity.ListEntity> entry= new ArrayList<CouponListBean.DataEntity.ListEntity>();
	/**
	 * Starts at 0 and becomes 1 after the first exchange reply whose code matches. From then on
	 * initAdapter no longer re-shows duihuan_click.
	 */
	private int isShowduihuan_click;
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Trimming means whitespace-only input also disables the exchange button and greys its
			// background.
			if (s.toString().trim().equals("")){
				tv_coupon_exchange.setEnabled(false);
				tv_coupon_exchange.setBackgroundResource(R.drawable.shape_duihuan_gray);
			}else {
				tv_coupon_exchange.setEnabled(true);
				tv_coupon_exchange.setBackgroundResource(R.drawable.shape_duihuan_blue);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Taken from each list reply but only written to the log.
	 */
	private String pageNumber;
	private Activity mActivity;
	private static final int CERROR = 1;
	private TextView txt_coupon_error;
	private Handler handler = new Handler();


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept so initAdapter can still build an adapter when getActivity() returns null.
		mActivity =activity;
	}

	@Override
	protected PullToRefreshBase initRefreshIdView() {

		// Pauses image loading while the list scrolls and while it flings, then resumes it when
		// scrolling stops.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		// Dereferences refreshList, so bindView must already have run.
		refreshList.setOnScrollListener(listener);
		// DISABLED turns off both the pull-to-refresh and the pull-to-load gestures on this list.
		refreshList.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView = refreshList.getRefreshableView();
		mListView.setOnItemClickListener(this);//item点击
		return refreshList;
	}

	/**
	 * 点击兑换提交数据
	 */
	public void  setInPutNumber(){
		String number = etCouponInputcode.getText().toString();
		// The code is saved even when it is empty, because the tap handler clears the input box
		// right after this call. exchageWithoutCoupon later reads this saved value.
		MyApplication.StrCoupon = number;
		if (!TextUtils.isEmpty(number)){
			RequestMap requestMap = new RequestMap();
			requestMap.setShowNetDialog(getActivity());
			requestMap.put("customerId", UserData.getStrUserID());
			requestMap.put("code", number);
			requestMap.put("token", MD5.getToken("/coupon/exchange",requestMap));
			// The tag R.id.tv_coupon_exchange is what routes the reply to the exchange branch of
			// loadData.
			ExchangeCouponModel model = new ExchangeCouponModel(this,requestMap, R.id.tv_coupon_exchange);
		}else {
			ComponentUtil.showToast(getActivity(),"请输入优惠码");
		}

	}
	/**
	 * 请求数据成功后给listview填充数据
	 */
	private void initAdapter(List<CouponListBean.DataEntity.ListEntity> entryTest) {
		


		if (entryTest != null && entryTest.size() > 0) {
			if (ndv_coupon_nodata != null) {
				ndv_coupon_nodata.setVisibility(View.GONE);
			}
			// The duihuan_click link is shown in both the filled and the empty case, but only
			// while no matching exchange reply has arrived.
			if (isShowduihuan_click ==0){
				duihuan_click.setVisibility(View.VISIBLE);
			}

			 refreshList.setVisibility(View.VISIBLE);
			// The fragment may be detached when a reply arrives, and then getActivity() is null.
			// In that case the Activity saved in onAttach is used instead.
			if (this.getActivity() != null) {
				CouponListAdapter adapter = new CouponListAdapter(
						getActivity(), entryTest, R.layout.item_coupon);
				refreshList.setAdapter(adapter);
				adapter.notifyDataSetChanged();

	
			}else {
				CouponListAdapter adapter = new CouponListAdapter(
						mActivity, entryTest, R.layout.item_coupon);
				refreshList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		} else {
			// An empty or null list hides the list view and shows the no-data panel instead.
			refreshList.setVisibility(View.GONE);

			if (isShowduihuan_click ==0){
				duihuan_click.setVisibility(View.VISIBLE);
			}

			if (ndv_coupon_nodata != null) {
				ndv_coupon_nodata.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected View onCreateFragmentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_coupon_list, null);
		// Fills every view field and attaches the listeners before the view is returned.
		bindView(view);

		return view;
	}



	@Override
	public AbstractModel refrestListModel() {
		RequestMap requestMap = new RequestMap();
		requestMap.setShowNetDialog(getActivity());
		requestMap.put("customerId", UserData.getStrUserID());
		// The token is put before pageNumber and pageSize, so the map holds only customerId when
		// it is computed.
		requestMap.put("token", MD5.getToken("/coupon/listV230",requestMap));
		requestMap.put("pageNumber", "1");
		requestMap.put("pageSize", UserData.getCouponsize());
		CouponCountListModel read = new CouponCountListModel(this,requestMap, R.layout.fragment_coupon_list);
		return read;
	}

	@Override
	public int getTotalPage() {
		return 1000000;
	}

	@Override
	public void loadData(Object data, int tag){
		if (tag == R.layout.fragment_coupon_list){
			couponListBean = (CouponListBean) data;
			dataEntry = couponListBean.getData();
			if (dataEntry != null) {
				pageNumber = dataEntry.getPageNumber();
				Log.e("PAGE", "" + pageNumber);
				List<CouponListBean.DataEntity.ListEntity> localEntry =  dataEntry.getList();
				if (localEntry != null && localEntry.size() > 0) {
					// currentpage comes from the base class. Page 1 replaces the list, while any
					// later page is appended to it.
					if (currentpage == 1){
						entry.clear();
						entry.addAll(localEntry);
						initAdapter(entry);
					}else {
						entry.addAll(localEntry);
						initAdapter(entry);
						// This scrolls to the newly appended rows. For example, with 10 rows
						// already shown and 5 new ones, entry has 15, so the selection is 15 - 5 +
						// 1 = 11.
						mListView.setSelection(entry.size() - localEntry.size() + 1);
					}
				} else {
					// An empty reply past page 1 leaves the list as it is and only shows a toast.
					// An empty page 1 clears the list and shows the no-data panel.
					if (currentpage >1){
						toast("没有更多数据");
					}else {
						entry.clear();
						initAdapter(entry);
					}
				}
			}

		} else if (tag == R.id.tv_coupon_exchange){
			CouponStatusBean statusBean = (CouponStatusBean) data;
			if ("10000".equals(statusBean.getCode())){
				isShowduihuan_click = 1;
				String cdata = statusBean.getData();
				// A data value of "" or "1" reloads page 1 with a page size one larger than the
				// stored size. For example, a stored "10" becomes "11", and an empty stored size
				// becomes "1".
				if (cdata.equals("") || cdata.equals("1")){
					toast("兑换成功");
					ndv_coupon_nodata.setVisibility(View.GONE);
					refreshList.setVisibility(View.VISIBLE);
					ll_coupon_duihuan.setVisibility(View.VISIBLE);
					RequestMap requestMap = new RequestMap();
					requestMap.setShowNetDialog(getActivity());
					requestMap.put("customerId", UserData.getStrUserID());
					requestMap.put("token", MD5.getToken("/coupon/listV230",requestMap));
					requestMap.put("pageNumber", "1");
					requestMap.put("pageSize", isNotEmpty(UserData.getCouponsize()) ? (Integer.valueOf(UserData.getCouponsize())+1)+"":"1");
					CouponCountListModel read = new CouponCountListModel(this,requestMap, R.layout.fragment_coupon_list);

				}else {
					// Any other data value restores the panels according to whether rows exist,
					// then asks the user to confirm a follow-up exchange.
					if (entry !=null && entry.size()>0){
						ndv_coupon_nodata.setVisibility(View.GONE);
						refreshList.setVisibility(View.VISIBLE);
						ll_coupon_duihuan.setVisibility(View.VISIBLE);
					}else {
						ndv_coupon_nodata.setVisibility(View.VISIBLE);
						refreshList.setVisibility(View.GONE);
						duihuan_click.setVisibility(View.INVISIBLE);
						ll_coupon_duihuan.setVisibility(View.VISIBLE);
					}

					showCouponTip();
				}
			}else {
				// A code other than "10000" hides the list and the input panel and shows the error
				// panel, using the server message when there is one.
				refreshList.setVisibility(View.GONE);
				ll_coupon_duihuan.setVisibility(View.GONE);
				ll_coupon_error.setVisibility(View.VISIBLE);
				String msg = statusBean.getMessage();
				if (!TextUtils.isEmpty(msg)){
					txt_coupon_error.setText(msg);
				}
				//3秒消失
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ll_coupon_error.setVisibility(View.GONE);
						refreshList.setVisibility(View.VISIBLE);
						ll_coupon_duihuan.setVisibility(View.VISIBLE);
					}
				},3000);
			}
		} else if (tag == R.id.ll_coupon_error){
			// This is the reply to exchageWithoutCoupon, routed here by the R.id.ll_coupon_error
			// tag.
			CouponStatusBean data1 = (CouponStatusBean) data;
			//Code为“10000”时清空已保存的优惠码，然后刷新列表

			String code = data1.getCode();
			// The saved code is cleared only when the code matches, but page 1 of the list is
			// requested again in every case.
			if ("10000".equals(code)){
				MyApplication.StrCoupon = "";
			}
				RequestMap requestMap = new RequestMap();
				requestMap.setShowNetDialog(getActivity());
				requestMap.put("customerId", UserData.getStrUserID());
				requestMap.put("token", MD5.getToken("/coupon/listV230",requestMap));
				requestMap.put("pageNumber", "1");
				requestMap.put("pageSize", UserData.getCouponsize());
				CouponCountListModel read = new CouponCountListModel(this,requestMap, R.layout.fragment_coupon_list);

		}

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void bindView(View v) {
		ll_coupon_exit = (LinearLayout) v.findViewById(R.id.ll_coupon_exit);
	
		ll_coupon_duihuan = (LinearLayout) v.findViewById(R.id.ll_coupon_duihuan);
		duihuan_click = (TextView) v.findViewById(R.id.duihuan_click);
		refreshList = (PullToRefreshListView) v.findViewById(R.id.re_coupon_tickets);
		etCouponInputcode = (ClearableEditText) v.findViewById(R.id.et_coupon_inputcode);
		ndv_coupon_nodata = (LinearLayout) v.findViewById(R.id.ndv_coupon_nodata_test);
		tv_coupon_exchange = (TextView) v.findViewById(R.id.tv_coupon_exchange);
		ll_coupon_error = (LinearLayout) v.findViewById(R.id.ll_coupon_error);
		txt_coupon_error = (TextView) v.findViewById(R.id.txt_coupon_error);
		// Tapping the link hides it and reveals the code input panel.
		duihuan_click.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				duihuan_click.setVisibility(View.INVISIBLE);
				ll_coupon_duihuan.setVisibility(View.VISIBLE);
			}
		});
		tv_coupon_exchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Empty input does nothing. Without a network connection only a toast is shown,
                // and the input stays as typed.
                if (isNotEmpty(etCouponInputcode.getText().toString())){
					if (!BaseFragment.isNetworkAvailable(getActivity())) {
						toast(getResources().getString(R.string.comm_net_unavailable));
					}else {
						setInPutNumber();
						// The panel and the list stay hidden while the request runs. The loadData
						// exchange branch makes them visible again.
						ll_coupon_duihuan.setVisibility(View.INVISIBLE);
						refreshList.setVisibility(View.INVISIBLE);
						//点过兑换清空兑换框
						etCouponInputcode.setText("");
					}

                }
			}
		});
		//验证错误弹框出现，点击消失
		ll_coupon_error.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_coupon_error.setVisibility(View.GONE);
				refreshList.setVisibility(View.VISIBLE);
				ll_coupon_duihuan.setVisibility(View.VISIBLE);
			}
		});
		etCouponInputcode.addTextChangedListener(textWatcher);
	}

	@Override
	public void bindView() {

	}
	/**
	 * The left button has no callback and only closes the dialog. The right button sends the saved
	 * code again through exchageWithoutCoupon.
	 */
	private void showCouponTip() {
		CommonDialog payDialog = new CommonDialog(getActivity());
		payDialog.setContent("此推广人员暂无优惠券福利\n您确定要继续兑换吗？");
		payDialog.setLeftButton("取消", null);
		payDialog.setRightButton("确定", new CommonDialog.CallBackListener() {

			@Override
			public void callBack() {
				exchageWithoutCoupon();
			}
		});
		payDialog.show();
	}
	/**
	 *
	 * 第二次兑换没有优惠券的情况请求
	 */
	public void exchageWithoutCoupon() {
		// 兑换框在提交后已清空，使用保存的优惠码
		String number = MyApplication.StrCoupon;
		// The input box was cleared after the first submit, so the code saved in setInPutNumber is
		// used. If that saved value is empty, only a toast is shown.
		if (!TextUtils.isEmpty(MyApplication.StrCoupon)) {
				RequestMap requestMap = new RequestMap();
				requestMap.setShowNetDialog(getActivity());
				requestMap.put("customerId", UserData.getStrUserID());
				requestMap.put("code", number);
				requestMap.put("token", MD5.getToken("/coupon/exchageWithoutCoupon", requestMap));
				ExchangeWithoutCouponModel model = new ExchangeWithoutCouponModel(this, requestMap, R.id.ll_coupon_error);

		} else {
			ComponentUtil.showToast(getActivity(), "请输入优惠码");
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This drops the pending 3-second restore, so it cannot run after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
