/*
 * Shows advertisement images in a dialog fragment. The factory copies the ad list into the
 * fragment's arguments, onCreate reads it back into list, and onCreateView builds a paging view
 * whose adapter reads that same list by position. Each page loads its image with Glide; tapping an
 * ad with a non-empty link opens it in WebActivity and closes the dialog. showFragmentDialog
 * refuses to add a second ad dialog under the same tag.
 */
package com.dalribex.template.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalribex.template.R;
import com.dalribex.template.bean.AdveriseBean;
import com.dalribex.template.ui.activity.WebActivity;
import com.dalribex.template.widget.viewpager.ColorPointHintView;
import com.dalribex.template.widget.viewpager.RollPagerView;
import com.dalribex.template.widget.viewpager.StaticPagerAdapter;
import com.zalleria.library.Config;

import java.util.ArrayList;
import java.util.List;

import commonlibrary.ApiRequest.AbstractApi;

/**
 * 首页活动广告弹窗：广告图片可左右翻页，点击有链接的广告打开网页，右下角按钮关闭。
 */
public class AdversimentDialog extends DialogFragment {
    /**
     * Also used as the fragment tag, which is how showFragmentDialog finds an ad dialog that is
     * already added.
     */
    private static final String TAG = AdversimentDialog.class.getSimpleName();
    private static final String KEY_LIST = "adverise_list";

    /**
     * Starts as an empty list so size() and get() work even when no arguments were supplied.
     */
    private List<AdveriseBean.DataBean.ListBean> list = new ArrayList<>();

    /**
     * 用广告列表创建弹窗，列表放进 arguments，界面重建后仍在。
     */
    public static AdversimentDialog instanceAdversimentFragment(Activity activity, List<AdveriseBean.DataBean.ListBean> list) {
        AdversimentDialog dialog = new AdversimentDialog();
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because putSerializable needs a Serializable type, which the
        // List interface is not. A null input becomes an empty list.
        ArrayList<AdveriseBean.DataBean.ListBean> arrayList = new ArrayList<>();
        if (list != null) {
            arrayList.addAll(list);
        }
        bundle.putSerializable(KEY_LIST, arrayList);
        dialog.setArguments(bundle);
        return dialog;
    }

    public boolean isShowing() {
        // False both before the dialog exists and after it has been dismissed.
        return getDialog() != null && getDialog().isShowing();
    }

    /**
     * 在界面上显示弹窗。已有一个广告弹窗在显示时不再叠加；界面已关闭时不显示。
     */
    public void showFragmentDialog(Activity activity, AdversimentDialog dialog) {
        if (activity == null || activity.isFinishing() || !(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag(TAG);
        // The tag check catches any other instance; isAdded catches this same instance, since
        // adding it twice makes the fragment manager throw.
        if (old != null || dialog.isAdded()) {
            return;
        }
        // 广告在网络回调里显示，界面状态已保存时也要能提交
        fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme and only removes the title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getSerializable(KEY_LIST) != null) {
            // Unchecked cast of what the factory stored; reading it from arguments restores the
            // list when the fragment is re-created.
            list = (List<AdveriseBean.DataBean.ListBean>) bundle.getSerializable(KEY_LIST);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_adversiment, container, false);
        RollPagerView pagerView = (RollPagerView) view.findViewById(R.id.rpv_adversiment);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_adversiment_close);
        // Dots are shown only for two or more ads; with one ad, or none, no indicator is set.
        if (list.size() > 1) {
            pagerView.setHintView(new ColorPointHintView(getActivity(), Color.WHITE, Color.parseColor("#a6a6a6")));
        } else {
            pagerView.setHintView(null);
        }
        pagerView.setAdapter(new AdverisePagerAdapter());
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets only the layout's own content show, without
                // the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    /**
     * 广告图片地址是完整链接时直接用，否则拼在图片服务器地址后
     */
    private String getImageUrl(String path) {
        // Anything starting with http, including https, is used as it is; for example, ad/1.png
        // becomes AbstractApi.IMAGE_URL + "ad/1.png".
        if (path.startsWith("http")) {
            return path;
        }
        return AbstractApi.IMAGE_URL + path;
    }

    private void onAdveriseClick(AdveriseBean.DataBean.ListBean item) {
        String link = item.getImglink();
        // getActivity() is null once the fragment is detached, so the click then does nothing.
        if (TextUtils.isEmpty(link) || getActivity() == null) {
            return;
        }
        // 站内链接是相对地址，拼在服务器地址后打开
        String url = link.startsWith("http") ? link : Config.URL + link;
        WebActivity.openWebView(getActivity(), url);
        dismissAllowingStateLoss();
    }

    private class AdverisePagerAdapter extends StaticPagerAdapter {

        @Override
        public View getView(ViewGroup container, int position) {
            // position runs from 0 to getCount() - 1, and getCount() returns the size of the same
            // list.
            final AdveriseBean.DataBean.ListBean item = list.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(AdversimentDialog.this)
                    .load(getImageUrl(item.getImagesPath()))
                    .placeholder(R.drawable.adversiment_default)
                    .error(R.drawable.adversiment_default)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdveriseClick(item);
                }
            });
            return imageView;
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
