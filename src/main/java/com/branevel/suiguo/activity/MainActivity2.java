/*
 * Hosts the app's bottom-tab shell. initViews builds an ordered fragment list (home, a category
 * page for the user type, discovery, bucket, user info) and passes it with the RadioGroup to
 * TabManager; the category methods and the category tab's listener swap the page at index 1. On
 * create it fetches a startup config that fills AppConfig shipping values, saves business settings
 * through PrefsUtils and may show an update dialog that downloads an APK with DownloadManager.
 * Runtime permissions are requested on every resume until a denial arrives. MainEvent posts update
 * the badge, switch tabs or re-enable the bucket shortcut.
 */
package com.branevel.suiguo.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.e.a.a_2;
import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.base.BaseActivity;
import com.branevel.suiguo.adapter.TabManager;
import com.branevel.suiguo.app.AppInfo;
import com.branevel.suiguo.config.ApiUrls;
import com.branevel.suiguo.config.AppConfig;
import com.branevel.suiguo.db.impl.BucketManager;
import com.branevel.suiguo.event.MainEvent;
import com.branevel.suiguo.fragment.BucketFragment;
import com.branevel.suiguo.fragment.CategoryFragment;
import com.branevel.suiguo.fragment.DiscoveryFragment;
import com.branevel.suiguo.fragment.HomeFragment1;
import com.branevel.suiguo.fragment.UserInfoFragment;
import com.branevel.suiguo.fragment.YajolBaseFragment;
import com.branevel.suiguo.net.HttpCallback;
import com.branevel.suiguo.net.HttpRequest;
import com.branevel.suiguo.util.DeviceUtil;
import com.branevel.suiguo.util.PrefsUtils;
import com.branevel.suiguo.util.ToastUtil;
import com.branevel.suiguo.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.b.b.b.f;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity2 extends BaseActivity {
    public RadioButton categoryTab;
    public RadioButton bucketTab;
    public RadioButton homeTab;
    /**
     * Shortcut view that anchors the badge. Clicking it opens the bucket tab or the login screen,
     * and it stays disabled after use until a type 2 MainEvent arrives.
     */
    View bucketView;
    private AlertDialog updateDialog;
    public a_2 badgeView;
    public TabManager tabManager;
    private HomeFragment1 homeFragment;
    private DiscoveryFragment discoveryFragment;
    private CategoryFragment categoryFragmentToC, categoryFragmentToB, categoryFragmentExtra;
    private UserInfoFragment userInfoFragment;
    private BucketFragment bucketFragment;
    private String categoryCode2, categoryCode1;
    private BucketManager bucketManager;
    /**
     * Install address from the last config response. It is kept as a field because the
     * storage-permission result callback does the download after a grant and has no other way to
     * reach the address.
     */
    private String apkAddress;

    private static final int REQUEST_PERMISSIONS = 0;
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    /**
     * Requested with REQUEST_PERMISSIONS from onResume; only the entries returned by
     * getDeniedPermissions are asked for.
     */
    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.CAMERA,
    };
    /**
     * Stays true until a REQUEST_PERMISSIONS result contains a denial. Until then every resume
     * re-checks and may prompt again; after a denial the rationale dialog is shown and onResume
     * makes no further automatic requests for this instance.
     */
    private boolean permissionCheckPending = true;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Order matters. Index 0 is home and index 1 is the category page, which the category methods
     * replace in place. When a category page is present the bucket sits at index 3, which is the
     * tab that setCurrentTab(3) targets.
     */
    private List<YajolBaseFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        f.b("onCreate savedInstanceState" + savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bucketManager = new BucketManager(this);
        EventBus.getDefault().register(this);
        initViews(savedInstanceState);
        fetchConfig();
    }

    private void fetchConfig() {
        // When nothing is saved, the init URL gets user id "0" and an empty cache stamp. Otherwise
        // the stamp sent is the one returned by the previous response.
        final String userId = (String) PrefsUtils.get(getApplicationContext(), "user_id", "0");
        final String cacheStamp = (String) PrefsUtils.get(getApplicationContext(), "cache_stamp", "");
        new HttpRequest(this, null, 1,
                ApiUrls.getInitUrl(userId, DeviceUtil.getDeviceId(this), AppInfo.appVersion, cacheStamp), null, null, new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONObject updateObj = jsonObject.optJSONObject("update");
                    JSONObject jsonObject1 = updateObj == null ? null : updateObj.optJSONObject("android");
                    // The stamp is saved so the next init request sends it back; optString gives
                    // an empty string when the key is missing.
                    PrefsUtils.put(getApplicationContext(), "cache_stamp", jsonObject.optString("cache_stamp"));
                    JSONObject jsonObject2 = jsonObject.optJSONObject("ship");
                    JSONObject tocObj = jsonObject2 == null ? null : jsonObject2.optJSONObject("toc");
                    JSONObject tobObj = jsonObject2 == null ? null : jsonObject2.optJSONObject("tob");
                    // Each set of shipping values goes into the static AppConfig fields only when
                    // its sub-object exists, so otherwise the earlier values remain. A missing
                    // minimum_amount becomes 0.
                    if (tocObj != null) {
                        AppConfig.tocMinimumAmount = tocObj.optInt("minimum_amount");
                        AppConfig.tocShipDescription = tocObj.optString("description");
                    }
                    if (tobObj != null) {
                        AppConfig.tobMinimumAmount = tobObj.optInt("minimum_amount");
                        AppConfig.tobShipDescription = tobObj.optString("description");
                    }
                    JSONObject doBusinessObj = jsonObject.optJSONObject("do_business");
                    if (doBusinessObj != null) {
                        PrefsUtils.put(getApplicationContext(), "business_status", doBusinessObj.optString("active"));
                        JSONArray typesArray = doBusinessObj.optJSONArray("client_types");
                        // Client types are replaced only when the array is non-empty, so an empty
                        // or missing array keeps the set saved earlier. Duplicate entries collapse
                        // in the HashSet.
                        if (typesArray != null && typesArray.length() > 0) {
                            Set<String> clientTypes = new HashSet<String>();
                            for (int i = 0; i < typesArray.length(); i++)
                                clientTypes.add(typesArray.optString(i));
                            PrefsUtils.putClientTypes(getApplicationContext(), clientTypes);
                        }
                        PrefsUtils.put(getApplicationContext(), "business_status_tips", doBusinessObj.optString("tips"));
                        // Dashes are removed before saving, so a call_up value such as
                        // 400-123-4567 is stored as 4001234567.
                        PrefsUtils.put(getApplicationContext(),"key_init_400",doBusinessObj.optString("call_up").replaceAll("-",""));
                    }

                    JSONObject toBDoBusinessObj = jsonObject.optJSONObject("to_b_do_business");
                    if (toBDoBusinessObj != null) {
                        PrefsUtils.put(getApplicationContext(), "toB_business_tips", toBDoBusinessObj.optString("tips"));
                    }
                    // apkAddress is updated whenever the android object exists, but the dialog
                    // appears only when show_status is 1. A forced_updating of 1 makes the dialog
                    // non-dismissable, and missing keys default to 0, which means no dialog and no
                    // forced update.
                    if (jsonObject1 != null) {
                        int forcedUpdating = jsonObject1.optInt("forced_updating", 0);
                        int showStatus = jsonObject1.optInt("show_status", 0);
                        String version = jsonObject1.optString("updated_version", "");
                        String description = jsonObject1.optString("description", "");
                        apkAddress = jsonObject1.optString("install_address", "");
                        if (showStatus == 1) {
                            showUpdateDialog(version, description, apkAddress, forcedUpdating == 1);
                        }
                    }
                } catch (JSONException e) {
                    // Only the JSONObject constructor can throw here, because the opt calls do
                    // not. A body that cannot be parsed is therefore logged and nothing is saved.
                    e.printStackTrace();
                }
            }

            // Errors and failures are ignored, so the app keeps whatever AppConfig and prefs
            // values it already had.
            @Override
            public void onError(String s, int statusCode) {

            }

            @Override
            public void onFailure(String s) {

            }
        }, false);
    }

    @Override
    public void onAttachFragment(Fragment currentFrag) {
        super.onAttachFragment(currentFrag);
        f.b("fragment   " + currentFrag);
    }


    /**
     * Queues the download with the system DownloadManager. It is allowed over Wi-Fi or mobile data
     * but not while roaming, shows a notification that stays after completion, and saves
     * freshbox.apk under Freshbox/download in public external storage. Nothing here starts
     * installation.
     */
    private void downloadApk(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("下载");
        request.setDescription("鲜果铺正在下载...");
        request.setAllowedOverRoaming(false);
        com.d.a.c.f.b(this, "Freshbox/download");
        request.setDestinationInExternalPublicDir("Freshbox/download", "freshbox.apk");
        request.allowScanningByMediaScanner();
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // enqueue returns at once; the download id it returns is not kept.
        downloadManager.enqueue(request);
    }

    private void initViews(Bundle savedInstanceState) {
        bucketView = findViewById(R.id.rb_bucket1);
        // A missing user_type counts as 100. Only types 100 and 200 get a category fragment at
        // index 1.
        int user_type = (int) PrefsUtils.get(this, "user_type", 100);
        badgeView = new a_2(this, bucketView);
        badgeView.setTextSize(8);
        badgeView.setBadgePosition(2);
        badgeView.setBadgeMargin(8);

        // Shows the count already held in AppConfig, so the badge is correct before any type 1
        // MainEvent arrives.
        setBadgeCount(AppConfig.bucketCount);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_group);
        homeFragment = new HomeFragment1();
        fragments.add(homeFragment);
        if (user_type == 100) {
            categoryFragmentToC = CategoryFragment
                    .newInstance(ApiUrls.getCategoryUrl(this, user_type), user_type, null, -1, -1);
            fragments.add(categoryFragmentToC);
        } else if (user_type == 200) {
            categoryFragmentToB = CategoryFragment
                    .newInstance(ApiUrls.getCategoryUrl(this, user_type), user_type, null, -1, -1);
            fragments.add(categoryFragmentToB);
        }
        discoveryFragment = new DiscoveryFragment();
        fragments.add(discoveryFragment);
        bucketFragment = new BucketFragment();
        fragments.add(bucketFragment);
        userInfoFragment = new UserInfoFragment();
        fragments.add(userInfoFragment);
        if (tabManager == null) {
            tabManager = new TabManager(this, fragments,
                    R.id.tab_content, radioGroup, 0);
        }

        categoryTab = (RadioButton) findViewById(R.id.rb_category);
        bucketTab = (RadioButton) findViewById(R.id.rb_bucket);
        homeTab = (RadioButton) findViewById(R.id.rb_home);

        //首页已选中时再次点击，回到顶部
        homeTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // The checked change fires before the click listener. A tap that switches to home
                // clears the flag, and the click listener then only sets it again. A tap while
                // home is already checked causes no change, so the click listener finds the flag
                // true and scrolls home to the top.
                homeTabChecked = false;
            }
        });

        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                f.b("click 点击了-----" + homeTab.isChecked());
                if (homeTabChecked) {
                    homeFragment.scrollToTop();

                }
                homeTabChecked = true;
            }
        });

        //按当前用户类型换上对应的分类页
        categoryTab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Checks caused by the show-category methods set categoryJump and skip this swap,
                // so the fragment they installed stays. A manual check re-reads user_type, which
                // picks up a type change since startup, and reuses the cached fragment for that
                // type if one exists.
                if (!AppConfig.categoryJump && isChecked) {
                    int user_type = (int) PrefsUtils.get(getApplicationContext(), "user_type", 100);
                    if (user_type == 100) {
                        fragments.remove(1);
                        if (categoryFragmentToC == null) {
                            categoryFragmentToC = CategoryFragment
                                    .newInstance(ApiUrls.getCategoryUrl(getApplicationContext(),
                                            user_type), user_type, null, -1, -1);
                        }
                        fragments.add(1, categoryFragmentToC);
                    } else {
                        fragments.remove(1);
                        if (categoryFragmentToB == null) {
                            categoryFragmentToB = CategoryFragment
                                    .newInstance(ApiUrls.getCategoryUrl(getApplicationContext(),
                                            user_type), user_type, null, -1, -1);
                        }
                        fragments.add(1, categoryFragmentToB);
                    }
                }
                // Cleared on every checked-state change of this tab, so one show-category call
                // suppresses only the next change.
                AppConfig.categoryJump = false;


            }
        });


        assert bucketView != null;
        bucketView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userId = (String) PrefsUtils.get(getApplicationContext(), "user_id", "0");
                // A user id of "0", which is the default when none is saved, sends the user to
                // LoginActivity instead of the bucket tab.
                if ("0".equals(userId)) {
                    startActivity(new Intent(MainActivity2.this, LoginActivity.class));
                } else {
                    assert bucketTab != null;
                    bucketTab.performClick();
                    // The shortcut stays unclickable until onShowEvent handles a type 2 event.
                    bucketView.setClickable(false);
                    bucketView.setFocusable(false);
                }
            }
        });

    }

    /**
     * Counts from 1 to 999 are shown as digits, and anything larger shows "999+" (1200 becomes
     * "999+"). Zero or negative counts call b() and set no text.
     */
    public void setBadgeCount(int count) {
        if (count > 0 && count <= 999) {
            badgeView.setText(count + "");
            badgeView.a();
        } else if (count > 999) {
            badgeView.setText("999+");
            badgeView.a();
        } else {
            badgeView.b();
        }
    }

    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        // The bucket fragment gets the first chance to consume back. Otherwise a second press
        // within 2000 ms leaves: presses at 0 and 1500 ms exit, while presses at 0 and 2500 ms
        // only show the toast again.
        if (!bucketFragment.handleBackPressed()) {

            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.show(this, "再按一次 退出程序", "s");
                lastBackPressTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionCheckPending)
            requestPermissions(permissions);
    }

    private void requestPermissions(String... permissions) {
        List<String> denied = getDeniedPermissions(permissions);
        if (denied != null && denied.size() > 0) {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), REQUEST_PERMISSIONS);
        }
    }

    /**
     * Collects the permissions that are not yet granted. The list is never null, and when it is
     * empty no request is made.
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    denied.add(permission);
                }
            }
        }
        return denied;
    }

    /**
     * An empty results array, which Android delivers when a request is interrupted, counts as all
     * granted, so no rationale dialog appears in that case.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        f.b("dadad requestCode ：" + requestCode);
        if (requestCode == REQUEST_PERMISSIONS) {
            // A single denial is enough to show the rationale dialog and stop further automatic
            // requests from onResume.
            if (!allGranted(grantResults)) {
                showPermissionRationale();
                permissionCheckPending = false;
            }
        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // Only the first result is checked because the storage request asks for one
            // permission. The download uses the stored apkAddress.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadApk(apkAddress);
            } else {
                ToastUtils.show(this, "获取存储卡权限失败");
            }
        }
    }

    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.notifyTitle);
        builder.setMessage(R.string.notifyMsg);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        // Back and outside touches are ignored, so the user must pick cancel or settings.
        builder.setCancelable(false);
        builder.show();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI opens this app's own details page, where permissions can be granted by
        // hand.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Optional updates get a cancel button and a builder-managed positive button, which dismisses
     * the dialog when clicked. Forced updates get only a positive button that cannot be cancelled.
     * In both modes the download waits for WRITE_EXTERNAL_STORAGE; if the permission must be
     * requested, the download continues in onRequestPermissionsResult.
     */
    public void showUpdateDialog(final String version, String description, final String address, boolean force) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否升级到" + version + "版本?").setCancelable(false).setMessage(description);
        if (!force) {
            updateDialog = builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(true).setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // After this request the download runs from onRequestPermissionsResult
                        // with the apkAddress field, not with the address parameter.
                        ActivityCompat.requestPermissions(MainActivity2.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_STORAGE_PERMISSION);
                    } else
                        downloadApk(address);
                }
            }).create();
            updateDialog.show();
        } else {
            builder.setCancelable(false);
            // The null listener only creates the button. getButton returns it once the dialog is
            // shown, which is why the listener is attached afterwards.
            updateDialog = builder.setPositiveButton(getString(R.string.button_ok), null).create();
            updateDialog.show();
            // 强制升级：按钮点击后不关闭对话框
            updateDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity2.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_STORAGE_PERMISSION);
                    } else
                        downloadApk(address);
                }
            });
        }
    }

    /**
     * True when home was already the checked tab before the current tap; the two home tab
     * listeners keep it in step.
     */
    boolean homeTabChecked = true;

    /**
     * If the type's fragment already has views (rootView set), it is put back at index 1 and told
     * to select the category after the tab click. Otherwise a new fragment is built with the code
     * and ids as arguments, and the static useDefaultCategory is false only when a code is given.
     * For a userType other than 100 or 200, only categoryJump changes.
     */
    public void showCategory(String code, int fatherId, int createrId, int userType) {
        AppConfig.categoryJump = true;
        if (userType == 100) {
            if (categoryFragmentToC != null && categoryFragmentToC.rootView != null) {
                fragments.remove(1);
                fragments.add(1, categoryFragmentToC);
                categoryTab.performClick();
                ((CategoryFragment) fragments.get(1)).selectCategory(code, fatherId, createrId);

            } else {
                categoryFragmentToC = CategoryFragment
                        .newInstance(ApiUrls.getCategoryUrl(this, userType), userType, code, fatherId, createrId);
                fragments.remove(1);
                fragments.add(1, categoryFragmentToC);
                if (code != null)
                    CategoryFragment.useDefaultCategory = false;
                else CategoryFragment.useDefaultCategory = true;
                categoryTab.performClick();
            }
        } else if (userType == 200) {
            if (categoryFragmentToB != null && categoryFragmentToB.rootView != null) {
                fragments.remove(1);
                fragments.add(1, categoryFragmentToB);
                categoryTab.performClick();
                ((CategoryFragment) fragments.get(1)).selectCategory(code, fatherId, createrId);
            } else {
                categoryFragmentToB = CategoryFragment
                        .newInstance(ApiUrls.getCategoryUrl(this, userType), userType, code, fatherId, createrId);
                fragments.remove(1);
                fragments.add(1, categoryFragmentToB);
                CategoryFragment.useDefaultCategory = code == null;
                categoryTab.performClick();
            }

        }

    }

    /**
     * categoryCode2 keeps the first code passed, and later calls do not overwrite it. An existing
     * type-200 fragment is reused without the new code.
     */
    public void showCategoryTwo(String code) {
        AppConfig.categoryJump = true;
        if (categoryCode2 == null) {
            categoryCode2 = code;
        }
        if (categoryFragmentToB == null)
            categoryFragmentToB = CategoryFragment.newInstance(code, 200, null, -1, -1);
        fragments.remove(1);
        fragments.add(1, categoryFragmentToB);
        categoryTab.performClick();
    }

    /**
     * Same as showCategoryTwo for type 100: categoryCode1 keeps only the first code, and an
     * existing fragment is reused without the new code.
     */
    public void showCategoryOne(String code) {
        AppConfig.categoryJump = true;
        if (categoryCode1 == null) {
            categoryCode1 = code;
        }
        if (categoryFragmentToC == null)
            categoryFragmentToC = CategoryFragment.newInstance(code, 100, null, -1, -1);
        fragments.remove(1);
        fragments.add(1, categoryFragmentToC);
        categoryTab.performClick();
    }

    /**
     * Uses its own cached fragment, created with type 200 on the first call; once it exists, later
     * codes are ignored.
     */
    public void showCategoryThree(String code) {
        AppConfig.categoryJump = true;
        if (categoryFragmentExtra == null)
            categoryFragmentExtra = CategoryFragment.newInstance(code, 200, null, -1, -1);
        fragments.remove(1);
        fragments.add(1, categoryFragmentExtra);
        categoryTab.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The check makes sure only a registered instance is unregistered.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowEvent(MainEvent event) {
        // Type 1 refreshes the badge from AppConfig.bucketCount. Type 0 opens tab 3, which is the
        // bucket when a category page occupies index 1. Type 2 re-enables the bucket shortcut
        // disabled by its click, and type 3 returns to home. Other values do nothing.
        if (event.type == 1) {
            setBadgeCount(AppConfig.bucketCount);
        } else if (event.type == 0) {
            tabManager.setCurrentTab(3);
        } else if (event.type == 2) {
            bucketView.setFocusable(true);
            bucketView.setFocusableInTouchMode(true);
            bucketView.setClickable(true);
        } else if (event.type == 3) {
            tabManager.setCurrentTab(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 跳转到购物车
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            tabManager.setCurrentTab(3);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
