/*
 * Shows the same titled image dialog, but hands the URL list to a BannerLayout instead of a
 * ViewPager. onCreate inflates the layout, bindView wires the back button, title and banner, and
 * then the tree becomes the content view. The banner calls back onSetImage for each image view,
 * and that callback loads the URL into the view with Glide. bindView calls flag.equals, so the
 * four-argument constructor must be used.
 */
package com.dalribex.template.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.bumptech.glide.Glide;
import com.zalleria.library.view.gallery.BannerLayout;

import java.util.List;

/**
 * 自定义dialog
 */
public class ImageMagnifyUtils2 extends Dialog {
    private Context context;
    private List<String> listStr;
    private Window window = null;
    private String flag;
    private ImageView back;
    private TextView topTitle;
    private BannerLayout banner;

    public ImageMagnifyUtils2(Context context) {
        super(context);
    }

    //selfdefine style
    public ImageMagnifyUtils2(Context context, int cancelable, List<String> listStr, String flag) {
        // The int is the Dialog theme resource id. listStr is stored as given, without the
        // null-to-empty replacement that ImageMagnifyUtils does.
        super(context, cancelable);
        this.context = context;
        this.flag = flag;
        this.listStr = listStr;

    }

    //from super class
    public ImageMagnifyUtils2(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * 获取Dialog布局
         */
        View loadingview = LayoutInflater.from(this.getContext()).inflate(R.layout.activity_photo_brower, null);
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
                ImageMagnifyUtils2.this.dismiss();
            }
        });
        topTitle = (TextView) view.findViewById(R.id.tv_title_top);
        // Only "1" and "2" choose a title; other values keep the layout's text.
        if (flag.equals("1")) {
            topTitle.setText("网点实景");
        } else if (flag.equals("2")) {
            topTitle.setText("车辆实景");
        }
        banner = (BannerLayout) view.findViewById(R.id.banner_wangdian);
        // Loading is delegated through this callback. The banner supplies each URL and its
        // ImageView, and this code ignores defaultImage and uses the launcher icon as both
        // placeholder and error image.
        banner.setOnImageLisnter(new BannerLayout.OnImageListener() {
            @Override
            public void onSetImage(final String image, final ImageView imageView, int defaultImage) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Loads are tied to the context given to the constructor; the cast changes
                // nothing.
                Glide.with((Context) context)
                        .load(image)
                        .asBitmap()
                        .dontAnimate()
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .into(imageView);
            }
        });
        // The image listener is installed before the URLs are passed, so it is already in place
        // when the banner receives them.
        banner.setViewUrls(listStr);
        banner.setOnPageChangeListener(new BannerLayout.OnPageChangeListener() {
            @Override
            public void onPageChangeListener(int position) {
            }
        });
    }

    @Override
    public void show() {
        // Lets a touch outside the dialog dismiss it, on every show.
        setCanceledOnTouchOutside(true);
        super.show();

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


}
