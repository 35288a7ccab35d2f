/*
 * Builds the home screen: a list whose header holds a paging banner, a rotating notice line, a
 * grid of menu buttons and a horizontal promotion row, with a paged stream of items below. A
 * refresh calls loadHomeData, which starts five separate requests (stream, banners, notices,
 * buttons, grid); each success handler turns its response into a field and then builds only its
 * own section. Stream paging follows the next link of the page held in homeStream, and the
 * get-more listener and the stream callbacks must agree on whether more pages exist. Scanning,
 * dialing and locating each check a permission first and resume in the permission result switch
 * under the matching request code. The delivery address comes from a saved preference, a location
 * lookup, or a HomeEvent delivered through EventBus.
 */
package com.branevel.suiguo.fragment;

import a.e;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.a.y;
import android.support.a.z;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.google.a.f;
import com.libs.zxing.CaptureActivity;
import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.MainActivity2;
import com.branevel.suiguo.activity.ModifyAddressActivity;
import com.branevel.suiguo.activity.SearchActivity;
import com.branevel.suiguo.activity.WebViewActivity;
import com.branevel.suiguo.adapter.BlockGridAdapter;
import com.branevel.suiguo.adapter.home.GridAdapter;
import com.branevel.suiguo.adapter.home.StreamAdapter;
import com.branevel.suiguo.api.ApiUrls;
import com.branevel.suiguo.domain.Banner;
import com.branevel.suiguo.domain.Block;
import com.branevel.suiguo.domain.Grid;
import com.branevel.suiguo.domain.HomeStream;
import com.branevel.suiguo.domain.Notice;
import com.branevel.suiguo.event.HomeEvent;
import com.branevel.suiguo.http.HttpCallback;
import com.branevel.suiguo.http.HttpRequest;
import com.branevel.suiguo.util.ImageOptionsFactory;
import com.branevel.suiguo.util.LogUtils;
import com.branevel.suiguo.util.PrefsUtils;
import com.branevel.suiguo.util.ToastUtils;
import com.branevel.suiguo.view.RefreshHeaderView;
import com.branevel.suiguo.widget.GetMoreListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment1 extends YajolBaseFragment {
	public static final String HOME_TAG = "home";

	/**
	 * Request codes sent with each permission request; the permission result switch tells the
	 * three flows apart by them, so they must stay distinct.
	 */
	private static final int REQUEST_CALL_PHONE = 0;
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_LOCATION = 2;

	public LinearLayout titleBar;
	public TextView titleText;
	public ImageButton leftButton;
	public ImageButton rightButton;
	View divider;

	public TextView addressButton;
	public LinearLayout addressLayout;
	private TextView addressText;


	private View rootView;
	/**
	 * Number from the last tapped telephone button, kept so the permission result can dial it once
	 * CALL_PHONE is granted; it still holds dashes, which are stripped only just before dialing.
	 */
	String pendingPhone;

	private ConvenientBanner bannerView;
	private ArrayList<Banner> banners;
	/**
	 * Replaced on every successful stream load, so its next link points past the last page that
	 * loaded; a failed load leaves the previous page here.
	 */
	private HomeStream homeStream;
	/**
	 * Created by a refresh load and appended to by later pages, so a get-more load depends on a
	 * refresh having built it first.
	 */
	private StreamAdapter streamAdapter;

	/**
	 * Cancelled and cleared before each new rotation starts, so at most one rotation timer runs at
	 * a time.
	 */
	Timer noticeTimer;
	private TextView noticeText;
	private ArrayList<Notice> notices;

	private View menuBlockView;
	private ArrayList<Block> blocks;

	private RecyclerView promotionList;
	private ArrayList<Grid> grids;
	private GetMoreListView listView;
	private View headerView;
	private PtrFrameLayout refreshLayout;

	/**
	 * Row layouts passed to every StreamAdapter that a refresh creates.
	 */
	private int[] ITEM_LAYOUTS = {
			R.layout.item_stream_type_shop_ws,
			R.layout.item_stream_type_activity,
			R.layout.item_stream_type_info_1,
			R.layout.item_stream_type_info_3
	};

	d_2 imageLoader = d_2.a();
	/**
	 * Shared by BannerHolder for every banner image; setupButtons keeps separate options of its
	 * own.
	 */
	c_2 imageOptions = new c_2.a_2()
			.b(R.mipmap.p_01)
			.b(true)
			.d(true)
			.d();

	/**
	 * Set by scrollToTop when the list must scroll first; the scroll listener uses it once row 0
	 * is the first visible row and then clears it.
	 */
	boolean pendingRefresh = false;

	@Override
	public void b(@z Bundle savedInstanceState) {
		super.b(savedInstanceState);
		EventBus.a().a(this);
		pageTag = HOME_TAG;
	}

	@z
	@Override
	public View a(LayoutInflater inflater, @z ViewGroup container, @z Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.pager_home_1, null);
		titleText = (TextView) rootView.findViewById(R.id.main_title);

		titleBar = (LinearLayout) rootView.findViewById(R.id.idTitleBar_green);

		// Must run before addHeaderView below, which needs headerView; listView is still null at
		// this point, so the header is inflated without a parent.
		initHeader();
		// Also reads the saved address and may start a location lookup, which writes to
		// addressButton found inside this call.
		initTitleBar();

		refreshLayout = (PtrFrameLayout) rootView.findViewById(R.id.ptr_frame);
		refreshLayout.b(true);

		listView = (GetMoreListView) rootView.findViewById(R.id.getmore_lv);
		listView.addHeaderView(headerView);
		// Loads the page named by the next link of the last loaded page; with no next link or an
		// empty href it ends the loading state and marks the list finished. It reads homeStream,
		// so a page must already have loaded.
		listView.setOnGetMoreListener(new GetMoreListView.OnGetMoreListener() {
			@Override
			public void onGetMore() {
				if (homeStream.get_links().getNext() != null
						&& !TextUtils.isEmpty(homeStream.get_links().getNext().getHref())) {
					loadStream(homeStream.get_links().getNext().getHref(), false);
				} else {
					listView.getMoreComplete();
					listView.setNoMore();
				}
			}
		});

		final RefreshHeaderView refreshHeader = new RefreshHeaderView(r());
		refreshLayout.setHeaderView(refreshHeader);
		refreshLayout.setPullToRefresh(false);
		refreshLayout.setKeepHeaderWhenRefresh(true);
		refreshLayout.a(refreshHeader);
		// Marks the list as having more pages before reloading, so paging can resume after an
		// earlier end of list.
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				listView.setHasMore();
				loadHomeData();
			}
		});
		// Passes both callbacks on to the list's own handlers, then checks for a refresh that
		// scrollToTop deferred.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.handleScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.handleScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				if (firstVisibleItem == 0 && pendingRefresh) {
					if (refreshLayout != null) {
						refreshLayout.e();
					}
					pendingRefresh = false;
				}
			}
		});
		refreshLayout.e();
		return rootView;
	}

	/**
	 * When the list is missing or already shows row 0, calls refreshLayout.e() at once and clears
	 * the flag; otherwise starts a smooth scroll and leaves pendingRefresh set, so the scroll
	 * listener makes that call once row 0 is the first visible row.
	 */
	public void scrollToTop() {
		pendingRefresh = true;

		if (listView != null && listView.getFirstVisiblePosition() != 0) {
			listView.smoothScrollToPosition(0);
		} else {
			if (refreshLayout != null) {
				refreshLayout.e();
			}
			pendingRefresh = false;
		}
	}

	@Override
	public void K() {
		super.K();
		bannerView.a(5000L);
	}

	@Override
	public void L() {
		super.L();
		bannerView.c();
	}

	/**
	 * Wires the scan, search and address controls, then shows the saved addr_detail text; with
	 * nothing saved it starts the location permission flow instead.
	 */
	private void initTitleBar() {
		leftButton = (ImageButton) rootView.findViewById(R.id.title_left_button_new);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without camera permission the scanner opens later, from the REQUEST_CAMERA case
				// of the permission result.
				if (android.support.v4.c.d_2.b(r(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					a(new String[]{
							Manifest.permission.CAMERA
					}, REQUEST_CAMERA);
				} else {
					r().startActivity(new Intent(r(), CaptureActivity.class));
				}
			}
		});

		rightButton = (ImageButton) rootView.findViewById(R.id.title_right_button_new);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(r(), SearchActivity.class);
				a(intent);
			}
		});

		addressButton = (TextView) rootView.findViewById(R.id.title_address_button);
		addressText = (TextView) rootView.findViewById(R.id.title_address_textview);
		addressLayout = (LinearLayout) rootView.findViewById(R.id.title_address);
		addressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-in users edit their address on a separate screen; anyone else gets a
				// location lookup.
				if (PrefsUtils.isLoggedIn(q())) {
					Intent intent = new Intent(r(), ModifyAddressActivity.class);
					a(intent);
				} else {
					requestLocationPermission();
				}
			}
		});
		String addressString = (String) PrefsUtils.get(q(), "addr_detail", "");
		// A saved address is shown with the delivery prefix; otherwise the label stays visible and
		// a fresh location is requested.
		if (!TextUtils.equals("", addressString)) {
			addressButton.setText(addressString);
			addressText.setVisibility(View.VISIBLE);
			addressText.setText("配送至：");
		} else {
			addressText.setVisibility(View.VISIBLE);
			requestLocationPermission();
		}
	}

	/**
	 * Starts locating at once when fine location is granted; otherwise asks for it, and the
	 * REQUEST_LOCATION case of the permission result calls startLocation on grant.
	 */
	public void requestLocationPermission() {
		if (android.support.v4.c.d_2.b(r(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			a(new String[]{
					Manifest.permission.ACCESS_FINE_LOCATION
			}, REQUEST_LOCATION);
		} else {
			startLocation();
		}
	}

	/**
	 * Each call applies a new option set in battery-saving mode to the single client and starts
	 * it, then shows the locating text until the listener replaces it.
	 */
	private void startLocation() {
		// One client serves every call, so a repeated start does not leave another client running.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(r());

			LocationListener listener = new LocationListener();
			locationClient.a(listener);
		}
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.a(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		option.c(true);
		option.b(false);
		option.d(true);
		option.a(false);
		option.a(3600000L);

		locationClient.a(option);
		locationClient.a();

		addressButton.setText("正在定位...");
	}

	/**
	 * Created by the first startLocation call and reused afterwards, with one LocationListener
	 * attached when it is created.
	 */
	private AMapLocationClient locationClient;

	/**
	 * Writes results into addressButton; error codes and messages go to the log under the
	 * aMapError tag.
	 */
	private class LocationListener implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation location) {
			// The address text is only replaced by a successful location (error code 0) with a
			// non-empty value, so the "locating" text stays until one arrives. A failed location is
			// logged; a null one is ignored.
			if (null != location && location.c() == 0) {
				if (!location.m().isEmpty()) {
					addressButton.setText(location.m());
				}
			} else if (null != location) {
				LogUtils.error("aMapError", "location Error, 错误码:" + location.c() + ", 错误信息:"
						+ location.d());
			}
		}
	}

	/**
	 * Reads the cached user type, level, default store id and user id, falling back to 100, 10, 2
	 * and an empty id when unset, to build the stream URL. It then starts the stream load as a
	 * refresh and four config requests. Each request has its own callback and fills only its own
	 * section, so one failing leaves the others as they were.
	 */
	private void loadHomeData() {
		int cache_type = (int) PrefsUtils.get(q(), "user_type", 100);
		int cache_level = (int) PrefsUtils.get(q(), "level", 10);
		int default_distance_id = (int) PrefsUtils.get(q(), "store_id_default", 2);
		String user_id = (String) PrefsUtils.get(q(), "user_id", "");

		loadStream(ApiUrls.homeStreamUrl(cache_type, default_distance_id, cache_level, user_id), true);
		// Banner failures and errors are ignored and leave the banner untouched.
		new HttpRequest(r(), null, 0, "https://api.shop.example/shop/index.php?r=api/config/banner", null, null,
				new HttpCallback() {
					@Override
					public void onSuccess(String response) {
						onBannersLoaded(response);
					}

					@Override
					public void onFailure(String response, int tag) {

					}

					@Override
					public void onError(String response) {

					}
				}, false);
		// The notice, button and grid requests only print the exception on failure, leaving their
		// sections as they were.
		com.zhy.a.a.b_2.d()
				.a("https://api.shop.example/shop/index.php?r=api/config/notice")
				.a()
				.b(new com.zhy.a.a.b.d_2() {
					@Override
					public void a(e call, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void a(e call, String response) {
						onNoticesLoaded(response);
					}
				});
		com.zhy.a.a.b_2.d()
				.a("https://api.shop.example/shop/index.php?r=api/config/button")
				.a()
				.b(new com.zhy.a.a.b.d_2() {
					@Override
					public void a(e call, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void a(e call, String response) {
						onButtonsLoaded(response);
					}
				});
		com.zhy.a.a.b_2.d()
				.a("https://api.shop.example/shop/index.php?r=api/config/grip")
				.a()
				.b(new com.zhy.a.a.b.d_2() {
					@Override
					public void a(e call, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void a(e call, String response) {
						onGridsLoaded(response);
					}
				});
	}

	/**
	 * isRefresh picks the mode: true puts a new adapter over the fetched items and calls
	 * refreshLayout.d(), false appends to the existing adapter and ends the get-more state.
	 * Failure and error end the same state for the mode that started, so neither indicator stays
	 * stuck; only an error shows its message.
	 */
	public void loadStream(String url, final boolean isRefresh) {
		new HttpRequest(r(), new ProgressDialog(r()), 0, url, null, null,
				new HttpCallback() {
					@Override
					public void onSuccess(String response) {
						homeStream = new f().a(response, HomeStream.class);
						if (isRefresh) {
							streamAdapter = new StreamAdapter(r(), homeStream.getItems(), ITEM_LAYOUTS);
							listView.setAdapter(streamAdapter);
							refreshLayout.d();
						} else {
							streamAdapter.addItems(homeStream.getItems());
							listView.getMoreComplete();
						}

						// A next link keeps paging open and its absence marks the end; the
						// get-more listener checks the same link before loading.
						if (homeStream != null && homeStream.get_links().getNext() != null) {
							listView.setHasMore();
						} else {
							listView.setNoMore();
						}
					}

					@Override
					public void onFailure(String response, int tag) {
						if (isRefresh) {
							refreshLayout.d();
						} else {
							listView.getMoreComplete();
						}
					}

					@Override
					public void onError(String error) {
						ToastUtils.show(q(), error);
						if (isRefresh) {
							refreshLayout.d();
						} else {
							listView.getMoreComplete();
						}
					}
				}, isRefresh);
	}

	/**
	 * Finds every header view that the later success handlers fill, so it has to run before any of
	 * them.
	 */
	private void initHeader() {
		headerView = LayoutInflater.from(r()).inflate(R.layout.pager_home_header, listView, false);
		bannerView = (ConvenientBanner) headerView.findViewById(R.id.convenientBanner);
		divider = headerView.findViewById(R.id.jianxi);

		noticeText = (TextView) headerView.findViewById(R.id.idNewsText);
		menuBlockView = headerView.findViewById(R.id.home_menu_block);
		promotionList = (RecyclerView) headerView.findViewById(R.id.promotion_rc);
		// The promotion row scrolls sideways.
		promotionList.setLayoutManager(new LinearLayoutManager(r(), LinearLayoutManager.HORIZONTAL, false));
	}

	/**
	 * Replaces blocks with the list read from the response and rebuilds the button grid from it.
	 */
	private void onButtonsLoaded(String response) {
		Type listType = new com.google.a.c.a_2<ArrayList<Block>>() {
		}.b();

		blocks = new f().a(response, listType);
		setupButtons();
	}

	/**
	 * Builds a grid over blocks and routes taps by button type: url opens the web view on the
	 * target, telephone dials after a permission check, and app opens one of two category screens
	 * chosen by button name.
	 */
	private void setupButtons() {
		// The button options stay local, so the banner images loaded by BannerHolder keep the
		// shared imageOptions.
		c_2 buttonOptions = ImageOptionsFactory.buttonOptions();
		RecyclerView recyclerView = (RecyclerView) menuBlockView.findViewById(R.id.button_recycleView);
		// Four columns per row; for example 10 blocks fill rows of 4, 4 and 2.
		recyclerView.setLayoutManager(new GridLayoutManager(r(), 4, LinearLayoutManager.VERTICAL, false));
		BlockGridAdapter blockAdapter = new BlockGridAdapter(blocks, r());
		blockAdapter.setOnBlockClickListener(new BlockGridAdapter.OnBlockClickListener() {
			@Override
			public void onBlockClick(Block block, int position) {
				if ("url".equals(block.getButton_type())) {
					Intent intent = new Intent(r(), WebViewActivity.class);
					intent.putExtra("URL", block.getButton_target());
					intent.putExtra("IMG_URL", block.getButton_icon());
					intent.putExtra("TITLE", block.getButton_name());
					intent.putExtra("TEXT", block.getButton_target());
					a(intent);
				} else if ("telephone".equals(block.getButton_type())) {
					// Stored before the permission check so the permission result can dial the
					// same number later.
					pendingPhone = block.getButton_target();
					if (android.support.v4.c.d_2.b(r(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						a(new String[]{
								Manifest.permission.CALL_PHONE
						}, REQUEST_CALL_PHONE);
					} else {
						// Dashes are removed before dialing, so 010-1234 becomes 0101234.
						dialPhone(block.getButton_target().replace("-", ""));
					}
				} else if ("app".equals(block.getButton_type())) {
					// Only these two names are handled; any other app button does nothing on tap.
					if ("闪送超市".equals(block.getButton_name())) {
						((MainActivity2) r()).showCategoryOne(block.getButton_data_api_url());
					} else if ("批发专区".equals(block.getButton_name())) {
						((MainActivity2) r()).showCategoryTwo(block.getButton_data_api_url());
					}
				}
			}
		});
		recyclerView.setAdapter(blockAdapter);
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and lets the user place the call.
	 */
	private void dialPhone(String phoneString) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneString));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		a(intent);
	}

	/**
	 * Replaces notices and restarts the rotation; noticeIndex keeps counting across reloads.
	 */
	private void onNoticesLoaded(String response) {
		Type listType = new com.google.a.c.a_2<ArrayList<Notice>>() {
		}.b();
		notices = new f().a(response, listType);
		startNoticeRotation();
	}

	/**
	 * 消息滚动
	 */
	private int noticeIndex = 0;

	/**
	 * Cancels any running timer, stops there when there are no notices, and otherwise shows a
	 * notice at once and another every 5000 ms. The timer task only posts to a Handler made here,
	 * so the text view and noticeIndex are changed on that Handler's thread.
	 */
	private void startNoticeRotation() {
		if (noticeTimer != null) {
			noticeTimer.cancel();
			noticeTimer = null;
		}

		if (notices == null || notices.isEmpty()) {
			return;
		}

		noticeTimer = new Timer();

		final Handler handler = new Handler();
		TimerTask noticeTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The index grows without bound and the modulo wraps it. For example, with
						// 3 notices a count of 7 shows notice 7 % 3 = 1. It is read and advanced
						// here on the handler's thread, and a tap opens the notice shown.
						final Notice shown = notices.get(noticeIndex++ % notices.size());
						noticeText.setText(shown.getNotice_title());
						noticeText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Notice notice = shown;
								// Notices without a target are display-only, and tapping them does
								// nothing.
								if (notice.getNotice_target() == null || notice.getNotice_target().length() <= 0)
									return;

								if ("url".equals(notice.getNotice_type())) {
									Intent intent = new Intent(r(), WebViewActivity.class);
									intent.putExtra("URL", notice.getNotice_target());
									intent.putExtra("IMG_URL", "");
									intent.putExtra("TITLE", notice.getNotice_title());
									intent.putExtra("TEXT", notice.getNotice_target());
									a(intent);
								} else if ("app".equals(notice.getNotice_type())) {
									String categoryTitle = notice.getNotice_title();
									String targetId = notice.getNotice_target();

									((MainActivity2) r()).showCategory(categoryTitle, 0, Integer.parseInt(targetId), 100);
								}
							}
						});
					}
				});
			}
		};

		noticeTimer.schedule(noticeTask, 0, 5000);
	}


	/**
	 * Replaces banners with the list read from the response and rebuilds the banner from it.
	 */
	private void onBannersLoaded(String response) {
		Type listType = new com.google.a.c.a_2<ArrayList<Banner>>() {
		}.b();

		banners = new f().a(response, listType);
		setupBanner();
	}

	/**
	 * Builds the banner over banners with a new BannerHolder per page, sets the two indicator
	 * images aligned to the right, and handles taps by position.
	 */
	private void setupBanner() {
		bannerView.a(new com.bigkoo.convenientbanner.b.a_2() {
			@Override
			public Object a() {
				return newHolder();
			}

			public BannerHolder newHolder() {
				return new BannerHolder();
			}
		}, banners)
				.a(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
				.a(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
				.a(new com.a.a.a.g())
				.a(new com.bigkoo.convenientbanner.c.b_2() {
					@Override
					public void a(int position) {
						// Banners without a target ignore taps.
						if (banners.get(position).getBanner_target() == null || banners.get(position).getBanner_target().length() <= 0)
							return;

						Banner banner = banners.get(position);
						if ("url".equals(banners.get(position).getBanner_type())) {
							Intent intent = new Intent(r(), WebViewActivity.class);
							intent.putExtra("URL", banner.getBanner_target());
							intent.putExtra("IMG_URL", banner.getBanner_imgUrl());
							intent.putExtra("TITLE", banner.getBanner_caption());
							intent.putExtra("TEXT", banner.getBanner_target());
							HomeFragment1.this.a(intent);
						} else {
							String categoryTitle = banners.get(position).getBanner_caption();
							String targetId = banners.get(position).getBanner_target();
							int clientType = banners.get(position).getClient_type();
							if (clientType != 0) {
								((MainActivity2) r()).showCategory(categoryTitle, 0, Integer.parseInt(targetId), clientType);
							} else {
								((MainActivity2) r()).showCategory(categoryTitle, 0, Integer.parseInt(targetId), 100);
							}
						}
					}
				});
	}

	/**
	 * Replaces grids with the list read from the response and fills the promotion row.
	 */
	private void onGridsLoaded(String response) {
		Type listType = new com.google.a.c.a_2<ArrayList<Grid>>() {
		}.b();

		grids = new f().a(response, listType);
		setupPromotions();
	}

	private void setupPromotions() {
		promotionList.setAdapter(new GridAdapter(r(), grids));
		// An empty grid hides the divider, and nothing here shows it again, so a later non-empty
		// grid leaves it hidden.
		if (grids.size() == 0) {
			divider.setVisibility(View.GONE);
		}
	}

	/**
	 * Each case checks only the first grant result, since every request here asks for one
	 * permission; an empty result array counts as denied.
	 */
	@Override
	public void a(int requestCode, @y String[] permissions, @y int[] grantResults) {
		org.b.b.b.f.b("requestCOde :" + requestCode);
		switch (requestCode) {
			case REQUEST_CALL_PHONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					dialPhone(pendingPhone.replace("-", ""));
				} else {
					ToastUtils.show(q(), "获取电话权限失败");
				}
				break;
			case REQUEST_CAMERA:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					r().startActivity(new Intent(r(), CaptureActivity.class));
				} else {
					ToastUtils.show(q(), "获取相机权限失败");
				}
				break;
			case REQUEST_LOCATION:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startLocation();
				} else {
					ToastUtils.show(q(), "获取定位权限失败");
				}
		}
	}

	@Override
	public void a(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Runs on the main thread per its annotation. Type 1 carries an address: a non-null one is
	 * shown with the delivery prefix, and null starts a location lookup directly, without the
	 * permission check in requestLocationPermission. Other types are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onHomeEvent(HomeEvent event) {
		switch (event.type) {
			case 1:
				if (event.addressString != null) {
					addressButton.setText(event.addressString);
					addressText.setVisibility(View.VISIBLE);
					addressText.setText("配送至：");
				} else {
					addressText.setVisibility(View.VISIBLE);
					startLocation();
				}
				break;
		}
	}

	@Override
	public void M() {
		EventBus.a().c(this);
		super.M();
		// Stops the notice rotation so its task posts no more updates to this fragment's views.
		if (noticeTimer != null) {
			noticeTimer.cancel();
			noticeTimer = null;
		}
	}


	/**
	 * Each holder owns one full-size ImageView, made when its view is created and later loaded
	 * with the banner's image URL using the shared imageOptions.
	 */
	public class BannerHolder implements com.bigkoo.convenientbanner.b.b_2<Banner> {
		private ImageView imageView;

		@Override
		public View a(Context context) {
			imageView = new ImageView(context);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(layoutParams);
			// FIT_XY stretches the image to fill the view and does not keep its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}

		@Override
		public void a(Context context, int position, Banner data) {
			imageLoader.a(data.getBanner_imgUrl(), imageView, imageOptions);
		}
	}
}
