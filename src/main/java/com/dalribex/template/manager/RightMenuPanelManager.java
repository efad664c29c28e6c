/*
 * Builds a slide-out menu panel on top of a content layout and toggles it from a menu icon. The
 * constructor adds the panel to the given RelativeLayout, then wires the icon and the five item
 * TextViews to this one click handler; the panel starts open. Clicking the icon slides the panel
 * up out of view or back down and swaps the icon drawable. Clicking an item hides the panel and
 * reports one of the MENU_ITEM codes to the registered listener. Show and hide share mAnimator and
 * mIsOpen, and each cancels the other's running slide, so only one slide runs at a time.
 */
package com.dalribex.template.manager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.widget.RightMenuPanelView;

public class RightMenuPanelManager implements View.OnClickListener {
    private static final String TAG = RightMenuPanelManager.class.getSimpleName();
    /**
     * Item codes passed to OnMenuItemSelectedListener, numbered 1 to 5. In onClick, 0 means the
     * clicked view was none of the items, so no item code may be 0.
     */
    public static final int MENU_ITEM_GUZHANG = 1;
    public static final int MENU_ITEM_XUNCHE = 2;
    public static final int MENU_ITEM_HUANCHE = 3;
    public static final int MENU_ITEM_YIJIAN = 4;
    public static final int MENU_ITEM_QUXIAO = 5;

    private AppCompatActivity mActivity;
    /**
     * Application context taken from the activity, used to create the panel view and to load both
     * icon drawables.
     */
    private Context mContext;
    private RelativeLayout mContentRooot;
    private ImageView mMenuView;
    private LinearLayout mPanel;
    /**
     * True while the panel is shown or sliding in. It starts true because the panel is added in
     * place, so the first icon click hides it. It flips when a slide starts, not when it ends.
     */
    private boolean mIsOpen = true;

    private TextView tvGuzhang;
    private TextView tvXunche;
    private TextView tvHuanche;
    private TextView tvYijian;
    private TextView tvQuxiao;
    private ImageView ivMenu;
    /**
     * Icon shown while the panel is hidden (mOpen) and while it is shown (mHide). Both are loaded
     * once in initUI and dropped by clear().
     */
    private Drawable mOpen;
    private Drawable mHide;
    private LinearLayout llQuxiao;
    /**
     * The running show or hide animation, cancelled when the next one starts.
     */
    private ValueAnimator mAnimator;

    private OnMenuItemSelectedListener mOnMenuItemSelectedListener;

    /**
     * The activity must be non-null because its application context is read here. initUI runs at
     * once, so the panel is already in contentRooot when the constructor returns.
     */
    public RightMenuPanelManager(AppCompatActivity activity,
                                 ImageView menuView,
                                 RelativeLayout contentRooot){
        mActivity = activity;
        mMenuView = menuView;
        mContentRooot = contentRooot;
        mContext = activity.getApplicationContext();
        initUI();
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener l){
        mOnMenuItemSelectedListener = l;
    }

    private void initUI(){
        mPanel = new RightMenuPanelView(mContext);
        // The width matches the parent, and aligning to both the top and the bottom stretches the
        // panel to the root's full height. The -1 is RelativeLayout's value for a rule that takes
        // no anchor view.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
        mContentRooot.addView(mPanel,lp);

        // Each id must exist in the panel's layout, because the results are used below without
        // null checks.
        tvGuzhang = (TextView) mPanel.findViewById(R.id.tvGuzhang);
        tvXunche = (TextView) mPanel.findViewById(R.id.tvXunche);
        tvHuanche = (TextView) mPanel.findViewById(R.id.tvHuanche);
        tvYijian = (TextView) mPanel.findViewById(R.id.tvYijian);
        tvQuxiao = (TextView) mPanel.findViewById(R.id.tvQuxiao);
        llQuxiao = (LinearLayout) mPanel.findViewById(R.id.llQuxiao);

        // The icon and all five items share this listener, so onClick tells them apart by view id.
        mMenuView.setOnClickListener(this);
        tvGuzhang.setOnClickListener(this);
        tvXunche.setOnClickListener(this);
        tvHuanche.setOnClickListener(this);
        tvYijian.setOnClickListener(this);
        tvQuxiao.setOnClickListener(this);
        mOpen = mContext.getResources().getDrawable(R.drawable.icon_caidan);
        mHide = mContext.getResources().getDrawable(R.drawable.icon_guanbi);

        // consume clicks so they don't reach the views underneath the panel
        mPanel.setClickable(true);
        mPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mMenuView.getId()) {
            if (mPanel != null) {
                Log.d(TAG, "onClick." + mPanel.getTop() + ", " + mPanel.getBottom());

                // Toggles by mIsOpen: while open or opening it hides, otherwise it shows. A click
                // during a slide therefore reverses it from wherever the panel is.
                if (!mIsOpen)
                    showPanel();
                else
                    hidePanel();
            }

        } else {
            // Stays 0 when the view is none of the five items, and then nothing happens. For an
            // item, the hide starts before the listener runs: tapping tvXunche starts the slide up
            // and then reports 2.
            int menuItem = 0;
            if (v.getId() == R.id.tvGuzhang) {
                menuItem = MENU_ITEM_GUZHANG;
            } else if (v.getId() == R.id.tvXunche) {
                menuItem = MENU_ITEM_XUNCHE;
            } else if (v.getId() == R.id.tvHuanche) {
                menuItem = MENU_ITEM_HUANCHE;
            } else if (v.getId() == R.id.tvYijian) {
                menuItem = MENU_ITEM_YIJIAN;
            } else if (v.getId() == R.id.tvQuxiao) {
                menuItem = MENU_ITEM_QUXIAO;
            }
            if (menuItem != 0) {
                hidePanel();
                if (mOnMenuItemSelectedListener != null) {
                    mOnMenuItemSelectedListener.onMenuItemSelected(menuItem);
                }
            }
        }
    }

    /**
     * Slides the panel down from where it now sits to top 0 and shows the close icon. It does
     * nothing after clear() or when the panel is already open.
     */
    private void showPanel(){
        if(mActivity==null)
            return;

        // The icon swaps even when the panel is already open.
        mMenuView.setImageDrawable(mHide);

        if (!mIsOpen) {
            mIsOpen = true;
            // The slide starts from the panel's current Y, not from its fully hidden spot, so a
            // reversed hide continues smoothly: a hide cancelled at -300 slides from -300 to 0.
            int top=(int) mPanel.getY();
            Log.d(TAG, "hidePanel. " +mPanel.getTop());
            // A hide still running is stopped, so the two animations do not fight over the panel.
            if (mAnimator != null)
                mAnimator.cancel();
            // At Y 0 the panel is already in place, so no animator starts. mIsOpen is still set,
            // and any running hide has been cancelled above.
            if(top!=0){
                ValueAnimator valueAnimator =  ValueAnimator.ofInt(top,0);
                mAnimator = valueAnimator;
                // Both slides take 500 ms whatever the distance, so a partial slide moves more
                // slowly.
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        // setY() moves the panel by its translation, which a later layout pass
                        // keeps. For example, top -800 moves back to 0.
                        mPanel.setY(value);
                    }
                });
                valueAnimator.start();
            }
        }
    }

    /**
     * Slides the panel up from where it now sits until it ends its own height above top 0, and
     * shows the menu icon. It does nothing after clear() or when the panel is already hidden.
     */
    private void hidePanel() {
        if (mActivity == null)
            return;
        // The icon swaps to the menu icon even when the panel is already hidden.
        mMenuView.setImageDrawable(mOpen);

        if (mIsOpen) {
            mIsOpen = false;
            // The slide starts at the current Y and ends at minus the panel's height, which puts
            // its bottom edge at the top of the root. For a panel 800 px high at Y 0, it animates
            // from 0 to -800 over 500 ms.
            int top = (int) mPanel.getY();
            int dis = mPanel.getHeight();
            Log.d(TAG, "hidePanel. " + mPanel.getTop());
            if (mAnimator != null)
                mAnimator.cancel();
            if (top != -500) {
                ValueAnimator valueAnimator = ValueAnimator.ofInt(top, -dis);
                mAnimator = valueAnimator;
                valueAnimator.setDuration(500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        mPanel.setY(value);
                    }
                });
                valueAnimator.start();
            }
        }
    }

    /**
     * Shows or hides the llQuxiao row of the panel and takes View.VISIBLE, INVISIBLE or GONE. It
     * still works after clear(), because llQuxiao is kept.
     */
    public void setItemQuxiaoVisibility(int visibility){
        llQuxiao.setVisibility(visibility);
    }

    /**
     * Drops the drawables, the root and the activity. showPanel and hidePanel return while
     * mActivity is null, so afterwards clicks no longer slide the panel or change the icon. Item
     * clicks still reach the listener, and the panel stays in the root.
     */
    public void clear(){
        mOpen = null;
        mHide = null;
        mContentRooot = null;
        mActivity= null;
    }

    /**
     * Receives an item code from 1 to 5, called after the panel has started hiding, on the thread
     * that delivered the click.
     */
    public interface OnMenuItemSelectedListener{
        public void onMenuItemSelected(int menuItem);
    }
}
