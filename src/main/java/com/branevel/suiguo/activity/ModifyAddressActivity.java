/*
 * Lets the user switch between a delivery-address page (AddressFragment) and a pickup page
 * (CommunityMarketFragment) that share one container. Both fragments are added once, and the two
 * buttons only show one and hide the other, so each keeps its state. When a selected address is
 * set, the back icon returns it to the caller as a RESULT_OK intent, saves it through PrefsUtils
 * and posts HomeEvent(1) and CategoryEvent(0) with the detailed address before finishing. Intent
 * extras choose the starting page and whether the switch bar is hidden.
 */
package com.branevel.suiguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.base.BaseActivity;
import com.branevel.suiguo.domain.AddressBean;
import com.branevel.suiguo.event.CategoryEvent;
import com.branevel.suiguo.event.HomeEvent;
import com.branevel.suiguo.fragment.AddressFragment;
import com.branevel.suiguo.fragment.CommunityMarketFragment;
import com.branevel.suiguo.fragment.HomeFragment1;
import com.branevel.suiguo.util.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

public class ModifyAddressActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout tabLayout;
    private AddressBean.ItemsBean selectedAddress;
    AddressFragment addressFragment;
    CommunityMarketFragment communityMarketFragment;
    private FragmentManager fragmentManager;

    private Button ziquButton;
    private Button transportButton;
    private TextView titleView;
    public static final String EXTRA_CLASSNAME = "CLASSNAME";
    /**
     * Public static copy of the caller-name extra, overwritten on each onCreate. When it equals
     * HomeFragment1's simple name, the pickup page opens first.
     */
    public static String classNameExtra;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_address);
        fragmentManager = getSupportFragmentManager();
        addressFragment = new AddressFragment();
        communityMarketFragment = new CommunityMarketFragment();
        classNameExtra = getIntent().getStringExtra(EXTRA_CLASSNAME);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.back_iv).setOnClickListener(this);
        transportButton = (Button) findViewById(R.id.transport_btn);
        assert transportButton != null;
        transportButton.setOnClickListener(this);
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
        titleView = (TextView) findViewById(R.id.title_tv);
        ziquButton = (Button) findViewById(R.id.ziqu_btn);
        assert ziquButton != null;
        ziquButton.setOnClickListener(this);
        // With flag set, the switch buttons are hidden and a fixed title is shown, which leaves
        // the address page as the only reachable page.
        if (getIntent().getBooleanExtra("flag", false)) {
            tabLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText("收货地址");
        }
        // Both fragments are added in one transaction with pickup hidden, so the address page
        // shows by default. The ziqu click below queues its show/hide after this transaction, so
        // the order holds even though commit is asynchronous.
        fragmentManager.beginTransaction().add(R.id.content_layout, communityMarketFragment).
                add(R.id.content_layout, addressFragment).hide(communityMarketFragment).commit();
        if (HomeFragment1.class.getSimpleName().equals(classNameExtra)) {
            ziquButton.performClick();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                // Without a selected address the icon finishes with no result set. With one, the
                // address id is saved as an Integer under addr_del_id, and both events carry the
                // same detailed string.
                if (selectedAddress != null) {
                    Intent intent = new Intent();
                    intent.putExtra("USER_NAME", selectedAddress.getConsignee());
                    intent.putExtra("USER_TEL", selectedAddress.getPhone_number());
                    intent.putExtra("USER_ADDR", selectedAddress.getDetailed());
                    intent.putExtra("USER_ADDR_ID", selectedAddress.getUser_shipping_address_id());
                    intent.putExtra("RECEIVE_TYPE", 0);
                    setResult(RESULT_OK, intent);
                    PrefsUtils.put(getApplicationContext(), "addr_neme", selectedAddress.getConsignee());
                    PrefsUtils.put(getApplicationContext(), "addr_tel", selectedAddress.getPhone_number());
                    PrefsUtils.put(getApplicationContext(), "addr_detail", selectedAddress.getDetailed());
                    PrefsUtils.put(getApplicationContext(), "addr_del_id", Integer.valueOf(selectedAddress.getUser_shipping_address_id()));
                    HomeEvent event = new HomeEvent(1);
                    event.addressString = selectedAddress.getDetailed();
                    EventBus.getDefault().post(event);
                    CategoryEvent event2 = new CategoryEvent(0);
                    event2.addressString = selectedAddress.getDetailed();
                    EventBus.getDefault().post(event2);
                }
                finish();
                break;
            case R.id.transport_btn:
                // Each button restyles both buttons as a left/right pair, with the active one
                // filled green, and then swaps which fragment is visible.
                transportButton.setTextColor(getResources().getColor(R.color.white));
                transportButton.setBackground(getResources().getDrawable(R.drawable.addr_green_left_bg));
                ziquButton.setTextColor(getResources().getColor(R.color.green_ok_color));
                ziquButton.setBackground(getResources().getDrawable(R.drawable.addr_white_right_bg));
                fragmentManager.beginTransaction().show(addressFragment).hide(communityMarketFragment).commit();
                break;
            case R.id.ziqu_btn:
                transportButton.setTextColor(getResources().getColor(R.color.green_ok_color));
                transportButton.setBackground(getResources().getDrawable(R.drawable.addr_white_left_bg));
                ziquButton.setTextColor(getResources().getColor(R.color.white));
                ziquButton.setBackground(getResources().getDrawable(R.drawable.addr_green_right_bg));
                fragmentManager.beginTransaction().hide(addressFragment).show(communityMarketFragment).commit();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * System back finishes through the default path, so, unlike the back icon, it sets no result
     * and posts no events.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
