/*
 * Full-screen, swipeable viewer for a list of image URLs with a row of indicator dots.
 * skipToActivity starts it with the URL list and a flag, and onCreate reads both back. Views are
 * bound only when at least one URL arrives. initView sets the title from the flag, adds one dot
 * per URL in list order and installs the pager adapter over the same list, so page index equals
 * dot index. The page listener moves the enabled state from the dot at prePosition to the new
 * page's dot.
 */
package com.dalribex.template.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseActivity;
import com.bumptech.glide.Glide;
import com.zalleria.library.view.gesture.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends BaseActivity implements View.OnClickListener {

    private TextView topTitle;
    private ImageView back;
    private static final String TAG = ImageShowActivity.class.getSimpleName();
    private List<String> imagelist;
    private LinearLayout llPoints;
    /**
     * Index of the dot currently enabled. It starts at 0 to match the dot enabled in initView.
     */
    private int prePosition = 0;
    private ViewPager viewPager;
    /**
     * "1" and "2" pick the title; any other value leaves the layout's title text.
     */
    private String flag;

    /**
     * A null or empty list returns without starting anything. The list is cast to ArrayList, so
     * callers must pass an ArrayList or the cast throws ClassCastException.
     */
    public static void skipToActivity(Activity context, List<String> urls, String flag) {

        if (urls == null || urls.size() == 0) {
            Log.e(TAG, "skipToActivity. urls is empty.");
            return;
        }
        Log.e(TAG, "skipToActivity. urls=" + urls);
        Intent intent = new Intent(context, ImageShowActivity.class);
        intent.putStringArrayListExtra("urls", (ArrayList<String>) urls);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);
        setToolBarVisible(View.GONE);
        flag = getIntent().getStringExtra("flag");
        imagelist = getIntent().getStringArrayListExtra("urls");
        // initView, which also attaches the back listener, runs only when the list holds at least
        // one URL.
        if (imagelist != null && imagelist.size() > 0) {
            initView();
        }
    }

    private void initView() {
        llPoints = (LinearLayout) findViewById(R.id.llPoints);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        back = (ImageView) findViewById(R.id.iv_back);
        if (flag.equals("1")) {
            topTitle.setText("网点实景");
        } else if (flag.equals("2")) {
            topTitle.setText("车辆实景");
        }
        // The back button shows the close icon on this screen.
        back.setImageDrawable(getResources().getDrawable(R.drawable.guanbi));
        back.setOnClickListener(this);
        for (int i = 0; i < imagelist.size(); i++) {
            // 每张图片对应一个指示点
            ImageView point = new ImageView(this);
            // 设置背景 根据背景的状态显示颜色 控件一创建，默认显示的颜色===state_enable属性值为false
            point.setBackgroundResource(R.drawable.point_selector);
            // 默认让第0个点可用，每个点左边距10dp
            point.setEnabled(i == 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A 10dp left margin is converted to pixels for the current density; for example, at
            // density 2.0 it becomes 20px.
            params.leftMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                            .getDisplayMetrics());
            // 给线性布局添加孩子
            llPoints.addView(point, params);
        }
        // The adapter gets the same list the dots were built from, so the page count equals the
        // dot count.
        viewPager.setAdapter(new MyPagerAdapter(getApplicationContext(), imagelist));
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void onClick(View v) {

        // Only the back button is handled here.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Only onPageSelected acts; the other two callbacks are empty.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // 页面选中的时候回调。根据当前的索引值更新指示点
        @Override
        public void onPageSelected(int position) {

            // 把前一个位置的点变成false
            llPoints.getChildAt(prePosition).setEnabled(false);
            // 把当前位置的点变成true
            llPoints.getChildAt(position).setEnabled(true);
            // For example, swiping from page 0 to page 1 disables child 0, enables child 1 and
            // stores 1 here.
            prePosition = position;
        }

        // 滚动状态变化时调用。SCROLL_STATE_DRAGGING 拖拽 SCROLL_STATE_SETTLING 滑动
        // SCROLL_STATE_IDLE 不滑动
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


    /**
     * Builds one zoomable PhotoView per page and loads its URL as a bitmap through Glide, showing
     * the launcher icon while loading and on error. The view itself is the page key, which
     * isViewFromObject compares by identity and destroyItem removes from the container.
     */
    static class MyPagerAdapter extends PagerAdapter {


        private final Context mContext;
        private final List<String> imagelist;

        public MyPagerAdapter(Context mContext, List<String> imagelist) {

            this.mContext = mContext;
            this.imagelist = imagelist;
        }

        @Override
        public int getCount() {

            return imagelist.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            // CENTER_INSIDE scales the image so it fits whole inside the page.
            PhotoView imgView = new PhotoView(mContext);
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(mContext)
                    .load(imagelist.get(position))
                    .asBitmap()
                    .dontAnimate()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(imgView);
            container.addView(imgView, LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT);
            return imgView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
