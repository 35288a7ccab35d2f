/*
 * Starts the app by loading system settings from the server and comparing the server's Android
 * version with the installed one. It then either opens MainActivity or offers an update. Accepting
 * the update deletes the local database and downloads the new APK while showing a percentage. The
 * APK goes to the installer only if its package name and signatures match the installed app. A
 * non-200 settings response closes the activity with a toast, while a failed download, a declined
 * update or an unreadable version all lead to MainActivity.
 */
package com.branevel.suiguo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.branevel.suiguo.R;
import com.branevel.suiguo.app.SuiguoApp;
import com.branevel.suiguo.db.DatabaseHelper;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.utils.AppUtils;
import com.branevel.suiguo.utils.Global;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class SplashActivity extends Activity {
	public final static int SPLASH_DELAY = 1000;

	private View mPercentLayout;
	private TextView mTxtPercent;
	private ProgressBar mProgressBar;
	
	private final int APPINSTALL_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);

		 SuiguoApp.config();

		mTxtPercent = (TextView) findViewById(R.id.txt_percent);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mPercentLayout = findViewById(R.id.percentLayout);

		// Any status other than 200 shows a server-error toast and finishes this activity, so
		// nothing else opens. On 200, checkVersion either returns true and MainActivity opens at
		// once, or it shows the update dialog and its buttons decide what happens next.
		Global.mSetting.GetSystemSettingList(new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable){
				switch(statusCode) {
				case HttpStatus.SC_OK:
						if (checkVersion()) showMain();
						break;
					default:
						Toast.makeText(SplashActivity.this, getString(R.string.unknown_from_server_error), Toast.LENGTH_LONG).show();
						SplashActivity.this.finish();
						break;
				}
			}
		});
	}
	
	/**
	 * Returns true when no update is needed. Returns false after showing the update dialog, and
	 * the caller must then not navigate. It relies on Global.mSetting having been loaded by the
	 * settings request.
	 */
	protected boolean checkVersion() {	
	    try {
	    	String currentVersionStr = AppUtils.getAppVersion(this, this.getPackageName());
            
	    	// Versions are compared part by part as numbers, so "1.10" is newer than "1.9" and "1.0.1" than "1.0".
	    	String[] newVersion = Global.mSetting.app_android_version.split("\\.");
            String[] currentVersion = currentVersionStr.split("\\.");
            // Missing parts count as 0, and the loop stops at the first part that differs. Server
            // "2.1" against installed "2.0.5" compares 2 with 2, then 1 with 0, giving 1, so the
            // dialog appears. "2.0" against "2" stays 0, so the versions count as equal.
            int compare = 0;
            for (int i = 0; compare == 0 && i < Math.max(newVersion.length, currentVersion.length); i++)
            	compare = Integer.compare(i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0, i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0);
            if(compare > 0) {
            	new AlertDialog.Builder(this)
    		    .setTitle(getString(R.string.alert_title))
    	    	.setMessage(getString(R.string.alert_confirm_update_version))
    	    	.setIcon(android.R.drawable.ic_dialog_alert)
    	    	.setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener(){
    				public void onClick(DialogInterface dialog, int whichButton){
    					update();
    	    	    }
    	    	})
    	    	.setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {						
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					SplashActivity.this.showMain();
    				}
    			}).show();
    	    	// Returning false stops onResult from calling showMain while the dialog is still
    	    	// open.
    	    	return false;
            }else return true;       	
        } catch(Exception e) {
        	// Any failure, such as a version part that is not a number, is logged and treated as
        	// up to date, so the user still reaches MainActivity.
        	Log.e("Splash", "checkVersion():", e);
            return true;
        }
	}

	/**
	 * Deletes the local database file by name; errors are printed and ignored, so the update
	 * continues.
	 */
	private void clearDB() {
		try {
			Context ctx = getApplicationContext();
			ctx.deleteDatabase(DatabaseHelper.DATABASE_NAME);			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false at once; the download result arrives later through the handler callbacks
	 * below.
	 */
	private boolean update(){
		//清楚数据库
		clearDB();
		//显示进度条
		toggleProgress(true);
		
		File apkFile = new File(getExternalFilesDir(""), "Suiguo.apk");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Global.mSetting.app_android_apk_url;
		client.get(url, new FileAsyncHttpResponseHandler(apkFile, true){
	        @Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
	        	toggleProgress(false);
	        	Toast.makeText(SplashActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
	        	showMain();
	        }

	        @Override
            public void onProgress(long bytesWritten, long totalSize)
            {
                // For example, 512000 of 2048000 bytes gives 25; an unknown size shows 0.
                int percent = totalSize > 0 ? (int) (bytesWritten * 100.0 / totalSize) : 0;
                mTxtPercent.setText(String.valueOf(percent) + "%");
                mProgressBar.setProgress(percent);
            }
	        
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, File file) {
	        	toggleProgress(false);
	        	// A downloaded file whose package name or signatures differ from the installed app
	        	// is deleted and is not installed.
	        	if (!isSignedAsThisApp(file)) {
	        		file.delete();
	        		Toast.makeText(SplashActivity.this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
	        		return;
	        	}
	        	AppUtils.installApp(SplashActivity.this, APPINSTALL_REQUEST_CODE, file.getAbsolutePath());
	        }
		});
		return false;
	}

	/**
	 * Requires the archive to parse, to carry this app's package name, and to have signature
	 * arrays equal to the installed ones, element by element and in order. A null archive, null
	 * signatures or a failed lookup all give false.
	 */
	private boolean isSignedAsThisApp(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) return false;
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	
	/**
	 * 切换进度条显示状态
	 * @param show
	 */
	private void toggleProgress(boolean show) {
		if (show){
			mPercentLayout.setVisibility(View.VISIBLE);
		} else {
			mPercentLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Finishing after starting MainActivity removes the splash screen from the back stack, so
	 * pressing Back on the main screen does not return here.
	 */
	protected void showMain() {
		startActivity(new Intent(this, MainActivity.class));   
		finish();
	}
	
	/**
	 * The settings item is reported as handled but does nothing; other items get the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
