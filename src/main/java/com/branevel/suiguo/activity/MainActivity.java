/*
 * Runs the app's main screen: five tabs, each with its own stack of fragments, all shown one at a
 * time in the single container realtabcontent. The tab-change listener, pushFragments and
 * popFragments keep the mStacks entry for mCurrentTab and the shown fragment in step, and each
 * shown BaseFragment's flags decide whether the tab bar and title-bar buttons appear. The basket
 * lives in a local BusketTable through mSimpleDao; its total price drives a badge on the bucket
 * tab, refreshed after a fly-to-basket animation drawn in an overlay. Link actions (action, func,
 * funcDetail, url) become fragment pushes, tab switches, dialing or a WebViewActivity launch. Most
 * members depend on onCreate having built the DAO, the stacks and the tabs.
 */
package com.branevel.suiguo.activity;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.readystatesoftware.viewbadger.BadgeView;
import com.branevel.suiguo.R;
import com.branevel.suiguo.app.SuiguoApp;
import com.branevel.suiguo.db.BusketTable;
import com.branevel.suiguo.db.DatabaseHelper;
import com.branevel.suiguo.fragment.AddressListFragment;
import com.branevel.suiguo.fragment.BaseFragment;
import com.branevel.suiguo.fragment.BianMinFuWuFragment;
import com.branevel.suiguo.fragment.BucketFragment;
import com.branevel.suiguo.fragment.CategoryDetailFragment;
import com.branevel.suiguo.fragment.CategoryFragment;
import com.branevel.suiguo.fragment.FindFragment;
import com.branevel.suiguo.fragment.HomeFragment;
import com.branevel.suiguo.fragment.JingMaWuLianFragment;
import com.branevel.suiguo.fragment.MyDingDanFragment;
import com.branevel.suiguo.fragment.PaySuccessFragment;
import com.branevel.suiguo.fragment.SpikeFragment;
import com.branevel.suiguo.fragment.TuiHuanHuoFragment;
import com.branevel.suiguo.fragment.UserFragment;
import com.branevel.suiguo.fragment.UserSignInFragment;
import com.branevel.suiguo.fragment.UserSignUpFragment;
import com.branevel.suiguo.fragment.WebViewFragment;
import com.branevel.suiguo.fragment.YouZhiShangJiaFragment;
import com.branevel.suiguo.network.object.Home;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.Product;
import com.branevel.suiguo.network.object.User;
import com.branevel.suiguo.utils.AppConfig;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.utils.LogUtils;
import com.branevel.suiguo.widget.WaitDialog;
import com.branevel.suiguo.wxapi.WeiXinConstants;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class MainActivity extends FragmentActivity {
	/**
	 * Persistent key-value settings; "user_id" and "token_id" are read in loadLoginInfo and
	 * written in login and logOut.
	 */
	public final AppConfig appConfig = SuiguoApp.config();

	//数据库
	private DatabaseHelper databaseHelper = null;
	
	/**
	 * Tab host whose five tabs all share realtabcontent as their content view, so the visible page
	 * is whatever fragment pushFragments last placed there.
	 */
	public TabHost tHost = null;
	/**
	 * Tab indexes follow the order createTabs adds the tabs, so index N has tag TAB_LABEL[N];
	 * TAB_INDEX_BUCKET is also the child index the basket badge attaches to.
	 */
	public static final int  TAB_INDEX_HOME = 0;
	public static final int TAB_INDEX_CATEGORY = 1;
	public static final int TAB_INDEX_FIND = 2;
	//购物车
	public static final int TAB_INDEX_BUCKET = 3;
	//用户中心
	public static final int TAB_INDEX_USER = 4;
	//分隔线
	public static LinearLayout mTabSeperate = null;
	
	static int tabcount = 0;
	static Context mContext = null;
	//tab
	public static final String[] TAB_LABEL = {
		"home", "category", "find", "bucket", "user"
		};
	static ArrayList<TabSpec> list = new ArrayList<TabSpec>();
	
	/**
	 * Static flag checked and cleared in onResume; while true, the next resume shows the page
	 * picked by the "webviewtab" intent extra.
	 */
	public static boolean isFromWebView = false;
	public int webviewTab;
	
	/**
	 * Full-window transparent overlay from createAnimLayout that holds the temporary images of the
	 * basket animation.
	 */
	public FrameLayout animation_viewGroup;
	
	/**
	 * Tag of the selected tab and key into mStacks; only the tab-change listener assigns it, so it
	 * is null until the first tab is selected.
	 */
	public String mCurrentTab = null;
	public boolean mFlagTabBarShow = true;
	
	public ImageView mLeftBtn = null;
	public Home mHome = null;
	public ImageView mRightBtn = null;
	
	/**
	 * Screen width in pixels, read once in onCreate from the default display.
	 */
	public int mGWidth = 0;	
	/**
	 * Badge on the right title-bar button's layout, created in onCreate.
	 */
	public BadgeView mBadgeForRightBtn = null;
	
	//0返回，1打开QQ客服
	public int mLeftBtnMode = 0;
	
	public ArrayList<String> mDistrictList = null;
	
	/**
	 * DAO over the basket table; stays null if the lookup in onCreate throws SQLException, and
	 * every basket method goes through it.
	 */
	public Dao<BusketTable, Integer> mSimpleDao = null;
	
	//分享到微信
	public	PopupWindow   mPopupShareMenu = null;


	//动画部分
	private int AnimationDuration = 1000;

	/**
	 * Number of basket animations started but not yet ended; the overlay is cleared only when it
	 * drops back to 0.
	 */
	private int runningAnimations=0;

	/**
	 * True while the overlay is due to be emptied; doAnim then clears it before adding a new
	 * image.
	 */
	private boolean isClean = false;

	/**
	 * Message 0 empties the overlay and resets isClean; onAnimationEnd posts it, so the removal
	 * runs in a later main-thread turn, not inside the animation callback.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				try{
					animation_viewGroup.removeAllViews();
				}
				catch(Exception e)
				{
				}
				isClean = false;
				break;
			default:
				break;
			}
		}
	};
	
	
	/***************为了从目录下跳转到闪购专区*******************************************************************/
	private boolean isClickedFlashSupermarket = false;
	/**
	 * This flag and isClickedFlashSupermarket are set by func ids "18" and "2" right after
	 * switching to the category tab, and read through the accessors below.
	 */
	private boolean isClickedPiFaZhuanQu = false;

	public boolean isClickedFlashSupermarket() {
		return isClickedFlashSupermarket;
	}

	public void setClickedFlashSupermarket(boolean isClickedFlashSupermarket) {
		this.isClickedFlashSupermarket = isClickedFlashSupermarket;
	}

	public boolean isClickedPiFaZhuanQu() {
		return isClickedPiFaZhuanQu;
	}

	public void setClickedPiFaZhuanQu(boolean isClickedPiFaZhuanQu) {
		this.isClickedPiFaZhuanQu = isClickedPiFaZhuanQu;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the platform rejects window features requested after
		// the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);		
		
		mContext = this;
    	tabcount = 0;
    	
    	try {
			this.mSimpleDao = getHelper().getBusketTableDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
    	//获取TAB分隔线
    	mTabSeperate = (LinearLayout)findViewById(R.id.tabSeperate);
		
		// The stacks must exist before createTabs: adding the first tab makes TabHost select it,
		// which runs the listener, and the listener reads mStacks.
		mStacks = new HashMap<String, Stack<Fragment>>();
    	mStacks.put(TAB_LABEL[TAB_INDEX_HOME], new Stack<Fragment>());
    	mStacks.put(TAB_LABEL[TAB_INDEX_CATEGORY], new Stack<Fragment>());
    	mStacks.put(TAB_LABEL[TAB_INDEX_FIND], new Stack<Fragment>());
    	mStacks.put(TAB_LABEL[TAB_INDEX_BUCKET], new Stack<Fragment>());
    	mStacks.put(TAB_LABEL[TAB_INDEX_USER], new Stack<Fragment>());
    	
    	tHost = (TabHost) findViewById(android.R.id.tabhost);

        // Required before addTab when a TabHost is found by id instead of being hosted by a
        // TabActivity.
        tHost.setup();  

        tHost.setOnTabChangedListener(listener);
        tHost.getTabWidget().setStripEnabled(false);
        

        //左侧按钮
        mLeftBtn = (ImageView)findViewById(R.id.leftBtn);
        mLeftBtn.setOnClickListener(new OnClickListener(){
        	@Override
        	public void onClick(View v)
        	{
        		// Mode 0 acts like the back key; mode 1 opens a chat URL built from
        		// Global.mSetting.service_qq and shows a toast if no app can handle it.
        		if (mLeftBtnMode == 0)
        			onBackPressed();
        		else if (mLeftBtnMode == 1)
        		{
        			try
        			{        				
        				String qq = Global.mSetting.service_qq;
        				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq; // uin是发送过去的qq号码
        				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
        			}
        			catch(ActivityNotFoundException e)
        			{
        				Toast.makeText(MainActivity.this, "没有QQ安装的. 请安装QQ", Toast.LENGTH_LONG).show();			
        				e.printStackTrace();
        			}
        		}
        	}});
        
        //右侧按钮
        mRightBtn =  (ImageView)findViewById(R.id.rightBtn);
        
		// Runs after mLeftBtn and mRightBtn are assigned, because the first tab's root push calls
		// onShowActivityControlByFragment, which toggles them.
		createTabs();
		
		// Added to the decor view after the content, so the overlay draws above every page.
		animation_viewGroup = createAnimLayout();
		
		// Ties the badge to child TAB_INDEX_BUCKET of the tab widget, so createTabs must have run
		// first.
		mBadge = new BadgeView(this, tHost.getTabWidget(), TAB_INDEX_BUCKET);
		mBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		mBadge.setTextSize(8);
		
		mBadgeForRightBtn = new BadgeView(this, findViewById(R.id.rightBtn_layout));
		
		//分享到微信
		View view = LayoutInflater.from(this).inflate(R.layout.weixin_share_menu, null);
		mPopupShareMenu = new PopupWindow(view,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		// A background drawable is set because PopupWindow dismisses on outside touches only when
		// it has one on older platform versions.
		mPopupShareMenu.setBackgroundDrawable(new BitmapDrawable(getResources()));
		mPopupShareMenu.setOutsideTouchable(true);
		mPopupShareMenu.setFocusable(true);
		
		// Needs mBadge and mSimpleDao, which is why it follows their creation.
		updateBadgeView();
		
		mGWidth = getWindowManager().getDefaultDisplay().getWidth();
        
        this.loadLoginInfo();
		
	}

	//每个TAB的页面栈
    private HashMap<String, Stack<Fragment>> mStacks;
       
    public  View getTitleView()
    {
    	return findViewById(R.id.idTitleBar);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// Payment settings are copied into the static WeiXinConstants on every resume, so later
		// changes to Global.mSetting are picked up.
		WeiXinConstants.APP_ID = Global.mSetting.zhifu_weixin_appid;
		WeiXinConstants.MCH_ID = Global.mSetting.zhifu_weixin_merchid;
		WeiXinConstants.API_KEY = Global.mSetting.zhifu_weixin_paysignkey;
		
		// After a payment round trip the result page is pushed once onto the current tab, and the
		// flag is cleared so the next resume skips it.
		if (Global.bWeiXinPayState)
		{
			PaySuccessFragment fragment = new PaySuccessFragment();
			fragment.mbShowTabBar = false;
			fragment.mOrderTag = Global.orderTag;
			fragment.bSuccess = (Global.nWeiXinPayReturnCode == 0);
			pushFragments(mCurrentTab, fragment, false, true);
			//通知结果		
			Global.bWeiXinPayState = false;
		}
		
		//webview调用后回调
		if(isFromWebView){
			webviewToSetCurrentTab();
			isFromWebView = false;
		}
		
	}
	
	//webview调用后回调
	public void webviewToSetCurrentTab(){
		// Maps the "webviewtab" extra 1..5 to Home, Category, Find, Bucket and User pages, with
		// any other value doing nothing. Each page replaces the container directly, without
		// pushing onto mStacks or changing the selected tab; for example 3 shows a new
		// FindFragment while the current tab's stack top is unchanged.
		webviewTab = getIntent().getIntExtra("webviewtab", 0);
		
		if(webviewTab==1){
			Fragment fragment = new HomeFragment();
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			ft.replace(R.id.realtabcontent, fragment);
			ft.commit();	
		}
		
		if(webviewTab==2){
			Fragment fragment = new CategoryFragment();
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			ft.replace(R.id.realtabcontent, fragment);
			ft.commit();	
		}
		
		if(webviewTab==3){
			Fragment fragment = new FindFragment();
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			ft.replace(R.id.realtabcontent, fragment);
			ft.commit();	
		}
		if(webviewTab==4){
			Fragment fragment = new BucketFragment();
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			ft.replace(R.id.realtabcontent, fragment);
			ft.commit();	
		}
		
		if(webviewTab==5){
			Fragment fragment = new UserFragment();
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
			ft.replace(R.id.realtabcontent, fragment);
			ft.commit();	
		}
		webviewTab = 0;
	}
	
	private BadgeView mBadge = null;
	
	public void updateBadgeView()
	{
		viewBucketBadge(sumBusketTotalPrice());
	}
	
	/**
	 * Adds up the count column of all rows; an empty table, or a SQLException, gives 0.
	 */
	public int sumBusketTotalCount()
	{
		int TotalCount = 0;
		try
		{
			List<BusketTable> list = this.mSimpleDao.queryForAll();
			for(int i = 0;i<list.size();i++)
			{
				BusketTable elem = list.get(i);
				TotalCount += elem.getCount();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		return TotalCount;

		
	}
	
	/**
	 * Price is stored as a string and parsed per row; rows (count 2, "3.50") and (count 1, "10")
	 * give 2*3.5 + 1*10 = 17.0. Only SQLException is caught, so a price that Float.parseFloat
	 * rejects throws NumberFormatException out of here.
	 */
	public float sumBusketTotalPrice()
	{
		float TotalPrice = 0;
		try
		{
			List<BusketTable> list = this.mSimpleDao.queryForAll();
			for(int i = 0;i<list.size();i++)
			{
				BusketTable elem = list.get(i);
				int pu_count = elem.getCount();
				float pu_price = Float.parseFloat(elem.getPrice());
				TotalPrice += (pu_count * pu_price);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}		
		return TotalPrice;
	}
	
	/**
	 * A puid already in the basket gets its count raised by one and keeps its stored price; an
	 * unknown puid gets a new row built from puid and price.
	 */
	public void pushInBusket(String puid,String price)
	{
		try
		{	
			List<BusketTable> list = this.mSimpleDao.queryForEq("puid", puid);
			if (list.size() == 0)
			{
				BusketTable busket = new BusketTable(puid,price);
				this.mSimpleDao.create(busket);
			}
			else
			{
				BusketTable busket = list.get(0);
				busket.changeValue(busket.getCount()+1);
				this.mSimpleDao.update(busket);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lowers the count of the first row matching puid, deleting the row when the count is 1; for
	 * example 3 becomes 2, while 1 removes the row. An absent puid does nothing.
	 */
	public void popInBusket(String puid)
	{
		try
		{
			List<BusketTable> list = this.mSimpleDao.queryForEq("puid", puid);
			if (list.size() != 0)
			{
				BusketTable busket = list.get(0);
				if (busket.getCount() == 1)
				{
					this.mSimpleDao.delete(busket);
				}
				else
				{
					busket.changeValue(busket.getCount()-1);
					this.mSimpleDao.update(busket);
				}
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the count of the first row for puid, or 0 when the product is not in the basket or
	 * the query fails.
	 */
	public int getProductOrderCountInBasket(String puid){
		int i = 0;
		try {
			List<BusketTable> list = this.mSimpleDao.queryForEq("puid", puid);
			if (list.size() != 0)
			{
				BusketTable busket = list.get(0);
				i = busket.getCount();
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return i;
	}

	
	public void viewBucketBadge(float number)
	{
		// Math.round turns the float total into an int for %d, so 17.4 shows "￥17" and 0.3 shows
		// "￥0"; totals over 999 show "￥999+", and 0 or less hides the badge.
		if((number > 0) && (number <= 999)) 	
		{
			mBadge.setText(String.format("￥%d", Math.round(number)));
			mBadge.show();
		}
		else if (number > 999)
		{
			mBadge.setText("￥999+");
			mBadge.show();
		}
		else
		{
			mBadge.hide();
		}
	}
	
    /**
     * Every tab spec returns the same realtabcontent view, so tabs differ only in the fragment
     * pushed into it. Each tab's indicator gets its index as tag, and its touch listener selects
     * that tab on ACTION_UP.
     */
    void createTabs() {
        // use a custom layout for the tab-icon
    	LayoutInflater inflater = getLayoutInflater();

    	TabSpec homeSpec = tHost.newTabSpec(TAB_LABEL[TAB_INDEX_HOME])
                .setIndicator(inflater.inflate(R.layout.tab_home, null))
                .setContent(new TabContentFactory() {
                    @Override
                    public View createTabContent(String tag) {
                        return findViewById(R.id.realtabcontent);
                    }
                });
        tHost.addTab(homeSpec);
        
        TabSpec catSpec = tHost.newTabSpec(TAB_LABEL[TAB_INDEX_CATEGORY])
        		.setIndicator(inflater.inflate(R.layout.tab_category, null))
        		.setContent(new TabContentFactory() {
        			@Override
        			public View createTabContent(String tag) {
        				return findViewById(R.id.realtabcontent);
        			}
        		});
        tHost.addTab(catSpec);
        
        TabSpec findSpec = tHost.newTabSpec(TAB_LABEL[TAB_INDEX_FIND])
        		.setIndicator(inflater.inflate(R.layout.tab_find, null))
        		.setContent(new TabContentFactory() {
        			@Override
        			public View createTabContent(String tag) {
                        return findViewById(R.id.realtabcontent);
                    }
                });
        tHost.addTab(findSpec);
        
        
        TabSpec bucketSpec = tHost.newTabSpec(TAB_LABEL[TAB_INDEX_BUCKET])
        		.setIndicator(inflater.inflate(R.layout.tab_bucket, null))
        		.setContent(new TabContentFactory() {
        			@Override
        			public View createTabContent(String tag) {
                        return findViewById(R.id.realtabcontent);
                    }
                });
        tHost.addTab(bucketSpec);
        
        TabSpec userSpec = tHost.newTabSpec(TAB_LABEL[TAB_INDEX_USER])
        		.setIndicator(inflater.inflate(R.layout.tab_user, null))
        		.setContent(new TabContentFactory() {
        			@Override
        			public View createTabContent(String tag) {
        				return findViewById(R.id.realtabcontent);
        			}
        		});
        tHost.addTab(userSpec);
    	
        int numberOfTabs = tHost.getTabWidget().getChildCount();
    	for (int t = 0; t < numberOfTabs; t++) {
            View v = tHost.getTabWidget().getChildAt(t);
            v.setTag(t);
            v.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // The listener has already set mCurrentTab by the time the stack check
                        // below runs, so it trims the tab just selected. Tapping the
                        // already-selected tab fires no change, so a deep stack there is unwound
                        // back to its root.
                        final int curTab = (Integer) v.getTag();
                        tHost.setCurrentTab(curTab);
                        
                        // 切换 Tab 都需要清空之前 Tab 中的页面推送栈
                        if(1<mStacks.get(mCurrentTab).size()) {
                        	// With animation it trims to two entries and then popFragments shows
                        	// the root; a stack of 4 ends as 1 with the root on screen.
                        	clearTabHistory(true, false);
                        }
                    }
                    // Returning false leaves the tab widget's own touch handling in place.
                    return false;
                }
            });
        }
        tHost.setCurrentTab(TAB_INDEX_HOME);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            default:
                break;
        }
    }
    
    /**
     * TabHost fires the change listener only when val differs from the selected index.
     */
    public void setCurrentTab(int val)
    {
    	tHost.setCurrentTab(val);
    }
    

	/**
	 * An empty stack gets its root page: home with the tab bar shown, category, a discovery web
	 * page for find, the basket with the tab bar hidden, or user. A tab that already has pages
	 * re-shows its top entry without pushing it again. If discovery_path is empty, gotoWebView
	 * pushes nothing and the find stack stays empty.
	 */
	OnTabChangeListener listener = new OnTabChangeListener() {
    	@Override
        public void onTabChanged(String tabId) {
			mCurrentTab = tabId;
			
			// 栈为空时推入该tab的默认主页
	        if(1 > mStacks.get(mCurrentTab).size()) {
	        	if (tabId.equals(TAB_LABEL[TAB_INDEX_HOME])) {
	        		HomeFragment fragment = new HomeFragment();
	        		fragment.mbShowTabBar = true;
	        		pushFragments(tabId, fragment, false, true);
	        	} else if (tabId.equals(TAB_LABEL[TAB_INDEX_CATEGORY])) {
	        		pushFragments(tabId, new CategoryFragment(), false, true);
	        	} else if (tabId.equals(TAB_LABEL[TAB_INDEX_FIND])) {
	        		communiteService(tabId);
	        	} else if (tabId.equals(TAB_LABEL[TAB_INDEX_BUCKET])) {
	        		BucketFragment tFragment = new BucketFragment();
	        		tFragment.mbShowTabBar = false;
	        		pushFragments(tabId, tFragment, false, true);
	        	} else if (tabId.equals(TAB_LABEL[TAB_INDEX_USER])) {
	        		pushFragments(tabId, new UserFragment(), false, true);
	        	}
	        } else { 
	        	// 有返回导致仍然存在的fragment
		        pushFragments(tabId, mStacks.get(tabId).lastElement(), false, false);
	        }
        }
    };
    
    /**
     * With shouldAdd false the fragment is only re-shown, as the listener does for a fragment
     * already in the stack. The cast needs every fragment to extend BaseFragment. Controls are set
     * before the transaction, and commitAllowingStateLoss lets the replace go through even after
     * the activity's state has been saved.
     */
    public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd){
    	if(shouldAdd) {
    		mStacks.get(tag).push(fragment);
    	}
    	
    	onShowActivityControlByFragment((BaseFragment)fragment);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		
		if(shouldAnimate){
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		
		ft.replace(R.id.realtabcontent, fragment);
		
		ft.commitAllowingStateLoss();
    }


    /**
     * Pops the current tab's stack without changing what is displayed, so the caller must show the
     * next page itself; an empty stack throws EmptyStackException.
     */
    public void popFragmentsWithoutAnimation(){
        mStacks.get(mCurrentTab).pop();
    }
    

    
	public void loadLoginInfo()
	{
		// Saved credentials go into Global.mUser first, since Global.isLogined is checked right
		// after.
		Global.mUser.uid = this.appConfig.getString("user_id", "");
		Global.mUser.token = this.appConfig.getString("token_id", "");
		
		if (Global.isLogined())
		{
			final WaitDialog spinner = new WaitDialog(this);
			spinner.show();
			// Global.mUser is replaced with a fresh User built from the saved id and token before
			// its info is fetched; the spinner is hidden on either result, and a failure shows a
			// toast chosen by statusCode.
			Global.mUser = new User(Global.mUser.uid,Global.mUser.token);
			Global.mUser.GetUserInfo(new ObjectHttpResponseHandler()
			{
				@Override
				public void onResult(Boolean isSuccess, int statusCode,
						int returnLen, Throwable throwable) {
					spinner.hide();
					if (isSuccess) {
					} else {		
						Constant.Toast(MainActivity.this, statusCode);
					}
				}

			});				
		}
	}
	
	/**
	 * Copies only uid and token into Global.mUser and persists them, so loadLoginInfo restores the
	 * session on the next launch.
	 */
	public void login(User user)
	{
		Global.mUser.uid = user.uid;
		Global.mUser.token = user.token;
		
		this.appConfig.setString("user_id", Global.mUser.uid);
		this.appConfig.setString("token_id", Global.mUser.token);
	}
	
	public void logOut()
	{
		Global.logOut();
		
        // Empties the current tab's stack completely, unlike clearTabHistory which keeps a root;
        // other tabs keep their pages.
        while (0 < mStacks.get(mCurrentTab).size()) {
            mStacks.get(mCurrentTab).pop();
        }		
		
        // On the home tab setCurrentTab(TAB_INDEX_HOME) changes nothing, so its emptied stack gets its root here.
        if (tHost.getCurrentTab() == TAB_INDEX_HOME) listener.onTabChanged(TAB_LABEL[TAB_INDEX_HOME]);
        // From another tab this fires the listener, which re-shows home's top page; the emptied
        // tab gets its root again when next selected.
        tHost.setCurrentTab(TAB_INDEX_HOME);
        // Stores whatever Global.logOut left in Global.mUser, replacing the saved credentials.
        this.appConfig.setString("user_id", Global.mUser.uid);
        this.appConfig.setString("token_id", Global.mUser.token);
	}
    
    /**
     * Pops until at most deep entries remain, without changing the screen; deep 1 on a stack of 3
     * leaves 1 while the old top stays visible.
     */
    public void clearTabHistory(int deep){
        while (deep < mStacks.get(mCurrentTab).size()) {
            mStacks.get(mCurrentTab).pop();
        }
    }
    
    /**
     * deep is 1, or 2 when animating so popFragments can show the root; a stack of 4 with
     * bAnimation true is trimmed to 2, then shows index 0 and keeps 1. bAnimation true needs at
     * least two entries, as popFragments reads the second-last one. Without animation the stack is
     * trimmed but the old page stays on screen unless goHome re-shows one.
     */
    public void clearTabHistory(Boolean bAnimation, Boolean goHome){
        int deep = 1;
        if(bAnimation) {
        	deep++;
        }
        while (deep < mStacks.get(mCurrentTab).size()) {
            mStacks.get(mCurrentTab).pop();
        }
        if (bAnimation) {
        	popFragments();
        }
        if (goHome) {
        	// On the home tab setCurrentTab changes nothing, so its root is shown here.
        	if (tHost.getCurrentTab() == TAB_INDEX_HOME) listener.onTabChanged(mCurrentTab);
        	setCurrentTab(TAB_INDEX_HOME);
        }
    }
    
    public void popFragments() {
        /**
         *    Select the second last fragment in current tab's stack.
         *     which will be shown after the fragment transaction.
         */
        Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);
        // Controls are set for the page about to be shown before the top is popped; the stack must
        // hold at least two entries.
        onShowActivityControlByFragment((BaseFragment)fragment);
        
        mStacks.get(mCurrentTab).pop();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        
        // These are the reverse of the slide animations pushFragments uses, so going back slides
        // the other way.
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        
        ft.replace(R.id.realtabcontent, fragment);
        ft.commitAllowingStateLoss();
    }
    
    public void onShowTabBar(boolean flag)
    {
    	// The separator line always follows the tab widget's visibility; GONE also frees the
    	// layout space.
    	if(flag){
    		if(tHost.getTabWidget().getVisibility() != View.VISIBLE) {
	    		tHost.getTabWidget().setVisibility(View.VISIBLE);
	    		mTabSeperate.setVisibility(View.VISIBLE);
    		}
    	} else {
    		if (View.VISIBLE == tHost.getTabWidget().getVisibility()){
    			tHost.getTabWidget().setVisibility(View.GONE);
    			mTabSeperate.setVisibility(View.GONE);
    		}
    	}
    }

    /**
     * Has a side effect: when not logged in it pushes the sign-in page onto the current tab and
     * returns false, so callers use it as a guard before opening account pages.
     */
    public boolean isLogined()
    {
    	boolean flag = false;
    	if (!Global.isLogined()) {
    		UserSignInFragment fragment = new UserSignInFragment();
    		fragment.mbShowTabBar = false;
    		pushFragments(mCurrentTab, fragment, true, true);
    	} else {
    		flag = true;
    	}
    	return flag;
    }
    
    public void onShowLeftBtn(boolean flag)
    {
    	if(flag){
    		if(mLeftBtn.getVisibility() != View.VISIBLE) {
	    		mLeftBtn.setVisibility(View.VISIBLE);
    		}
    	} else {
    		if (View.VISIBLE == mLeftBtn.getVisibility()){
    			// INVISIBLE keeps the left button's space in the title bar, whereas the right
    			// button below uses GONE.
    			mLeftBtn.setVisibility(View.INVISIBLE);
    		}
    	}
    }

    public void onShowRightBtn(boolean flag)
    {
     	if(flag){
    		if(mRightBtn.getVisibility() != View.VISIBLE) {
    			mRightBtn.setVisibility(View.VISIBLE);
    		}
    	} else {
    		if (View.VISIBLE == mRightBtn.getVisibility()){
    			mRightBtn.setVisibility(View.GONE);
    		}
    	}
    }
    
    public void onShowActivityControlByFragment(BaseFragment fragment) {
    	// The three flags of the page being shown set the tab bar and both title-bar buttons
    	// together.
    	onShowTabBar(fragment.mbShowTabBar);
    	onShowLeftBtn(fragment.mbShowLeftBtn);
    	onShowRightBtn(fragment.mbShowRightBtn);
    }
    
    public void hideKeyboard() {
        //隐藏键盘
    	View view = getCurrentFocus();
        if(view != null) {
        	InputMethodManager imm = 
        			(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	// Hides the soft keyboard of whichever view has focus; with no focused view nothing
        	// happens.
        	imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
  
    
    @Override
    public void onBackPressed() {
    	hideKeyboard();
    	// 当fragment内没有监听返回事件时，默认处理《关闭当前fragment》 
        if(!((BaseFragment)mStacks.get(mCurrentTab).lastElement()).onBackPressed()){
	        if (1==mStacks.get(mCurrentTab).size()) {
	        	if (mCurrentTab.equals(TAB_LABEL[TAB_INDEX_HOME])) {
	        		finish();
	        	} else {
	        		setCurrentTab(TAB_INDEX_HOME);
	        	}
	        }
	        else{
	            popFragments();
	        }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Returns early because lastElement on an empty stack would throw.
    	if (0==mStacks.get(mCurrentTab).size()) {
    		return;
    	}
    	// The result goes to the top fragment of the current tab first. A finished scan (request
    	// codes 1 and 2) also carries a scanned URL under "resultUrl", which opens WebViewActivity
    	// and finishes this activity.
    	mStacks.get(mCurrentTab).lastElement().onActivityResult(requestCode, resultCode, data);
    	
    	if ((requestCode == 1 || requestCode == 2) && resultCode == RESULT_OK && data != null) {
    		Bundle bundle = data.getExtras();
            String captureUrl = bundle.getString("resultUrl"); //读出扫描的结果
            gotoWebViewActivity(captureUrl);
    	}
    }
    
    // 页面轮播ViewPager
    ViewPager contentPager; 
    IntroducePagerAdapter introAdapter;
    
	/**
	 * Serves 26 full-size image pages; position p loads the drawable named "intro"+(p+1), so 0
	 * gives "intro1" and 25 gives "intro26". getIdentifier returns 0 for a missing name, and
	 * getDrawable then throws. A tap on any page calls onTouchPager.
	 */
	class IntroducePagerAdapter extends PagerAdapter {		
        Context mContext;
        
        public IntroducePagerAdapter(Context cxt) {
        	super();
        	
        	mContext = cxt;
        }
        
		@Override
		public int getCount() {
			return 26;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 每个项目view都是ImageView
			ImageView imv = new ImageView(mContext);
			
			//获取page对应的内容
			Resources resources = mContext.getResources();
			int resourceId = resources.getIdentifier("intro"+(position+1), "drawable", mContext.getPackageName());
			imv.setImageDrawable(resources.getDrawable(resourceId));
			imv.setScaleType(ScaleType.FIT_XY);

			imv.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onTouchPager();
				}
			});
				
			container.addView(imv,0);

			return imv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);                  		
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * Needs contentPager and introAdapter to be set. On the last page, index 25 of 26, it builds
	 * the tabs and hides the pager; on any other page it scrolls one page forward.
	 */
	private void onTouchPager()
	{
		if (contentPager.getCurrentItem() == introAdapter.getCount() - 1) {
			createTabs();
			contentPager.setVisibility(View.GONE);
		} else {
			contentPager.setCurrentItem(contentPager.getCurrentItem()+1, true);
		}
	}
	
	
	/**
	 * While isClean is true the overlay is emptied before the new image is added, and the finally
	 * block leaves isClean true, so the next call clears it again.
	 */
	public void doAnim(Drawable drawable,int start_width,int start_height,int[] start_location, int[] end_location,BadgeView target){
		if (!isClean) {
			setAnim(drawable, start_width, start_height, start_location, end_location, target);
        } else {
        	try {
				animation_viewGroup.removeAllViews();
				isClean = false;
				setAnim(drawable, start_width, start_height, start_location, end_location, target);
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally {
        		isClean = true;
			}
        }
	} 
	

	public FrameLayout createAnimLayout() {
		// The overlay is a transparent, full-size FrameLayout on the decor view, so images placed
		// by window coordinates draw above all content.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(this);
		LayoutParams lp = new LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * location[0] and location[1] become the left and top margins, so the view starts at that
	 * pixel offset inside the overlay; the FrameLayout params set here replace any set before.
	 */
	private View addViewToAnimLayout(ViewGroup vg, View view,
	int[] location,int start_width,int start_height) {		
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		LayoutParams lp = new LayoutParams(start_width,start_height);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * Shrinks the image to nothing about a point 10% in from its top-left while moving it, both
	 * over AnimationDuration ms, and fillAfter keeps the final state until the overlay is cleared.
	 * With start (100, 800) and end (500, 1200), endX = 500 - 40 = 460 and endY = 1200 - 800 + 20
	 * = 420, as offsets from the image's start.
	 */
	private void setAnim(Drawable drawable,int start_width,int start_height, int[] start_location, int[] end_location,final BadgeView target) {

		Animation mScaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
		Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
		mScaleAnimation.setDuration(AnimationDuration);
		mScaleAnimation.setFillAfter(true);

		ImageView iview = new ImageView(this);
		LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(start_width,start_height);
		iview.setLayoutParams(layoutParams);
		iview.setImageDrawable(drawable);

		final View view = addViewToAnimLayout(animation_viewGroup, iview,start_location,start_width,start_height);
		
		view.setAlpha((float) 0.8);
  
		int endX = end_location[0] - 40;
		int endY = end_location[1] - start_location[1] + 20;

		Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
		mTranslateAnimation.setDuration(AnimationDuration);
		

		// true makes both animations share one interpolator.
		AnimationSet mAnimationSet = new AnimationSet(true);
		mAnimationSet.setFillAfter(true);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);
		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				MainActivity.this.runningAnimations = MainActivity.this.runningAnimations + 1;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// runningAnimations counts running fly animations, and the overlay is cleared only when the
				// last one ends. The badge and the optional target are then refreshed with the
				// total price, for example "￥17.00".
				MainActivity.this.runningAnimations = MainActivity.this.runningAnimations - 1;
				if (MainActivity.this.runningAnimations==0) {
					isClean = true;
					myHandler.sendEmptyMessage(0);
				}
				
				float nPrice = MainActivity.this.sumBusketTotalPrice();
				viewBucketBadge(nPrice);

				if (target != null) {
					target.setText(String.format("￥%.2f", nPrice));
					target.show();
				}
				
			}
		});
		view.startAnimation(mAnimationSet);
	}
    

    @Override
    public void onLowMemory() {
    	// isClean is true while the overlay is being emptied and false afterward, matching what
    	// the handler leaves.
    	isClean = true;
        try {
        	animation_viewGroup.removeAllViews();	
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
		isClean = false;
	   	super.onLowMemory();
    }

    /**
     * Created lazily with the application context, so the helper holds no reference to this
     * activity.
     */
    public DatabaseHelper getHelper() {	
    	if(this.databaseHelper == null){
    		this.databaseHelper = new DatabaseHelper(this.getApplicationContext());
    	}
		return databaseHelper;
	}
        
	
	/**
	 * Deletes every row one id at a time, then refreshes the badge, which hides at a total of 0; a
	 * SQLException stops the loop and skips the refresh.
	 */
	public void clearDB(){
		try {
			List<BusketTable> list = this.mSimpleDao.queryForAll();
			for(int i = 0;i<list.size();i++)
			{
				BusketTable elem = list.get(i);
				this.mSimpleDao.deleteById(elem.id);
			}
			updateBadgeView();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		 
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and places no call itself; an empty
	 * number does nothing.
	 */
	public void callPhone(String phoneNumber) {
		if (!phoneNumber.isEmpty()) {
			try {
				phoneNumber = "tel:" + phoneNumber;
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(phoneNumber));
				startActivity(intent);
			} catch (ActivityNotFoundException activityException) {
				Log.e("MainActivity", "Call failed", activityException);
			}
		}
	}
	
	public boolean isFirstLaunch() {
		return false;
	}
	
	/**
	 * Deletes rows whose puid is empty; the returned list is always new and empty.
	 */
	public ArrayList<String> arangeBusketTable() {
		ArrayList<String> list = new ArrayList<String>();
		
		try
		{
			List<BusketTable> tDBList = this.mSimpleDao.queryForAll();	
			for(int i=0;i<tDBList.size();i++)
			{
				BusketTable busket = tDBList.get(i);
				if (busket.getPUId().isEmpty()) {
					this.mSimpleDao.deleteById(busket.id);
				}

			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	public ArrayList<String> getPUIDArrayByBusketTable() {
		// Empty-puid rows are removed first, so the returned ids never include an empty one.
		arangeBusketTable();
		ArrayList<String> list = new ArrayList<String>();
		try
		{
			List<BusketTable> tDBList = this.mSimpleDao.queryForAll();	
			for(int i=0;i<tDBList.size();i++)
			{
				BusketTable busket = tDBList.get(i);
				list.add(busket.getPUId());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
		
	}
	
	/**
	 * func调用
	 * @param funcid
	 */
	public void func(String funcid) 
	{
		// Each id is compared in its own if, and since the strings all differ at most one branch
		// runs; an unknown id does nothing. Ids 1, 9, 10 and 11 switch tabs, 2 and 18 switch to
		// category and set a flag, 4 opens a web page, 8 dials, and the rest push a page onto the
		// current tab.
		if (funcid.equals("1")) 
		{
			tHost.setCurrentTab(TAB_INDEX_HOME);
		}		
		if(funcid.equals("2"))
		{
			tHost.setCurrentTab(TAB_INDEX_CATEGORY);
			setClickedFlashSupermarket(true);
		}
		
		if(funcid.equals("3"))
		{
			CategoryFragment fragment = new CategoryFragment();
			fragment.mCType = Constant.CATEGORY_TODAYDEALS;
			// pushFragments below reapplies the fragment's mbShowRightBtn, so this hide lasts only
			// if that flag is false.
			mRightBtn.setVisibility(View.GONE);
			pushFragments(mCurrentTab, fragment, true, true);
		}
		
		if(funcid.equals("4"))
		{
			gotoWebView("","",Global.mSetting.app_url_yanjiaodongtai,false);
		}
		if (funcid.equals("5")) 
		{
			pushFragments(mCurrentTab, new BianMinFuWuFragment(), true, true);
		}
		if (funcid.equals("6")) 
		{
			pushFragments(mCurrentTab, new YouZhiShangJiaFragment(), true, true);
		}
		if (funcid.equals("7")) 
		{
			pushFragments(mCurrentTab, new JingMaWuLianFragment(), true, true);
		}
		if (funcid.equals("8")) {
			callPhone(Global.mSetting.app_service_phone);
		}

		if (funcid.equals("9"))
		{
			tHost.setCurrentTab(TAB_INDEX_CATEGORY);
		}
		if (funcid.equals("10"))
		{
			tHost.setCurrentTab(TAB_INDEX_BUCKET);
		}
		if (funcid.equals("11"))
		{
			tHost.setCurrentTab(TAB_INDEX_USER);
		}
		if (funcid.equals("12"))
		{
			pushFragments(mCurrentTab, new UserSignInFragment(), true, true);
		}
		if (funcid.equals("13") )
		{
			// Ids 13 to 16 open their page only when logged in; otherwise isLogined has already
			// pushed the sign-in page.
			if (isLogined()){
				pushFragments(mCurrentTab, new UserSignUpFragment(), true, true);
			}
		}
		if (funcid.equals("14") )
		{
			if (isLogined()){
				pushFragments(mCurrentTab, new AddressListFragment(), true, true);
			}
		}
		if (funcid.equals("15") )
		{
			if (isLogined()){
				pushFragments(mCurrentTab, new TuiHuanHuoFragment(), true, true);
			}
		}
		if (funcid.equals("16") )
		{
			if (isLogined()){
				pushFragments(mCurrentTab, new MyDingDanFragment(), true, true);
			}
		}
		if (funcid.equals("17") )
		{
			SpikeFragment fragment = new SpikeFragment();
			pushFragments(mCurrentTab, fragment, true, true);
		
		}
		if (funcid.equals("18"))
		{
			tHost.setCurrentTab(TAB_INDEX_CATEGORY);
			setClickedPiFaZhuanQu(true);
		}
	}
		
	public void gotoWebView(String tabId,String title,String url, Boolean bTabbar){
		// An empty url pushes nothing; an empty tabId means the current tab, and an empty title
		// gets the default title.
		if(!url.equals("")) {			
			if( tabId.equals("") ) {
				tabId = mCurrentTab;
			}
			
			if( title.equals("") ) {
				title = "燕郊在线";
			}
	        WebViewFragment fragment = new WebViewFragment();
	        fragment.mbShowTabBar = bTabbar;
	        fragment.mTitle = title;
	        fragment.mUrl = url;
	        pushFragments(tabId, fragment, true, true);
		}
	}
	
	//接收url页面调用
	public void url(String url){
		gotoWebViewActivity(url);
	}
	
	/**
	 * 跳转到WebView
	 * @param url
	 */
	public void gotoWebViewActivity(String url){
		// The url goes in the "captureUrl" extra, and this activity finishes, so its tab stacks
		// are discarded and back from WebViewActivity does not return here.
		Intent intent = new Intent();
		intent.putExtra("captureUrl",url);
		intent.setClass(this, WebViewActivity.class);   
		startActivity(intent);
		this.finish();
	}
	
	
	public void funcDetail(String pid) {
		// A pid of "0" means no product and is ignored; otherwise the detail page opens on the
		// current tab with the tab bar hidden.
		if(!pid.equals("0")) {			
			Product product = new Product(pid);
			CategoryDetailFragment fragment = new CategoryDetailFragment();
			fragment.mbShowTabBar = false;
			fragment.mPID = product.pid;
			pushFragments(mCurrentTab, fragment, true, true);
		}
	}
	
	// 复制功能
	public void setClipboard(String text) {
	    // Before Honeycomb only android.text.ClipboardManager exists; later versions set a
	    // ClipData labelled "Copied Text".
	    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        ClipboardManager clipboard = (ClipboardManager)
	                getSystemService(Context.CLIPBOARD_SERVICE);
	        clipboard.setText(text);
	    } else {
	        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
	                getSystemService(Context.CLIPBOARD_SERVICE);
	        ClipData clip = ClipData.newPlainText("Copied Text", text);
	        clipboard.setPrimaryClip(clip);
	    }
	}
 
	public void communiteService(String tabId) {			
		// Used as the find tab's root: the discovery page opens without the tab bar.
		gotoWebView(tabId,"",Global.mSetting.discovery_path,false);             
	}       

	
	public void action(String linktype,String pid,String func_id,String url) {
		LogUtils.e("action的参数", "linktype="+linktype+"pid="+pid+"func_id="+func_id+"url="+url);
		// linktype "0" opens a product, "1" runs a func id and "2" opens a url; other values do
		// nothing. For example action("1", "", "14", "") reaches func("14"), which opens the
		// address list when logged in and the sign-in page otherwise.
		if (linktype.equals("0")) {
			funcDetail(pid);
		}		
		else if (linktype.equals("1")) {
			func(func_id);
		}
		else if (linktype.equals("2")) {
			url(url);
		}	
	}
}
