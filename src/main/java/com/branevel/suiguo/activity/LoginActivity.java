/*
 * Hosts the login, register and find-password fragments in one container and swaps them by tab
 * code: 1 is register, 2 is find password, 3 is login. The fragments must be built before
 * bindListeners, because it may place one in the container at once. When the intent extra
 * reset_pwd is 1, the screen opens on the find-password fragment with the login and register tabs
 * hidden. Otherwise it opens on login.
 */
package com.branevel.suiguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.base.BaseActivity;
import com.branevel.suiguo.fragment.FindPwdFragment;
import com.branevel.suiguo.fragment.LoginFragment;
import com.branevel.suiguo.fragment.RegistFragment;
import com.branevel.suiguo.fragment.YajolBaseFragment;

public class LoginActivity extends BaseActivity {

	private LinearLayout registerLayout, findPwdLayout, loginLayout;// 注册
	private ImageView registerTriangle, loginTriangle;
	private YajolBaseFragment loginFragment, registerFragment, findPwdFragment;
	/**
	 * 0 matches no tab, so the first switchTab(3) always runs. A repeated tap on the tab already
	 * shown does nothing.
	 */
	private int currentTab = 0;
	private ImageView backIcon;
	FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		fragmentManager = k();
		loginFragment = new LoginFragment();
		registerFragment = new RegistFragment();
		findPwdFragment = new FindPwdFragment();
		bindListeners();
	}

	private void initViews() {
		backIcon = (ImageView) findViewById(R.id.back_tv);
		registerLayout = (LinearLayout) findViewById(R.id.ll_register);
		findPwdLayout = (LinearLayout) findViewById(R.id.ll_find_pwd);
		loginLayout = (LinearLayout) findViewById(R.id.ll_login);
		registerTriangle = (ImageView) findViewById(R.id.iv_register_triangle);
		loginTriangle = (ImageView) findViewById(R.id.iv_login_triangle);
	}

	private void bindListeners() {
		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(3);
			}
		});
		registerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(1);
			}
		});
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Intent intent = getIntent();
		// This path skips switchTab, so currentTab stays 0 and a later switchTab(3) still replaces
		// the container.
		if (intent.getIntExtra("reset_pwd", 0) == 1) {
			registerLayout.setVisibility(View.GONE);
			findPwdLayout.setVisibility(View.VISIBLE);
			loginLayout.setVisibility(View.GONE);
			fragmentManager.a().b(R.id.fl_register_login, findPwdFragment).h();
		} else {
			switchTab(3);
		}
	}

	public void switchTab(int tabType) {
		// Only tabs 1, 2 and 3 are handled. Any other code just records itself in currentTab.
		if (currentTab != tabType) {
			if (tabType == 1) {
				registerLayout.setVisibility(View.VISIBLE);
				registerTriangle.setVisibility(View.VISIBLE);
				findPwdLayout.setVisibility(View.INVISIBLE);
				loginLayout.setVisibility(View.VISIBLE);
				loginTriangle.setVisibility(View.GONE);
				fragmentManager.a().b(R.id.fl_register_login, registerFragment).h();
			} else if (tabType == 2) {
				registerLayout.setVisibility(View.GONE);
				findPwdLayout.setVisibility(View.VISIBLE);
				loginLayout.setVisibility(View.GONE);
				fragmentManager.a().b(R.id.fl_register_login, findPwdFragment).a((String) null).h();
			} else if (tabType == 3) {
				registerLayout.setVisibility(View.VISIBLE);
				registerTriangle.setVisibility(View.GONE);
				findPwdLayout.setVisibility(View.INVISIBLE);
				loginLayout.setVisibility(View.VISIBLE);
				loginTriangle.setVisibility(View.VISIBLE);
				fragmentManager.a().b(R.id.fl_register_login, loginFragment).h();
			}
			currentTab = tabType;
		}
	}

	@Override
	public void onBackPressed() {
		// When this check is true, back returns to the login tab instead of closing the screen.
		if (fragmentManager.e()) {
			switchTab(3);
		} else {
			super.onBackPressed();
		}
	}

}
