/*
 * Edits the logged-in user's profile. On resume it shows the avatar and name from Global.mUser and
 * wires the name submit and the photo upload. The photo path is a chain of activity results:
 * onUploadImage lets the user take or pick a photo, and onActivityResult sends either one to a
 * crop activity through startPhotoZoom. The cropped result is then compressed and uploaded by
 * getImageToView. The avatar view changes only after the upload succeeds.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.User;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.grobas.view.PolygonImageView;

import org.json.JSONException;

public class UserInfoFragment extends BaseFragment {

	/**
	 * The camera writes to this name in the external storage root, and the camera branch of
	 * onActivityResult reads it back from the same place.
	 */
	private static final String IMAGE_FILE_NAME = "userImage.jpg";
	/**
	 * The three request codes must stay distinct, because onActivityResult tells the steps apart
	 * by them alone. Requests are started on mActivity, so results reach this method only if the
	 * activity forwards them; 1 and 2 are the scanner's there.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 3;
	private static final int RESULT_REQUEST_CODE = 4;
	
	private PolygonImageView userIconView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shows the add-photo placeholder while loading, with caching turned off as on the user
	 * screen.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_info_addphoto).cacheInMemory(false)
			.cacheOnDisk(false).build();
	private Button btnUploadPhoto;
	private Button btnSubmit;
	private EditText mUserName;
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_user_info, container, false);
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		((TextView)mActivity.findViewById(R.id.main_title)).setText("个人资料");
		
		userIconView = (PolygonImageView)mActivity.findViewById(R.id.idAddImageView);
		btnUploadPhoto = (Button)mActivity.findViewById(R.id.btnUploadPhoto);
		btnUploadPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onUploadImage();
			}
		});
		
		btnSubmit = (Button)mActivity.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final WaitDialog spinner = new WaitDialog(mActivity);
				spinner.show();
				// The request goes through a User carrying only uid and token; Global.mUser keeps
				// the loaded name and avatar for a failure or a later resume.
				new User(Global.mUser.uid, Global.mUser.token).SetUserInfo(mUserName.getText().toString(), new ObjectHttpResponseHandler() {
					@Override
					public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable lastThrown) {
						spinner.hide();
						// A successful save leaves the screen through the activity's back
						// handling.
						if (isSuccess) {
							mActivity.onBackPressed();
						} else {
							switch (statusCode) {
							// This status code gets its own message; every other code falls back
							// to the generic toast.
							case Constant.EC_CANNOT_MODIFY_USERNAME:
								Constant.Toast(mActivity, mActivity.getString(R.string.cant_modify_user_name));
								break;
							default:
								Constant.Toast(mActivity, statusCode);
								break;
							}
						}
					}
				});
			}
		});
		
	    imageLoader.displayImage(Global.mUser.u_avatar+"?cache="+13, userIconView, options);
		// The listener above reads mUserName only when clicked, so assigning it after the listener
		// is set still works.
		mUserName = (EditText)mActivity.findViewById(R.id.idUserName);
		mUserName.setText(Global.mUser.u_name);
	}

	
	/**
	 * 上传照片
	 */
	private void onUploadImage() {
		String[] photoType = {mActivity.getString(R.string.take_photo), 
				mActivity.getString(R.string.upload_from_photo_library)};
		// Passing -1 preselects no item; index 0 is take photo, and any other index picks from the
		// library.
		new AlertDialog.Builder(getActivity()).setSingleChoiceItems(photoType, -1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					onTakePhoto();
				} else {
					onPickImage();
				}
				// The dialog is dismissed after either branch has started its activity.
				dialog.dismiss();
			}
		}).show();
		
	}

	/**
	 * 拍照
	 */
	private void onTakePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// When storage is not mounted, no output file is set, and the camera result later shows a
		// toast instead of cropping.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		}
		mActivity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	/**
	 * 从图片库挑选图片
	 */
	private void onPickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}

	/**
	 * 从图片库或者拍照中处理照片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel at any step ends the chain without touching the avatar.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		
		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			if (data != null) {
				// The gallery reply carries the chosen image's Uri, which becomes both the input
				// and the output of the crop.
				startPhotoZoom(data.getData());
			}
			break;
		case CAMERA_REQUEST_CODE:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
				// The Uri is rebuilt from the same path given to the camera, because this branch
				// does not read the reply intent.
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(getActivity(), "Cannot find image taken from camera",
						Toast.LENGTH_LONG).show();
			}
			break;
		case RESULT_REQUEST_CODE:
			if (data != null) {
				try {
					// A crop result with no intent is dropped; errors from the upload preparation
					// are only printed.
					getImageToView(data);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * 获取用户选取的图片并转换成bitmap，然后通过网络上传
	 * @param data
	 * @throws IOException 
	 * @throws JSONException 
	 */
	private void getImageToView(Intent data) throws IOException, JSONException {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap comes back under "data" because startPhotoZoom asks for
			// return-data.
			final Bitmap photo = extras.getParcelable("data");
			// The capacity is only a starting size: a 320 x 320 crop gives 102400 bytes, and the
			// stream grows if more is needed.
			ByteArrayOutputStream os = new ByteArrayOutputStream(photo.getWidth()*photo.getHeight());
			// JPEG quality 20 on the 0 to 100 scale keeps the upload small.
			photo.compress(Bitmap.CompressFormat.JPEG, 20, os);
			InputStream is = new ByteArrayInputStream(os.toByteArray());
			final WaitDialog spinner = new WaitDialog(mActivity);
			spinner.show();
			Global.mUser.UploadUserImage(is, new ObjectHttpResponseHandler() {
				@Override
				public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable lastThrown) {
					spinner.hide();
					if (isSuccess) {
						// Shows the local bitmap directly instead of reloading the avatar from the
						// server.
						userIconView.setImageBitmap(photo);
					} else {
						Constant.Toast(mActivity, statusCode);
					}
				}
			});
		}
	}

	/**
	 * 选取图片后对图片进行裁剪
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Output points back at the input Uri, so the crop writes over the source image.
		intent.putExtra("output", uri);
		//下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX/Y 是裁剪框的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX/Y 输出的大小
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// Returns the cropped bitmap in the reply's extras, where getImageToView reads it.
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	
}
