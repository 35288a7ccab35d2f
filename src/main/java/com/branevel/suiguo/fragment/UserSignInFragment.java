/*
 * Runs the sign-in screen: onCreateView inflates the layout, and each onResume hides the tab bar,
 * looks up the two input fields through the activity and wires three buttons. The sign-in button
 * first calls isVerify, which leaves a message in errMsg when it fails. If the input passes, the
 * button shows a wait dialog and sends the id and password through User.Signin. On success it
 * calls login with Global.mUser, fetches user info and then goes back. The sign-up and
 * forget-password buttons push new fragments with mbShowTabBar set to false.
 */
package com.branevel.suiguo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.User;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

/**
 * 用于实现登入界面的Fragment类
 */

public class UserSignInFragment extends BaseFragment {

	/**
	 * Looked up in onResume, so these are null until the fragment first resumes; isVerify and the
	 * sign-in handler both read them.
	 */
	private EditText idUserId;
	private EditText idPassword;
	/**
	 * Set by isVerify only when it returns false, and shown as a toast by the click handler right
	 * after.
	 */
	private String errMsg;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		// Passing false lets the fragment system attach the view to container itself.
		return inflater.inflate(R.layout.fragment_signin, container, false);
	}

	@Override
	public boolean onBackPressed() {

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity.onShowTabBar(false);
		// Views are found through the activity, not the fragment's own view, and found again on
		// each resume.
		idUserId = (EditText) mActivity.findViewById(R.id.idUserId);
		idPassword = (EditText) mActivity.findViewById(R.id.idPassword);

		// 设置标题栏
		TextView main_title = (TextView) mActivity.findViewById(R.id.main_title);
		main_title.setText("登录");
		// 注册按钮，点击注册按钮后，弹出注册界面，并且维护好堆栈，避免堆栈溢出
		LinearLayout signUp = (LinearLayout) mActivity.findViewById(R.id.idSignUp);
		signUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Called before the push here but not in the forget-password handler, so the two
				// buttons leave the back stack in different states.
				mActivity.popFragmentsWithoutAnimation();
				// 插入到堆栈中的类，不需要打开tabbar
				UserSignUpFragment userSignUpFragment = new UserSignUpFragment();
				userSignUpFragment.mbShowTabBar = false;
				mActivity.pushFragments(mActivity.mCurrentTab, userSignUpFragment, true, true);
			}
		});
		// “忘记密码按钮”，点击“忘记密码按钮”后，弹出忘记密码界面，并且要维护好堆栈
		LinearLayout forgetPassword = (LinearLayout) mActivity.findViewById(R.id.idForgetPassword);
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 插入到堆栈中的类，不需要打开tabbar
				UserForgetPasswordFragment forgetPasswordFragment = new UserForgetPasswordFragment();
				forgetPasswordFragment.mbShowTabBar = false;
				mActivity.pushFragments(mActivity.mCurrentTab, forgetPasswordFragment, true, true);
			}
		});
		// “登录”按钮点击事件
		LinearLayout signIn = (LinearLayout) mActivity.findViewById(R.id.idSignInlinearLayout);
		signIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 第一步，验证输入
				if (isVerify()) {
					// 弹出等待对话框
					final WaitDialog spinner = new WaitDialog(mActivity);
					// The dialog is hidden in each result branch below, on both the sign-in reply
					// and the user-info reply.
					spinner.show();
					// 第二步，通过验证，通过网络请求登录
					User.Signin(idUserId.getText().toString(), idPassword.getText().toString(), Global.mUser, new ObjectHttpResponseHandler() {
						@Override
						public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
									// 如果返回值是成功的，则登录完成
									if (isSuccess) {
										// login runs before user info is fetched, so if
										// GetUserInfo fails a toast shows and the screen stays
										// open although login was already called.
										mActivity.login(Global.mUser);
										// 登入成功后，要获取用户信息
										Global.mUser.GetUserInfo(new ObjectHttpResponseHandler() {
											@Override
											public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
												// 获取用户信息后，关闭wait对话框
												spinner.hide();
												// 获取用户信息后
												if (isSuccess) {
													// 登入成功，退回上一级界面
													mActivity.onBackPressed();
												}
												else {
													// 错误码描述
													Constant.Toast(mActivity, statusCode);
												}
											}
										});
									}
									else {
										// 登录失败，显示错误
										spinner.hide();
										// Four known sign-in codes map to their own strings; any
										// other code goes to Constant.Toast.
										switch (statusCode) {
											case Constant.EC_FAIL_LOGIN:
												Toast.makeText(mActivity, mActivity.getString(R.string.signin_failure), Toast.LENGTH_SHORT).show();
												break;
											case Constant.EC_FAIL_NO_FOUND_USER:
												Toast.makeText(mActivity, mActivity.getString(R.string.signin_user_name_no_found), Toast.LENGTH_SHORT).show();
												break;
											case Constant.EC_FAIL_PASSWORD_NO_MATCH:
												Toast.makeText(mActivity, mActivity.getString(R.string.signin_password_no_match), Toast.LENGTH_SHORT).show();
												break;
											case Constant.EC_UNKNOWN_ERR:
												Toast.makeText(mActivity, mActivity.getString(R.string.unknown_from_server_error), Toast.LENGTH_SHORT).show();
												break;
											default:
												Constant.Toast(mActivity, statusCode);
												break;
										}
									}

								}
					});

				}
				else{
					// errMsg was just written by the failing isVerify call.
					Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
				}
			}

		});

	}

	/**
	 * 验证用户输入
	 * 
	 * @return 输入是否有效
	 */
	protected boolean isVerify() {
		String strUserId = idUserId.getText().toString();
		String strPassword = idPassword.getText().toString();

		// Length counts UTF-16 chars: "ab" (2) fails, "abc" (3) and a 20-char id pass, 21 chars
		// fail.
		if (strUserId.length() < 3 || strUserId.length() > 20) {
			errMsg = mActivity.getString(R.string.userid_length_error);
			return false;
		}
		// There is no upper limit: 5 chars fail and 6 pass. The id is checked first, so when both
		// are bad only the id message is shown.
		if (strPassword.length() < 6) {
			errMsg = mActivity.getString(R.string.password_length_error);
			return false;
		}
		return true;
	}
}
