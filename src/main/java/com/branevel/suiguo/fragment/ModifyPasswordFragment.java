/*
 * Lets the logged-in user change their password. onResume sets the title, finds the three input
 * fields and the button, and wires the button. A click first runs isVerify, which either passes or
 * leaves a message in errMsg. Only a pass sends the request with the user's uid and token. Success
 * leaves the screen through the activity's back handling, and failure maps known server codes to
 * specific messages.
 */
package com.branevel.suiguo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.User;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

public class ModifyPasswordFragment extends BaseFragment {
    private EditText idOldPassword;
    private EditText idNewPassword;
    private EditText idConfirmPassword;
    private Button btnModifyPassword;

    /**
     * Written only by isVerify when a check fails and read right after by the click handler, so it
     * holds the message of the latest failed check.
     */
    private String errMsg;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_modifypassword, container, false);
	}
    @Override
    public boolean onBackPressed() {
        return false;
    }
	@Override
	public void onResume() {
		super.onResume();
		TextView title = (TextView)mActivity.findViewById(R.id.main_title);
		title.setText("修改密码");

        idOldPassword = (EditText)mActivity.findViewById(R.id.idOldPassword);
        idNewPassword = (EditText)mActivity.findViewById(R.id.idNewPassword);
        idConfirmPassword = (EditText)mActivity.findViewById(R.id.idConfirmPassword);
        btnModifyPassword = (Button) mActivity.findViewById(R.id.btnModifyPassword);
        btnModifyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs on each click before any request, so bad input never reaches the
                // server.
                if(isVerify()){
                    final WaitDialog spinner = new WaitDialog(mActivity);
                    spinner.show();
                    // Requires Global.mUser to be set, because its uid and token are read
                    // directly. The new password is passed before the old one, and swapping them
                    // would send the wrong values.
                    User.ModifyPassword(Global.mUser.uid,
                            Global.mUser.token,
                            idNewPassword.getText().toString(),
                            idOldPassword.getText().toString(),
                            new ObjectHttpResponseHandler(){
                                @Override
                                public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                    spinner.hide();
                                    if(isSuccess){
                                        // On success the screen closes through the activity's back
                                        // action, which returns to the previous page.
                                        mActivity.onBackPressed();
                                    }else{
                                        // Three known codes get their own messages, and any other
                                        // status code goes to Constant.Toast.
                                        switch (statusCode){
                                            case Constant.EC_UNKNOWN_ERR:
                                                Toast.makeText(mActivity, mActivity.getString(R.string.unknown_from_server_error) , Toast.LENGTH_SHORT).show();
                                                break;
                                            case Constant.EC_FAIL_MODIFY_PASSWORD:
                                                Toast.makeText(mActivity, mActivity.getString(R.string.modify_password_fail), Toast.LENGTH_SHORT).show();
                                                break;
                                            case Constant.EC_FAIL_PASSWORD_NO_MATCH:
                                                Toast.makeText(mActivity, mActivity.getString(R.string.modify_password_no_match), Toast.LENGTH_SHORT).show();
                                                break;
                                            default:
                                                Constant.Toast(mActivity, statusCode);
                                                break;
                                        }
                                    }
                                }
                            });
                }else{
                    Toast.makeText(mActivity, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
	}
	/**
	 * Runs its checks in order, and the first failure sets errMsg and returns false. First the old
	 * and new passwords must each have at least 6 characters, then the confirmation must equal the
	 * new one. For example, old "abc" fails on length even if the others match, and new "abcdef"
	 * with confirmation "abcdeg" fails the match check. The confirmation is not length-checked on
	 * its own, but equal to the new password it is also at least 6 long.
	 */
	protected boolean isVerify(){
        String oldPassword = idOldPassword.getText().toString();
		String newPassword = idNewPassword.getText().toString();
		String confirmPassword = idConfirmPassword.getText().toString();
        if(oldPassword.length() < 6 ||
           newPassword.length() < 6) {
            errMsg = mActivity.getString(R.string.password_length_error);
            return false;
        }
		if(!newPassword.equals(confirmPassword)) {
            errMsg = mActivity.getString(R.string.password_confirm_invalid);
			return false;
		}
		return true;
	}
}
