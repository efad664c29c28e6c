/*
 * Hosts a single WebsiteSwipLetterFragment in the fl_content frame, under a custom title bar with
 * a back button and a right-hand action. BaseFragmentGroupActivity asks the getter overrides for
 * the fragment class, its arguments and its container id. It then hands the created fragment back
 * through onFragment, where it is stored. A tap on the right-hand title is forwarded to that
 * fragment, but only when the network is available.
 */
package com.dalribex.template.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalribex.template.R;
import com.dalribex.template.base.BaseFragmentGroupActivity;
import com.dalribex.template.fragment.WebsiteSwipLetterFragment;

/*网点列表*/

public class WebsiteLetterActivity extends BaseFragmentGroupActivity implements View.OnClickListener {


    FrameLayout flContent;
    private ImageView back;
    private TextView topTitle, topTitleRight;
    private WebsiteSwipLetterFragment websiteSwipLetterFragment;

    /**
     * Every checkId maps to the same fragment class with no arguments, so the group has exactly
     * one page.
     */
    @Override
    protected void initPrimaryFragment() {
        switchPrimaryFragment(R.id.fl_content);
    }

    @Override
    protected Class<? extends Fragment> getPrimaryFragmentClass(int checkId) {
        return WebsiteSwipLetterFragment.class;
    }

    @Override
    protected Bundle getPrimaryFragmentArguments(int checkId) {
        return null;
    }

    @Override
    protected int getPrimaryFragmentStubId() {
        return R.id.fl_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_website_letter);
        setToolBarVisible(View.GONE);
        // Runs after setContentView so that findViewById can find the title bar views.
        bindView(null);


    }

    /**
     * This no-argument variant is empty; all view setup is in bindView(View).
     */
    @Override
    public void bindView() {

    }

    /**
     * Keeps the fragment so that onClick can reach it; the cast relies on getPrimaryFragmentClass
     * returning WebsiteSwipLetterFragment.
     */
    @Override
    public void onFragment(Fragment fragment, int checkId) {
        websiteSwipLetterFragment = (WebsiteSwipLetterFragment) fragment;

    }

    @Override
    public void bindView(View v) {
        flContent = (FrameLayout) findViewById(R.id.fl_content);
        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(this);
        topTitle = (TextView) findViewById(R.id.tv_title_top);
        topTitle.setText(getString(R.string.title_website_letter));
        topTitleRight = (TextView) findViewById(R.id.tv_title_right);
        topTitleRight.setText(R.string.str_read_website);
        topTitleRight.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Compares view references rather than ids, so the fields set in bindView must be the same
        // views that were clicked.
        if (v == back) {
            finish();
        } else if (v == topTitleRight) {
            if (!isNetworkAvailable(getApplicationContext())) {
                toast(R.string.comm_net_unavailable);
            } else {
                // The field stays null until onFragment has run, and a tap before then is ignored.
                if (websiteSwipLetterFragment != null) {
                    websiteSwipLetterFragment.setOnClickRight();
                }
            }
        }
    }
}
