/*
 * Shows the user's orders as fixed tabs over a ViewPager. It opens on the tab index passed in the
 * intent, and the back control closes the screen.
 */
package com.branevel.suiguo.activity;

import android.app.ProgressDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.base.TitleBaseActivity;
import com.branevel.suiguo.adapter.OrderPagerAdapter;

import org.b.b.b.f;

public class OrderListActitity extends TitleBaseActivity {
    public static final String EXTRA_INDEX = "INDEX";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private OrderPagerAdapter pagerAdapter;
    /**
     * Starting tab from EXTRA_INDEX, 0 when the extra is absent. It is set only in initViews here.
     */
    public int currentIndex = 0;
    private ProgressDialog progressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_orderlist;
    }

    @Override
    public boolean shouldShowTitleBar() {
        return false;
    }

    @Override
    protected void initViews() {
        currentIndex = getIntent().getIntExtra(EXTRA_INDEX, 0);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage( "加载中...");
        f.b("index :" + currentIndex);
        tabLayout = (TabLayout) findView(R.id.order_tab);
        viewPager = (ViewPager) findView(R.id.order_vp);
        titleActionView.setVisibility( View.GONE);
        titleText.setText("我的订单");
        pagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(), this);
        // A limit of 4 keeps up to four pages on each side of the current one alive, so switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // Called after setAdapter and setCurrentItem, so the tabs are built from the adapter's
        // titles and start on the chosen page.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void setListeners() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderListActitity.this.finish();
            }
        });
    }
}
