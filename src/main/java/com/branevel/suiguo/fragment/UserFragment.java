/*
 * Builds the personal-center tab, re-running all setup on every resume. It looks up views through
 * mActivity, places the avatar button according to login state, and sets each entry to push its
 * target fragment onto the current tab. When the user is logged in, resume also shows the info
 * panel and calls loadUserInfo. That method refreshes the shared Global.mUser from the server,
 * then fills in the name, points, avatar and the two order badges through showDisplayCount. Badge
 * fields persist across resumes, and showDisplayCount relies on loadUserInfo having created them.
 */
package com.branevel.suiguo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.User;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

import net.grobas.view.PolygonImageView;

public class UserFragment extends BaseFragment {

	/**
	 * Avatar image that also opens the profile or sign-in screen; its margins are rewritten on
	 * every resume.
	 */
	private PolygonImageView mBtnAdd;
	private ImageView mBtnSetting;
	private RelativeLayout mUserInfoView;
	private ImageView mImgTuijian;
	
	/**
	 * Badge on the pending-payment entry, showing Global.mUser.readycnt; stays null until the
	 * first successful user load.
	 */
	private BadgeView mBadgeWaiting = null;
	/**
	 * Badge on the awaiting-delivery entry, showing Global.mUser.processcnt; created together with
	 * mBadgeWaiting.
	 */
	private BadgeView mBadgeProcessing = null;
	@SuppressWarnings("unused")
	private BadgeView mBadgeCompleted = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows the default photo while loading and turns off both memory and disk caching, so each
	 * display fetches the avatar again.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_photo_default).cacheInMemory(false)
			.cacheOnDisk(false).build();
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_user, container, false);
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		((TextView)mActivity.findViewById(R.id.main_title)).setText("个人中心");
		mBtnAdd = (PolygonImageView)mActivity.findViewById(R.id.idAddImageView);
		// All wiring sits inside this check, so if the avatar view is absent, no margins or
		// listeners are set at all.
		if (mBtnAdd != null) {
			mBtnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The login state is read at click time, not at resume, so a login in between
					// changes where the click leads.
					if (Global.isLogined()) {
						// 用户资料
						UserInfoFragment fragment = new UserInfoFragment();
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					} else { // 用户登录
						UserSignInFragment fragment = new UserSignInFragment();
						// Only the sign-in screen hides the tab bar; the profile screen keeps the
						// default.
						fragment.mbShowTabBar = false;
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				}
			});
			
			mImgTuijian = (ImageView)mActivity.findViewById(R.id.img_tuijian);
			// The recommendation icon is switched on only here and never switched back in this
			// method.
			if (Global.isLogined()) {
				mImgTuijian.setImageResource(R.drawable.tab_tuijian_on);
			}
			mUserInfoView = (RelativeLayout) mActivity.findViewById(R.id.idUserInfoView);
			// The existing params object is edited in place, then set again below so the layout
			// picks up the new margins.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mBtnAdd.getLayoutParams();
			if (Global.isLogined()) {
				// Logged in, the left margin is one sixth of the spare width: mGWidth 720 and
				// width 120 give diffX = 100. The bottom margin is minus the same amount, so a
				// repeated resume leaves it where it was.
				int diffX = (mActivity.mGWidth - params.width)/6;
				params.setMargins(diffX, params.topMargin, params.rightMargin, -diffX);
				mUserInfoView.setVisibility(View.VISIBLE);
				loadUserInfo();
			} else {
				// Logged out, the button is centered: mGWidth 720 and width 120 give diffX = 300,
				// and 300 + 120 + 300 spans the whole 720.
				int diffX = (mActivity.mGWidth - params.width)/2;
				params.setMargins(diffX, params.topMargin, params.rightMargin, -diffX);
				mUserInfoView.setVisibility(View.GONE);
			}
			// Applies the margins chosen by whichever branch ran.
			mBtnAdd.setLayoutParams(params);
			
			mBtnSetting = (ImageView) mActivity.findViewById(R.id.idSettingimageView);
			mBtnSetting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check uses mActivity.isLogined() rather than Global.isLogined(); when it
					// is false the click does nothing and no sign-in screen is shown.
					if (mActivity.isLogined()) {
						MoreSettingFragment fragment = new MoreSettingFragment();
						fragment.mbShowTabBar = false;
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				}
			});
			// 我的订单
			mActivity.findViewById(R.id.idMyDingDan).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity.isLogined()) {
						// The all-orders entry sets only a title and leaves mId at its default,
						// whereas the filtered entries below pass a radio id.
						MyDingDanFragment fragment = new MyDingDanFragment();
						fragment.mbShowTabBar = false;
						fragment.mTitle = "全部订单";
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				} // End of onClick
			});
			// 待付款
			mActivity.findViewById(R.id.idBtnWaiting).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity.isLogined()) {
						MyDingDanFragment fragment = new MyDingDanFragment();
						fragment.mbShowTabBar = false;
						// mId selects the pending-payment filter on the order screen.
						fragment.mId = R.id.idWaiting;
						fragment.mTitle = "待付款";
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				} // End of onClick
			});
			// 待收货
			mActivity.findViewById(R.id.idBtnProcessing).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity.isLogined()) {
						MyDingDanFragment fragment = new MyDingDanFragment();
						fragment.mbShowTabBar = false;
						fragment.mId = R.id.idProcessing;
						fragment.mTitle = "待收货";
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				} // End of onClick
			});
			// 已完成
			mActivity.findViewById(R.id.idBtnCompleted).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity.isLogined()) {
						MyDingDanFragment fragment = new MyDingDanFragment();
						fragment.mbShowTabBar = false;
						fragment.mId = R.id.idCompleted;
						fragment.mTitle = "已完成";
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				} // End of onClick
			});
			// 收货地址
			mActivity.findViewById(R.id.idShippingAddress).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity.isLogined()) {
						AddressListFragment fragment = new AddressListFragment();
						fragment.mbShowTabBar = false;
						// The address list is the only screen here that also turns on its
						// right-hand title button.
						fragment.mbShowRightBtn = true;
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				} // End of onClick
			});
			// 修改密码
			mActivity.findViewById(R.id.idModifyPassword).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity.isLogined()) {
						ModifyPasswordFragment fragment = new ModifyPasswordFragment();
						fragment.mbShowTabBar = false;
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				} // End of onClick
			});
			// 推荐码
			mActivity.findViewById(R.id.idFriendCode).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity.isLogined()) {
						TuijianFragment fragment = new TuijianFragment();
						fragment.mbShowTabBar = false;
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				} // End of onClick
			});
			// 退换货
			mActivity.findViewById(R.id.idRefund).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity.isLogined()) {
						TuiHuanHuoFragment fragment = new TuiHuanHuoFragment();
						fragment.mbShowTabBar = false;
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				} // End of onClick
			});
			// 我的积分
			mActivity.findViewById(R.id.idMyPoint).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mActivity.isLogined()) {
						MyJiFenFragment fragment = new MyJiFenFragment();
						fragment.mbShowTabBar = false;
						// Passes the points from the last loaded user, so the value may be stale
						// if loadUserInfo has not yet returned.
						fragment.mJifenValue = Global.mUser.u_point;
						mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
					}
				} // End of onClick
			});
		} // End of if
	}

	private void loadUserInfo() {
		// The spinner is closed as the first step of the callback, so it goes away on both success
		// and failure.
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		// Swaps in a fresh User built from the current uid and token before GetUserInfo runs; the
		// callback then reads its fields from Global.mUser.
		Global.mUser = new User(Global.mUser.uid, Global.mUser.token);
		Global.mUser.GetUserInfo(new ObjectHttpResponseHandler() {
			
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable lastThrown) {
				spinner.hide();
				try {
					if (isSuccess) {
						TextView viewName = (TextView)mActivity.findViewById(R.id.idUserName);
						// If the user has left this screen, the name view can no longer be found
						// and the whole update is skipped.
						if (viewName != null) {
							viewName.setText(Global.mUser.u_name);
							TextView viewJifen = (TextView)mActivity.findViewById(R.id.idJifenValue);
							viewJifen.setText(Global.mUser.u_point);
							PolygonImageView viewAvatar = (PolygonImageView)mActivity.findViewById(R.id.idAddImageView);
						    imageLoader.displayImage(Global.mUser.u_avatar+"?cache="+13, viewAvatar, options);
						    // Badges are created once per view (a badge wraps its target); later loads
						    // reuse them. showDisplayCount needs them non-null, so it may only run after this.
						    View waiting = mActivity.findViewById(R.id.idLayoutWaiting);
						    // A badge shares its target's parent while it still wraps that target.
						    // A differing parent means the layout was inflated anew, so both
						    // badges are built again for the new views.
						    if (mBadgeWaiting == null || mBadgeWaiting.getParent() != waiting.getParent()) {
						    	mBadgeWaiting = new BadgeView(mActivity, waiting);
						    	mBadgeProcessing = new BadgeView(mActivity, mActivity.findViewById(R.id.idLayoutProcessing));
						    	mBadgeWaiting.setTextSize(10f);
						    	mBadgeProcessing.setTextSize(10f);
						    }
						    showDisplayCount();
						}
					} else {
						// On failure the status code alone chooses the message shown.
						Constant.Toast(mActivity, statusCode);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * The counts are compared as strings. "0" hides a badge, and any other value, such as "3", is
	 * written into it and shown. The method must run after both badges exist.
	 */
	protected void showDisplayCount() {
		if (Global.mUser.readycnt.equals("0")) {
			mBadgeWaiting.hide();
		} else {
			mBadgeWaiting.setText(Global.mUser.readycnt);
			mBadgeWaiting.show();
		}
		if (Global.mUser.processcnt.equals("0")) {
			mBadgeProcessing.hide();
		} else {
			mBadgeProcessing.setText(Global.mUser.processcnt);
			mBadgeProcessing.show();
		}
	}

}
