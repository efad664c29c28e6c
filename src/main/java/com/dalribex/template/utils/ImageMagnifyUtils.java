/*
 * Shows a list of image URLs in a dialog as swipeable, zoomable pages with a row of dot indicators
 * under them. onCreate inflates the layout and passes it to bindView. bindView sets the title from
 * flag, adds one dot per image with only the first enabled, and attaches MyPagerAdapter and
 * MyOnPageChangeListener to the pager. The listener and the dots share prePosition, which keeps
 * one dot enabled at a time. bindView calls flag.equals and imagelist.size, so the dialog must be
 * built with the four-argument constructor, which sets both.
 */
package com.dalribex.template.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.ui.activity.ImageShowActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalleria.library.view.gesture.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义dialog
 */
public class ImageMagnifyUtils extends Dialog {
    private static final String TAG = ImageShowActivity.class.getSimpleName();
    private Context context;
    private List<String> imagelist;
    private ViewPager viewPager;
    /**
     * Index of the dot that is currently enabled; it starts at 0 to match the dot that bindView
     * enables.
     */
    private int prePosition = 0;
    private LinearLayout llPoints;
    private String flag;
    private ImageView back;
    private TextView topTitle;

    public ImageMagnifyUtils(Context context) {
        super(context);
    }

    //selfdefine style
    public ImageMagnifyUtils(Context context, int cancelable, List<String> listStr, String flag) {
        super(context, cancelable);
        this.context = context;
        this.flag = flag;
        if (listStr != null) {
            this.imagelist = listStr;
        } else {
            this.imagelist = new ArrayList<>();
        }
    }

    //from super class
    public ImageMagnifyUtils(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * 获取Dialog布局
         */
        View loadingview = LayoutInflater.from(this.getContext()).inflate(R.layout.activity_image_show, null);
        // Views are bound on the inflated tree before it becomes the content view. The tree was
        // inflated with a null parent, so the root's XML layout params are not applied.
        bindView(loadingview);
        /**
         * 把Dialog布局设置给窗口
         */
        this.setContentView(loadingview);

        super.onCreate(savedInstanceState);
    }

    /**
     * 绑定布局的控件
     */
    private void bindView(View view) {
        back = (ImageView) view.findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageMagnifyUtils.this.dismiss();
            }
        });
        topTitle = (TextView) view.findViewById(R.id.tv_title_top);
        // Only "1" and "2" choose a title; any other flag value keeps the title text from the
        // layout.
        if (flag.equals("1")) {
            topTitle.setText("网点实景");
        } else if (flag.equals("2")) {
            topTitle.setText("车辆实景");
        }
        llPoints = (LinearLayout) view.findViewById(R.id.llPoints);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);

        // 准备指示器
        for (int i = 0; i < imagelist.size(); i++) {
            ImageView point = new ImageView(context);
            point.setBackgroundResource(R.drawable.point_selector);
            point.setEnabled(i == 0);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 10dp left margin is converted to pixels for the screen density, e.g. 20 px at
            // density 2.0.
            layoutParams.leftMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
            llPoints.addView(point, layoutParams);
        }

        // The adapter gets the application context, so the Glide loads it starts follow the
        // application's lifecycle rather than the dialog's.
        viewPager.setAdapter(new MyPagerAdapter(context.getApplicationContext(), imagelist));
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    public void show() {
        setCanceledOnTouchOutside(true);
        super.show();

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only onPageSelected acts. It disables the dot at prePosition, enables the dot at the new
     * position and stores that position. For example, swiping from page 0 to page 1 turns dot 0
     * off and dot 1 on.
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // 当某个页面被选中了
        @Override
        public void onPageSelected(int position) {

            // 把上一个点设置为false
            llPoints.getChildAt(prePosition).setEnabled(false);
            // 当前这个设置为true
            llPoints.getChildAt(position).setEnabled(true);
            // 更新当前的值
            prePosition = position;
        }
    }

    /**
     * Builds each page's PhotoView on demand. The view itself serves as the page key, which is why
     * isViewFromObject compares identity and destroyItem removes the object as a View.
     */
    static class MyPagerAdapter extends PagerAdapter {
        private final Context mContext;
        private final List<String> imagelist;

        public MyPagerAdapter(Context mContext, List<String> imagelist) {
            this.mContext = mContext;
            this.imagelist = imagelist;
        }

        //pagerAdapter  数据总个数
        @Override
        public int getCount() {
            return imagelist.size();
        }

        // 判断view 和 object 是不是同一个对象.
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // 初始化组中的条目
        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            // The view starts as CENTER_INSIDE so the launcher-icon placeholder is not stretched.
            // onResourceReady switches it to FIT_CENTER once the real bitmap arrives.
            final PhotoView photoView = new PhotoView(mContext);
            photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(mContext)
                    .load(imagelist.get(position))
                    .asBitmap()
                    .dontAnimate()
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves Glide's normal handling in place, so the
                            // error drawable is still shown.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            // Returning false lets Glide still put the bitmap into photoView after
                            // the scale type changes.
                            return false;
                        }

                    })
                    .into(photoView);
            // ViewPager expects instantiateItem to add the page to the container itself before
            // returning it.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            //  把条目从容器中移除掉.
            container.removeView((View) object);
        }
    }
}
