/*
 * Builds the home tab screen from a single Home response. init runs once the host activity exists:
 * it swaps in the new title bar, wires the title and news-bar buttons, and calls
 * Home.GetHomeSettings with mHome while a WaitDialog spins. On success, initUI walks mHome.blocks
 * in order and stacks either the eight-button menu grid (which also starts the rotating news
 * ticker) or a product block into mBodyView, then copies mHome.banners into a looping ViewPager.
 * onResume and onStop toggle the two title bars, and onDestroyView stops the banner thread and the
 * news Timer.
 */
package com.branevel.suiguo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.libs.zxing.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.Banners;
import com.branevel.suiguo.network.object.Blocks;
import com.branevel.suiguo.network.object.Buttons;
import com.branevel.suiguo.network.object.Home;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.utils.LogUtils;
import com.branevel.suiguo.widget.WaitDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class HomeFragment extends BaseFragment {
	
	public final static int TAB_INDEX_HOME = 0;
	public final static int TAB_INDEX_CATEGORY = 1;
	public final static int TAB_INDEX_FIND = 2;
	public final static int TAB_INDEX_BUCKET = 3;
	public final static int TAB_INDEX_USER = 4;
	

    /**
     * Banner image URLs, kept in the same order as mHome.banners, so an index into this list is
     * also an index into mHome.banners; the banner click handler relies on that.
     */
    private final ArrayList<String> sliderImageList = new ArrayList<String>();
    /**
     * Number of news ticks so far; taken modulo the news list size to pick the entry shown, and
     * never reset between calls.
     */
    private int mIndexFlag = 0;
    /**
     * News ticker timer; at most one is kept, because startNewsTimerTask cancels any earlier timer
     * before scheduling a new one.
     */
    private Timer mTimer;
    /**
     * Background thread that asks for one page advance every five seconds; it is started only when
     * there are two or more banner images.
     */
    private Thread mBannerThread;
    /**
     * Set to 1 while initUI builds the blocks, so a call arriving during that work does nothing;
     * set back to 0 once the body is attached.
     */
    private int mLock = 0;
	/**
	 * Passed to Home.GetHomeSettings; every builder below reads its banners, blocks, buttons, news
	 * and ordercount.
	 */
	private Home mHome = new Home();
	public final ArrayList<Home> homeList =new ArrayList<Home>();
	private LinearLayout mViewNews;
	private TextView mTxtNews;
	private LinearLayout mScrollContentPart;
	
	/**
	 * Built in init and filled block by block; initUI attaches it to the scroll content only after
	 * every block is in place.
	 */
	private LinearLayout mBodyView;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by the block and menu images: results are cached in memory and on disk, so rebuilding
	 * the screen can reuse them.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();
	
	/**
	 * Parallel arrays of the eight icon and label slots in the menu grid; entry i of each is
	 * paired with mHome.buttons.get(i).
	 */
	private int[] idAryImageView = new int[]{R.id.idImage1,R.id.idImage2,R.id.idImage3,R.id.idImage4,R.id.idImage5,R.id.idImage6,R.id.idImage7,R.id.idImage8};
	private int[] idAryTextView = new int[]{R.id.idtext1,R.id.idtext2,R.id.idtext3,R.id.idtext4,R.id.idtext5,R.id.idtext6,R.id.idtext7,R.id.idtext8};
	
	/**
	 * Countdown row of the most recent type-2 header with showtime set; each such block overwrites
	 * it.
	 */
	private LinearLayout showTime;
	
	@SuppressLint("InflateParams")
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated without attaching; its children are later looked up through mActivity, not
		// through this view.
		return inflater.inflate(R.layout.fragment_home, container, false);
		
	}
	
	protected void initBanner(){
		// Stays up until the request answers; initUI hides it on success, and the else branch
		// hides it on failure.
		final WaitDialog spinner = new WaitDialog(mActivity);
	    spinner.show();
		
		// Uses the signed-in user's uid and token; on success initUI builds everything from mHome,
		// and on failure Constant.Toast is given the status code.
		Home.GetHomeSettings(Global.mUser.uid, Global.mUser.token, mHome, new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int len, Throwable throwable) {
			if (isSuccess) {
				initUI(spinner);
			}else {
				spinner.hide();
				
				Constant.Toast(mActivity, statusCode);
			}
		}
	});	
	}
	
	/**
	 * Copies banner URLs only while sliderImageList is empty, so a repeat call reuses the earlier
	 * URLs and only rebuilds the pager; with no banners in mHome, showBanner is never reached.
	 */
	public void getBanner(){
		if (mHome != null) {
			//取得广告
        if (sliderImageList.size() <= 0) {
			sliderImageList.clear();
			for (int i = 0; i < mHome.banners.size(); i++) {
				sliderImageList.add(mHome.banners.get(i).sb_imageurl);
			}
            if (sliderImageList.size() > 0 ){
            	showBanner();
            }
		}else {
			showBanner();
		}
    }
}
	
	@Override
	public void onResume() {
		// Returning to this fragment brings back the new title bar that onStop swapped out.
		super.onResume();
		initHeader();
	}	
	
	private void initHeader(){
		mActivity.findViewById(R.id.idTitleBar).setVisibility(View.GONE);
		mActivity.findViewById(R.id.idTitleBar_new).setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init looks its views up through mActivity, which finds them only after the fragment's
		// view has joined the activity's hierarchy, so it runs here rather than in onCreateView.
		init();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Hands the old title bar back to other screens once this fragment is no longer visible.
		mActivity.findViewById(R.id.idTitleBar_new).setVisibility(View.GONE);
		mActivity.findViewById(R.id.idTitleBar).setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The banner's auto-scroll and the news ticker end with the view; a rebuilt view starts
		// them again.
		if (mBannerThread != null) {
			// The interrupt wakes the banner thread from its sleep, and its catch block returns,
			// which ends the thread.
			mBannerThread.interrupt();
			mBannerThread = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	
	private void init(){
		
		
		// Same title-bar swap as onResume, done here for the first display.
		mActivity.findViewById(R.id.idTitleBar_new).setVisibility(View.VISIBLE);
		mActivity.findViewById(R.id.idTitleBar).setVisibility(View.GONE);
		
		mActivity.findViewById(R.id.title_left_button_new).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the scanner with request code 1 through the activity, so the result is
				// delivered to the activity rather than to this fragment.
				mActivity.startActivityForResult(new Intent(mActivity,CaptureActivity.class), 1);
				
			}
		});
		mActivity.findViewById(R.id.title_address).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddressListFragment fragment = new AddressListFragment();
				// The address list is opened without the tab bar and with its right button, then
				// pushed onto the current tab through pushFragments.
				fragment.mbShowTabBar = false;
				fragment.mbShowRightBtn = true;
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});
		
		mActivity.findViewById(R.id.title_right_button_new).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The old title bar is restored before FindFragment is pushed onto the current
				// tab.
				mActivity.findViewById(R.id.idTitleBar_new).setVisibility(View.GONE);
				mActivity.findViewById(R.id.idTitleBar).setVisibility(View.VISIBLE);
				FindFragment fragment =new FindFragment();
				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
			}
		});
		
		mViewNews = (LinearLayout) mActivity.findViewById(R.id.idNewsTextLi);
		mTxtNews = (TextView) mActivity.findViewById(R.id.idNewsText);
		mViewNews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.communiteService("");
			}
		});
		mScrollContentPart =(LinearLayout) mActivity.findViewById(R.id.idScorllContent);
		
		
		// Created in code, not inflated; it is added to mScrollContentPart only at the end of
		// initUI.
		mBodyView = new LinearLayout(mActivity);
		mBodyView.setOrientation(LinearLayout.VERTICAL);
		
		initBanner();
		
	}
	
	private void initUI(WaitDialog spinner){
		int i;
		// Builds only when no other build holds mLock, and holds it for the whole pass.
		if(mLock==0){
		    mLock = 1;
			for (i = 0; i < mHome.blocks.size(); i++) {			    
			// Type "1" is the menu grid; any other type is treated as a product block and is built
			// from its index in mHome.blocks.
			if (mHome.blocks.get(i).hs_type.equals("1")) {
				getMenuBlockView();
			}else { 
				getNormalView(i);
			}
		}
			// The spinner closes once every block exists, the banner is set up next, and the body
			// is attached last so all blocks appear together.
			spinner.hide();
			getBanner();
			mScrollContentPart.addView(mBodyView);
			initBadgeForRightBtn();
			mLock = 0;
		}
		
	}
	
	private void initBadgeForRightBtn(){
		mActivity.mBadgeForRightBtn.setTextSize(10);
		// Only the exact string "0" hides the badge; any other value is shown as the badge text.
		if (mHome.ordercount.equals("0")) {
			mActivity.mBadgeForRightBtn.hide();
		}else {
			mActivity.mBadgeForRightBtn.setText(mHome.ordercount);
			mActivity.mBadgeForRightBtn.show();
		}
	}
	
	
	/**
	 * Builds one product block from mHome.blocks.get(position). hs_layout "0" selects format 1
	 * with one image, "1" selects format 2 with three captioned images, and any other value
	 * selects format 3 with three images. hs_headertype "1" or "2" then adds a header, and any
	 * other value adds none. Each image click passes that slot's link type, product id, function
	 * and URL to mActivity.action, reading the block again at click time.
	 */
	protected void getNormalView(final int position){
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.home_normal_block, null);
		//item of normal_block
		LinearLayout partBlock = (LinearLayout) itemView.findViewById(R.id.idNormalBlock);
		LinearLayout headerBlock = (LinearLayout) itemView.findViewById(R.id.idHeaderType);
		//format 1,2,3
		if (mHome.blocks.get(position).hs_layout.equals("0")) {
			LayoutInflater format1Inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View format1View = format1Inflater.inflate(R.layout.product_show_format1, null);
			ImageView imageView1 = (ImageView) format1View.findViewById(R.id.idImagePart);
			// A slot whose link type is "0" and that has no custom picture shows the product's own
			// image; in every other case the custom hs_picture is shown.
			if (mHome.blocks.get(position).hs_linktype1.equals("0") && mHome.blocks.get(position).hs_picture1.equals("")) {
				imageLoader.displayImage(mHome.blocks.get(position).p_imageurl1, imageView1,options);
			}else {
				imageLoader.displayImage(mHome.blocks.get(position).hs_picture1, imageView1,options);
			}
			imageView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Blocks b = mHome.blocks.get(position);
					mActivity.action(b.hs_linktype1, b.hs_pid1, b.hs_func1,b.func_url1);
				}
			});
			
			// Format 1 is full width and half the width tall; with mGWidth at 1080 the block is
			// 540 high.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mActivity.mGWidth /2 );
			format1View.setLayoutParams(params);
			format1View.requestLayout();
			partBlock.addView(format1View);
		}else if (mHome.blocks.get(position).hs_layout.equals("1")) {
			LayoutInflater format2Inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View format2View = format2Inflater.inflate(R.layout.product_show_format2, null);
			ImageView imageView1 = (ImageView) format2View.findViewById(R.id.idImagePart1);
			// In format 2 a product slot also fills in the name and a price prefixed with ￥, while
			// a custom-picture slot hides that caption row instead.
			if (mHome.blocks.get(position).hs_linktype1.equals("0") && mHome.blocks.get(position).hs_picture1.equals("")) {
				imageLoader.displayImage(mHome.blocks.get(position).p_smallimage1, imageView1,options);
				TextView textDes1 = (TextView) format2View.findViewById(R.id.idProductDes1);
				textDes1.setText(mHome.blocks.get(position).p_name1);
				TextView textPrice1 = (TextView) format2View.findViewById(R.id.idProductPrice1);
				textPrice1.setText("￥" + mHome.blocks.get(position).pu_price1);
			}else {
				LinearLayout comment1 =(LinearLayout) format2View.findViewById(R.id.idComment1);
				comment1.setVisibility(View.GONE);
				imageLoader.displayImage(mHome.blocks.get(position).hs_picture1, imageView1,options);
			}
			imageView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Blocks b = mHome.blocks.get(position);
					mActivity.action(b.hs_linktype1, b.hs_pid1, b.hs_func1,b.func_url1);
				}
			});
			ImageView imageView2 = (ImageView) format2View.findViewById(R.id.idImagePart2);
			if (mHome.blocks.get(position).hs_linktype2.equals("0") && mHome.blocks.get(position).hs_picture2.equals("")) {
				imageLoader.displayImage(mHome.blocks.get(position).p_smallimage2, imageView2,options);
				TextView textDes2 = (TextView) format2View.findViewById(R.id.idProductDes2);
				textDes2.setText(mHome.blocks.get(position).p_name2);
				TextView textPrice2 = (TextView) format2View.findViewById(R.id.idProductPrice2);
				textPrice2.setText("￥" + mHome.blocks.get(position).pu_price2);
			}else {
				LinearLayout comment2 =(LinearLayout) format2View.findViewById(R.id.idComment2);
				comment2.setVisibility(View.GONE);
				imageLoader.displayImage(mHome.blocks.get(position).hs_picture2, imageView2,options);
			}
			imageView2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Blocks b = mHome.blocks.get(position);
					mActivity.action(b.hs_linktype2, b.hs_pid2, b.hs_func2,b.func_url2);
				}
			});
			ImageView imageView3 = (ImageView) format2View.findViewById(R.id.idImagePart3);
			if (mHome.blocks.get(position).hs_linktype3.equals("0") && mHome.blocks.get(position).hs_picture3.equals("")) {
				imageLoader.displayImage(mHome.blocks.get(position).p_smallimage3, imageView3,options);
				TextView textDes3 = (TextView) format2View.findViewById(R.id.idProductDes3);
				textDes3.setText(mHome.blocks.get(position).p_name3);
				TextView textPrice3 = (TextView) format2View.findViewById(R.id.idProductPrice3);
				textPrice3.setText("￥" + mHome.blocks.get(position).pu_price3);
			}else {
				LinearLayout comment3 =(LinearLayout) format2View.findViewById(R.id.idComment3);
				comment3.setVisibility(View.GONE);
				imageLoader.displayImage(mHome.blocks.get(position).hs_picture3, imageView3,options);
			}
			imageView3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Blocks b = mHome.blocks.get(position);
					mActivity.action(b.hs_linktype3, b.hs_pid3, b.hs_func3,b.func_url3);
				}
			});
			
			// Format 2 keeps its inflated height, unlike formats 1 and 3, which are fixed at half
			// the width.
			partBlock.addView(format2View);
		}else {
			LayoutInflater format3Inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View format3View = format3Inflater.inflate(R.layout.product_show_format3, null);
			ImageView imageView1 = (ImageView) format3View.findViewById(R.id.idPartView1);
			// Format 3 uses the full p_imageurl images, as format 1 does, rather than the small
			// images of format 2.
			if (mHome.blocks.get(position).hs_linktype1.equals("0") && mHome.blocks.get(position).hs_picture1.equals("")) {
				imageLoader.displayImage(mHome.blocks.get(position).p_imageurl1, imageView1,options);
			}else {
				imageLoader.displayImage(mHome.blocks.get(position).hs_picture1, imageView1,options);
			}
			imageView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Blocks b = mHome.blocks.get(position);
					mActivity.action(b.hs_linktype1, b.hs_pid1, b.hs_func1,b.func_url1);
				}
			});
			ImageView imageView2 = (ImageView) format3View.findViewById(R.id.idPartView2);
			if (mHome.blocks.get(position).hs_linktype2.equals("0") && mHome.blocks.get(position).hs_picture2.equals("")) {
				imageLoader.displayImage(mHome.blocks.get(position).p_imageurl2, imageView2,options);
			}else {
				imageLoader.displayImage(mHome.blocks.get(position).hs_picture2, imageView2,options);
			}
			imageView2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Blocks b = mHome.blocks.get(position);
					mActivity.action(b.hs_linktype2, b.hs_pid2, b.hs_func2,b.func_url2);
				}
			});
			ImageView imageView3 = (ImageView) format3View.findViewById(R.id.idPartView3);
			if (mHome.blocks.get(position).hs_linktype3.equals("0") && mHome.blocks.get(position).hs_picture3.equals("")) {
				imageLoader.displayImage(mHome.blocks.get(position).p_imageurl3, imageView3,options);
			}else {
				imageLoader.displayImage(mHome.blocks.get(position).hs_picture3, imageView3,options);
			}
			imageView3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Blocks b = mHome.blocks.get(position);
					mActivity.action(b.hs_linktype3, b.hs_pid3, b.hs_func3,b.func_url3);
				}
			});
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mActivity.mGWidth /2 );
			format3View.setLayoutParams(params);
			format3View.requestLayout();
			partBlock.addView(format3View);
		}
		
		
		//Header Type 1 and 2
		if (mHome.blocks.get(position).hs_headertype.equals("1")) {
			LayoutInflater headerInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View headerView = headerInflater.inflate(R.layout.home_product_header1, null);
			TextView text = (TextView) headerView.findViewById(R.id.idTxtTitle1);
			text.setText(mHome.blocks.get(position).hs_header_name);
			LinearLayout ClickFunc1 =(LinearLayout)headerView.findViewById(R.id.idHeaderType1);
			ClickFunc1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Header taps send the block's hs_header_funcid to mActivity.func, reading the
					// block again at click time.
					mActivity.func(mHome.blocks.get(position).hs_header_funcid);
					
				}
			});
			headerBlock.addView(headerView);
		}else if (mHome.blocks.get(position).hs_headertype.equals("2")) {
			LayoutInflater headerInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View headerView = headerInflater.inflate(R.layout.home_product_header2, null);
			TextView text = (TextView) headerView.findViewById(R.id.idTxtTitle2);
			text.setText(mHome.blocks.get(position).hs_header_name);
			// The countdown and the click handler are set up only when hs_header_showtime is
			// "1"; the type-2 header is attached either way.
			if (mHome.blocks.get(position).hs_header_showtime.equals("1")) {
				showTime = (LinearLayout) headerView.findViewById(R.id.idShowTime);
				showTime.setVisibility(View.VISIBLE);
				final Button buttonH = (Button) headerView.findViewById(R.id.idButtonH);
				final Button buttonM = (Button) headerView.findViewById(R.id.idButtonM);
				final Button buttonS = (Button) headerView.findViewById(R.id.idButtonS);
				
				// Current time in whole seconds, because hs_endtime is parsed as a count of
				// seconds.
				long curTime = (new Date().getTime()/1000);
				//结束时间与当前时间的差值
				long interval =Long.valueOf(mHome.blocks.get(position).hs_endtime) - curTime;
				// Counts the remaining seconds down in milliseconds, one tick per second; for
				// example an end time 90061 seconds ahead gives 90061000 ms.
				CountDownTimer timer = new CountDownTimer(interval*1000, 1000) {
					
					@Override
					public void onTick(long millisUntilFinished) {
						//每秒显示一次
						long temp = millisUntilFinished/1000;
						// Splits the seconds left into days, hours, minutes and seconds: 90061 s
						// is 1 day with 3661 s over, which is 1 hour, 1 minute and 1 second.
						long interval_date = temp/(60*60*24);
						//将剩余时间转换成 时 分 秒
						long interval_hour = (temp%(60*60*24))/(60*60);
						long interval_minute = (temp%(60*60*24))%(60*60)/60;
						long interval_second = ((temp%(60*60*24))%(60*60))%60;
						// With a day or more left, the first two buttons show days and hours and
						// the seconds part is hidden, so 90061 s reads 01日 01时; under a day they
						// show hours, minutes and seconds, and the seconds part is shown again.
						if (interval_date != 0) {
							buttonH.setText(twoDigits(interval_date) + "日");
							buttonM.setText(twoDigits(interval_hour) + "时");
							LinearLayout secondNot = (LinearLayout) headerView.findViewById(R.id.idSecond);
							secondNot.setVisibility(View.GONE);
						}else {
							headerView.findViewById(R.id.idSecond).setVisibility(View.VISIBLE);
							buttonH.setText(twoDigits(interval_hour) + "时");
							buttonM.setText(twoDigits(interval_minute) + "分");
							buttonS.setText(twoDigits(interval_second) + "秒");
						}
					}
					
					@Override
					public void onFinish() {
						
					}
				}.start();
				
				LinearLayout clickFunc =(LinearLayout) headerView.findViewById(R.id.idHeaderType2);
				clickFunc.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mActivity.func(mHome.blocks.get(position).hs_header_funcid);
						
					}
				});
			}
			headerBlock.addView(headerView);
		}
		// Appended in turn, so blocks appear in the order of mHome.blocks.
		mBodyView.addView(itemView);
		
		}
	
	/**
	 * Pads values under 10 with a leading zero: 7 becomes "07", while 12 stays "12".
	 */
	private String twoDigits (Long i){
		if (i < 10) {
			return "0"+String.valueOf(i);
		}else {
			return String.valueOf(i);
		}
		
	}
	
	
	@SuppressLint("InflateParams")
	protected void getMenuBlockView(){
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(R.layout.home_menu_block, null);
		for (int i = 0; i < idAryImageView.length; i++) {
			ImageView imageView = (ImageView) itemView.findViewById(idAryImageView[i]);
			imageLoader.displayImage(mHome.buttons.get(i).hb_picture, imageView,options);
			TextView nameText = (TextView) itemView.findViewById(idAryTextView[i]);
			nameText.setText(mHome.buttons.get(i).func_name);
			// A final copy of the loop counter, so each listener keeps its own slot index.
			final int idx = i;
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Buttons b = mHome.buttons.get(idx);
					if (idx ==1) {
						mActivity.action(b.hb_linktype, b.hb_pid, "18",b.hb_url);							
					}else {
						mActivity.action(b.hb_linktype, b.hb_pid, b.func_id,b.hb_url);
						LogUtils.e("HomeFragment", "hb_linktype="+b.hb_linktype+"  hb_pid="+b.hb_pid+" hb_url="+b.hb_url);
					}
				}
			});
		}
		mBodyView.addView(itemView);
		startNewsTimerTask();
	}
	
	/**
	 * Needs both the pager and the dot row from the layout; if the dot row is not found, nothing
	 * is set up.
	 */
	protected void showBanner() {
        if (sliderImageList.size() > 0) {
            ViewPager viewPager = (ViewPager) mActivity.findViewById(R.id.fragment_home_vp_slider);
            LinearLayout dotImageListLinearLayout = (LinearLayout) mActivity.findViewById(R.id.fragment_home_ll_dot_list);
            if (dotImageListLinearLayout != null) {
                setViewPagerAdapter(viewPager, dotImageListLinearLayout);
            }
        }
    }
	
	/**
	 * Builds one dot per image when there are two or more images, installs an adapter that maps
	 * page p to image p mod size, and starts the auto-advance thread.
	 */
	private void setViewPagerAdapter(final ViewPager viewPager, LinearLayout dotImageListLinearLayout) {
        final List<ImageView> dotImageList = new ArrayList<ImageView>();

        ImageView dotImageView;
        LinearLayout.LayoutParams dotLayoutParams;

        if (sliderImageList.size() > 1) {
            for (int i = 0; i < sliderImageList.size(); i++) {
                dotImageView = new ImageView(mActivity);
                dotImageView.setAdjustViewBounds(true);
                dotLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                dotImageView.setLayoutParams(dotLayoutParams);

                if (i == 0) {
                    dotImageView.setImageResource(R.drawable.icon_common_dot_active);
                    dotLayoutParams.setMargins(0, 0, 0, 0);
                    dotImageList.add(dotImageView);
                } else {
                    dotImageView.setImageResource(R.drawable.icon_common_dot_normal);
                    // The first dot has no margin and each later dot sits 20 pixels to the right
                    // of the one before it.
                    dotLayoutParams.setMargins(20, 0, 0, 0);
                    dotImageList.add(dotImageView);
                }
            }
        }

        for (ImageView dotImage : dotImageList) {
            dotImageListLinearLayout.addView(dotImage);
        }

        final class SimplePagerAdapter extends PagerAdapter {

            /**
             * Keeps the same list object passed in from the field, so it sees the same URLs as the
             * outer code.
             */
            private List<String> sliderImageList;

            public SimplePagerAdapter(List<String> sliderImageList) {
                this.sliderImageList = sliderImageList;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getCount() {
            	// A near-endless page count lets the pager be swiped in either direction; each
            	// page maps back to an image by modulo.
            	return Integer.MAX_VALUE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (sliderImageList.size() > 0) {
                	ViewGroup.LayoutParams imageViewLayoutParams = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(imageViewLayoutParams);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.cat_content_banner)
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .build();
                    imageLoader.displayImage(sliderImageList.get(position % sliderImageList.size()), imageView, options);
                    // The tag stores the image index, so a tap can look up the matching entry in
                    // mHome.banners; with 3 images, page 301 is tagged 1.
                    imageView.setTag(position%sliderImageList.size());
                    imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int pos=(Integer) v.getTag();
							Banners b = mHome.banners.get(pos);
							mActivity.action(b.sb_linktype, b.sb_productid, b.sb_funcid,b.sb_url);
						}
					});
                    

                    container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                return imageView;
            }
            
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        }

        viewPager.setAdapter(new SimplePagerAdapter(sliderImageList));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (ImageView dotImage : dotImageList) {
                    dotImage.setImageResource(R.drawable.icon_common_dot_normal);
                }
                // dotImageList is empty when there is only one image, so nothing is highlighted;
                // otherwise the dot at position mod size is lit.
                if (dotImageList.size() > 0) {
                    dotImageList.get(position % sliderImageList.size()).setImageResource(R.drawable.icon_common_dot_active);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starting at 100 times the size puts image 0 first and leaves room to swipe back: with 3
        // images the pager opens on page 300.
        viewPager.setCurrentItem(sliderImageList.size() * 100);
        
        // Created on the thread that sets up the pager, so each message moves one page right on
        // that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        };

        if (sliderImageList.size() > 1) {
            mBannerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // keeps auto-scrolling until onDestroyView interrupts it
                    while (true) {
                        try {
                            while (true) {
                                // The thread sleeps first, so the first automatic advance comes
                                // five seconds after setup.
                                Thread.sleep(5000);
                                handler.sendEmptyMessage(0);
                            }
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            });
            mBannerThread.start();
        }
    }
	
	/**
	 * Shows entry 0 at once, then the timer steps the text every 3000 ms. The first tick runs
	 * immediately with mIndexFlag at 0 and sets entry 0 again; with 3 items the text then goes 1,
	 * 2, 0, 1 at three-second intervals.
	 */
	private void startNewsTimerTask() {
		// With no news the bar is hidden, because entry 0 is shown at once.
		if (mHome.news == null || mHome.news.isEmpty()) {
			mViewNews.setVisibility(View.GONE);
			return;
		}
		
		mViewNews.setVisibility(View.VISIBLE);
		mTxtNews.setText(mHome.news.get(0).n_text);
		// Cancels any earlier ticker, so a repeat call never leaves two timers writing to the same
		// text view.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		// The TimerTask runs on the Timer's own thread, so each text change is posted to this
		// Handler, which is bound to the calling thread's looper.
		final Handler handler = new Handler();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The text is set and mIndexFlag advanced on the handler's thread. The
						// modulo wraps the index around the news list.
						mTxtNews.setText(mHome.news.get(mIndexFlag % mHome.news.size()).n_text);
						mIndexFlag++;
					}
				});
			}
		};
		
		mTimer.schedule(tt, 0, 3000);
	}
}
