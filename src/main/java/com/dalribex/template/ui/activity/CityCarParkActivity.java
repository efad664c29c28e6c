/*
 * Lists car parks near a given point in the user's saved city and lets the user choose one, or
 * switch to a keyword place search in the current city. onCreate reads the point from the launch
 * bundle and requests parks. loadNetData drops parks with "0" vehicles and fills the park list.
 * Typed text drives a map place search whose newest results fill a second list. Tapping a park or
 * a place, or pressing search (which takes the first place), posts that item on EventBus and
 * finishes. A city picked through EventBus is saved to UserData and triggers a fresh park request
 * around the same point.
 */
package com.dalribex.template.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dalribex.template.MyApplication;
import com.dalribex.template.R;
import com.dalribex.template.adapter.CarParkAdapter;
import com.dalribex.template.adapter.SearchAdressAdapter;
import com.dalribex.template.base.BaseActivity;
import com.dalribex.template.bean.CityBean;
import com.dalribex.template.bean.OpenParkBean;
import com.dalribex.template.bean.ShareCityBean;
import com.dalribex.template.fragment.CityDialogFragment;
import com.dalribex.template.model.CityModel;
import com.dalribex.template.model.GetRecomondCarListModel;
import com.dalribex.template.model.OpenParkModel;
import com.dalribex.template.userdata.UserData;
import com.dalribex.template.utils.MD5;
import com.zalleria.library.view.widget.SearcheViewEditText;

import commonlibrary.event.EventBus;
import commonlibrary.response.InterfaceLoadData;
import commonlibrary.utils.ToastUtils;
import commonlibrary.volley.RequestMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Network replies come back through loadNetData. The action id given to each model decides which
 * branch handles the reply.
 */
public class CityCarParkActivity extends BaseActivity implements InterfaceLoadData,View.OnClickListener {
    TextView tvNodata;
    ListView lvCityCarPark;
    LinearLayout searchLocation;
    ListView lvCitySearch;
    private SearcheViewEditText search_park;
    private TextView search_blank;
    private TextView search_cancle;
    private LinearLayout ll_search_park;
    private RelativeLayout title_park;
    private ImageView back;
    private TextView topTitle;
    private MenuItem mItem;

    /**
     * Action ids passed to OpenParkModel and CityModel so their replies can be told apart in
     * loadNetData.
     */
    private static final int LOAD_OPEN_PARK = 1;
    private static final int LOAD_CITY = 2;

    private ShareCityBean shareCityBean;
    /**
     * Park list from the last successful park reply. After initAdapter it holds the filtered list,
     * and localList points to the same list object.
     */
    private List<OpenParkBean.DataBean> data;
    private String cityId;
    private String cityName;
    private PoiSearch poiSearch;
    /**
     * Places from the newest place search. Row i of lvCitySearch maps to searchList.get(i).
     */
    private List<PoiInfo> searchList;
    private SearchAdressAdapter searchAdressAdapter;
    /**
     * Never assigned in this class, so it stays 0 and setOpenParkModel sends orderType "0".
     */
    private int currentPosition;
    private List<OpenParkBean.DataBean> localList = new ArrayList<OpenParkBean.DataBean>();

    @Override
    public void bindView(View v) {
        tvNodata = (TextView) findViewById(R.id.tv_nodata);
        searchLocation = (LinearLayout) findViewById(R.id.search_location);
        lvCitySearch = (ListView) findViewById(R.id.lv_city_search);
        lvCityCarPark = (ListView) findViewById(R.id.lv_city_car_park);
        ll_search_park = (LinearLayout) findViewById(R.id.ll_search_park);
        search_park = (SearcheViewEditText) findViewById(R.id.search_park);
        search_cancle = (TextView) findViewById(R.id.search_cancle);
        title_park = (RelativeLayout) findViewById(R.id.title_park);
        search_blank = (TextView) findViewById(R.id.search_blank);
        searchLocation.setOnClickListener(this);
        search_cancle.setOnClickListener(this);
        // Handles the keyboard search action or an Enter key by taking the first place result,
        // without needing a tap on the list.
        search_park.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Enter arrives as both a down and an up event. Only the down event proceeds,
                    // so one press is handled once; the up event is still consumed.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    String strCityPark = v.getText().toString().trim();
                    if (TextUtils.isEmpty(strCityPark)) {
                        search_blank.setVisibility(View.VISIBLE);
                        ToastUtils.getInstance().showToast(CityCarParkActivity.this, "输入不能为空！");
                        return true;
                    }
                    // Uses whatever the last finished place search returned. If no search has
                    // finished yet, searchList is null and the no-result toast is shown.
                    if (searchList != null && searchList.size() > 0) {
                        PoiInfo info = searchList.get(0);
                        EventBus.getDefault().post(info);
                        finish();

                    } else {
                        ToastUtils.getInstance().showToast(CityCarParkActivity.this, "暂无结果！");
                    }
                    return true;
                }
                return false;
            }
        });


        search_park.addTextChangedListener(textWatcher);


    }

    /**
     * Keeps the search_blank view shown while the field is blank or whitespace-only, and hidden
     * once it holds text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (s.toString().trim().equals("")) {
                search_blank.setVisibility(View.VISIBLE);
            } else {
                search_blank.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().trim().equals("")) {
                search_blank.setVisibility(View.VISIBLE);
            } else {
                search_blank.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private Handler handler = new Handler();


    /**
     * Point around which parks are requested. It is read from the launch bundle and reused after a
     * city change.
     */
    private double dLat;
    private double dLon;

    /**
     * Puts only "currentposition" in the bundle. onCreate does not read that key, and
     * Bundle.getDouble returns 0.0 for the missing "dLat" and "dLon", so the request uses point
     * 0.0, 0.0.
     */
    public static void skipCityCarActivity(Activity mContext, int currentPosition) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(mContext, CityCarParkActivity.class);
        bundle.putInt("currentposition", currentPosition);
        intent.putExtra("bundle", bundle);
        mContext.startActivity(intent);

    }

    /**
     * Launch form that passes the point used for the park request. Both values travel inside a
     * nested Bundle under "bundle".
     */
    public static void skipCityCarActivity(Activity mContext, double dLat, double dLon) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(mContext, CityCarParkActivity.class);
        bundle.putDouble("dLat", dLat);
        bundle.putDouble("dLon", dLon);
        intent.putExtra("bundle", bundle);
        mContext.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_car_park);
        // 隐藏输入键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        bindView(null);
        setToolBarVisible(View.GONE);
        back = (ImageView) this
                .findViewById(R.id.iv_back);
        back.setImageDrawable(getResources().getDrawable(R.drawable.guanbi));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.myfadeout,R.anim.slide_out_to_park_bottom);
            }
        });

        topTitle = (TextView) this
                .findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.text_city_park));
        Bundle bundle = getIntent().getBundleExtra("bundle");
        dLat = bundle.getDouble("dLat");
        dLon = bundle.getDouble("dLon");
        // A local that shadows the cityId field, which is left null. If no city is saved, no
        // request is made and the park list stays empty.
        String cityId = UserData.getCityId();
        cityName = UserData.getCityName();
        if (!TextUtils.isEmpty(cityId)) {
            getRecomondCarListModel(cityId, true, "" + dLat, "" + dLon);
        }

        // The adapter shows the filtered list, which is also this.data and localList. Position i
        // therefore refers to the same park in all three, and the "0" check only matters for lists
        // that were never filtered.
        lvCityCarPark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String vehicleNum = data.get(i).getVehicleNum();
                if (!"0".equals(vehicleNum)) {
                    if (localList.size() > 0) {
                        OpenParkBean.DataBean dataBean = localList.get(i);
                        EventBus.getDefault().post(dataBean);
                        finish();
                    }
                }
            }
        });
        lvCitySearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (searchList != null && searchList.size() > 0) {
                    PoiInfo info = searchList.get(i);
                    EventBus.getDefault().post(info);
                    finish();

                }
            }
        });


        onContentListener();
    }

    /**
     * 获取附近热门车辆
     */
    public void getRecomondCarListModel(String currentCityId, boolean showDialog, String lat, String lng) {

        RequestMap map = new RequestMap();

        if (showDialog) {
            showDialog(this, true, "正在获取车辆信息...");
        }
        map.put("cityId", currentCityId);
        map.put("lat", lat);
        map.put("lng", lng);
        // The token is built from the endpoint path and the map as filled so far, so it is put
        // after cityId, lat and lng.
        map.put("token", MD5.getToken("/carRental/findParksByLnglat", map));
        new GetRecomondCarListModel(this, map, R.layout.activity_city_car_park);

    }


    /**
     * true shows the search list in place of the park list. false only hides the search list, and
     * the park list keeps whatever visibility it already had.
     */
    private void justSearchOrListVisible(boolean truee) {

        if (truee) {
            lvCityCarPark.setVisibility(View.GONE);
            lvCitySearch.setVisibility(View.VISIBLE);
        } else {
            lvCitySearch.setVisibility(View.GONE);

        }


    }

    /**
     * 监听车辆输入事件
     */

    private void onContentListener() {
        // Each non-empty text change starts a new place search and shows its list. Clearing the
        // text hides that list.
        search_park.setOnContentLisnter(new SearcheViewEditText.OnContentListener() {

            @Override
            public void clearContent() {

                justSearchOrListVisible(false);

            }

            @Override
            public void showContent(String str) {
                search_blank.setVisibility(View.GONE);
                suggestion(str);
                justSearchOrListVisible(true);
            }
        });
    }

    /**
     * 设置开启共享的网络数据
     */
    private void setOpenParkModel(String cityId) {
        if (!isNotEmpty(cityId)) {
            return;
        }
        RequestMap map = new RequestMap();
        map.setShowNetDialog(this);
        map.put("cityId", cityId);
        map.put("orderType", String.valueOf(currentPosition));
        map.put("token", MD5.getToken("/carRental/openPark", map));
        new OpenParkModel(this, map, LOAD_OPEN_PARK);
    }

    /**
     * EventBus callback for a city picked in the dialog. It saves the city and reloads parks
     * around the same point. mItem is never assigned in this class, so its title is set only
     * when it is present.
     */
    public void onEventMainThread(CityBean.DataEntity.ListEntity listEntity) {
        String cityNameRadio = listEntity.getCityName();
        String strCityIds = listEntity.getId();
        if (isNotEmpty(cityNameRadio) && isNotEmpty(strCityIds)) {
            if (mItem != null) {
                mItem.setTitle(cityNameRadio);
            }

            if (shareCityBean == null) {
                shareCityBean = new ShareCityBean();
            }

            shareCityBean.setCityId(strCityIds);
            shareCityBean.setCityName(cityNameRadio);
            // The request below reads the city id back from UserData, so it uses the value just
            // saved.
            UserData.saveCity(shareCityBean);
            Log.e("CityCarParkActivity", "cityId================" + UserData.getCityId());
            getRecomondCarListModel(UserData.getCityId(), true, "" + dLat, "" + dLon);

        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void showCityDialog(CityBean.DataEntity data) {
        CityDialogFragment cityDialogFragment = CityDialogFragment.getInstanceCityDialogFragment(data);
        cityDialogFragment.showFragmentDialog(this, cityDialogFragment);
    }

    /**
     * Requests the full city list. The token is built over an otherwise empty map.
     */
    private void setCityModle() {
        RequestMap map = new RequestMap();
        map.put("token", MD5.getToken("/city/getAllCity", map));
        new CityModel(this, map, LOAD_CITY);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void loadNetData(Object data, int actionId) {
        if (actionId == R.layout.activity_city_car_park) {
            OpenParkBean openParkBean = (OpenParkBean) data;
            if (openParkBean.getCode().equals("10000")) {
                this.data = openParkBean.getData();
                initAdapter(this.data);
            } else {
                toast(openParkBean.getMessage());
            }
        }

    }

    private void initAdapter(List<OpenParkBean.DataBean> datas) {

        if (datas != null && datas.size() > 0) {
            localList = datas;
            int i = 0, len = datas.size();
            while (i < len) {

                String vehicleNum = datas.get(i).getVehicleNum();
                // After a removal the next item shifts into slot i, so i is stepped back and len
                // reduced. For ["0","0","3"]: remove at 0, remove at 0 again, keep "3", and the
                // loop ends with one item.
                if ("0".equals(vehicleNum)) {
                    datas.remove(i);
                    i--;
                    len--;
                }
                i++;
            }
        }

        // Checked after the filter, so a city whose parks all have "0" vehicles shows the no-data
        // view.
        if (datas != null && datas.size() > 0) {
            tvNodata.setVisibility(View.GONE);
            lvCityCarPark.setVisibility(View.VISIBLE);
            CarParkAdapter carParkAdapter = new CarParkAdapter(this, datas, R.layout.item_car_park_list);
            lvCityCarPark.setAdapter(carParkAdapter);
        } else {
            tvNodata.setVisibility(View.VISIBLE);
            lvCityCarPark.setVisibility(View.GONE);
        }

    }

    /**
     * 搜索地点
     */

    protected void suggestion(final String keyword) {

        Log.e("PARKSUG", "keyword===============" + keyword);
        // A new PoiSearch is made on every keystroke. The previous one is destroyed first, and the
        // last one is destroyed in onDestroy.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        poiSearch = PoiSearch.newInstance();
        // Captured so that a reply from a search replaced by a later keystroke can be recognised
        // and dropped.
        final PoiSearch currentSearch = poiSearch;
        OnGetPoiSearchResultListener listener = new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                if (poiResult == null || poiResult.getAllPoi() == null
                        || poiResult.getAllPoi().size() == 0) {
                    if (searchAdressAdapter != null) {
                        // searchAdressAdapter is only created together with searchList, so a
                        // non-null adapter means searchList is set. Clearing it empties the shown
                        // results.
                        searchList.clear();
                        searchAdressAdapter.notifyDataSetChanged();
                    }
                    return;
                } else {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // By the time this runs, poiSearch may point to a newer search.
                            // Results from an older search would overwrite the newer list, so they
                            // are ignored.
                            if (currentSearch != poiSearch) {
                                return;
                            }

                            initSearchAdapter(poiResult, keyword);
                            Log.e("PARK1", "keyword===============" + keyword);

                        }
                    });
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }

        };
        poiSearch.setOnGetPoiSearchResultListener(listener);

        // No search is sent for an empty keyword or an unknown current city, so the listener never
        // fires and the old results stay.
        if (!TextUtils.isEmpty(keyword) && isNotEmpty(MyApplication.currentCity)) {
            search_blank.setVisibility(View.GONE);
            poiSearch.searchInCity(new PoiCitySearchOption().city(MyApplication.currentCity).keyword(
                    keyword));

        }

    }

    private void initSearchAdapter(PoiResult poiResult, String keyword) {
        // Keeps the result list itself, so the rows and the item click handlers index the same
        // places.
        searchList = poiResult.getAllPoi();
        Log.e("PARK", "keyword=============" + keyword);
        searchAdressAdapter = new SearchAdressAdapter(this, R.layout.item_car_search_list, searchList, keyword);
        search_blank.setVisibility(View.GONE);
        searchAdressAdapter.setAdapterData(searchList);
        lvCitySearch.setAdapter(searchAdressAdapter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        // Drops the delayed keyboard task if the screen closes within its 500 ms wait, so it does
        // not run against a destroyed window.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onClick(View view) {
        if (view == searchLocation) {
            // The keyboard is requested 500 ms later, after the search bar below has been made
            // visible, because focus goes to search_park.
            handler.postDelayed(new Runnable() {
                public void run() {
                    //弹出软键盘
                    search_park.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) search_park.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(search_park, 0);
                }
            }, 500);
            search_blank.setVisibility(View.VISIBLE);
            lvCitySearch.setVisibility(View.GONE);
            search_park.setVisibility(View.VISIBLE);
            title_park.setVisibility(View.GONE);
            searchLocation.setVisibility(View.GONE);
            ll_search_park.setVisibility(View.VISIBLE);

        } else if (view == search_cancle) {
            // Returns to park list mode: clears the keyword, restores the title and entry row, and
            // shows the park list again.
            search_park.setText("");
            search_blank.setVisibility(View.GONE);
            title_park.setVisibility(View.VISIBLE);
            searchLocation.setVisibility(View.VISIBLE);
            ll_search_park.setVisibility(View.GONE);
            lvCityCarPark.setVisibility(View.VISIBLE);
        }
    }
}
