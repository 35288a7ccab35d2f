/*
 * Requests a store list for the device's location and lets the user pick a store. onViewCreated
 * checks coarse-location permission and requests it when absent. Once permission is granted,
 * startLocation builds an AMapLocationClient in high-accuracy mode. Its listener, on a fix whose
 * c() code is 0, passes latitude and longitude to loadNearbyStores with a count of 10. Choosing a
 * store from the response sets a result intent with STORE_* extras and RECEIVE_TYPE 1, builds Home
 * and Category address events from the store's short title, and finishes the activity.
 * startLocation sets locationClient, and the listener and M call b on it only when it is non-null.
 */
package com.branevel.suiguo.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.c.d_2;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.branevel.suiguo.R;
import com.branevel.suiguo.adapter.list.MarketStoreAdapter;
import com.branevel.suiguo.api.ApiUrls;
import com.branevel.suiguo.domain.MarketLocationBean;
import com.branevel.suiguo.event.CategoryEvent;
import com.branevel.suiguo.event.HomeEvent;
import com.branevel.suiguo.http.HttpCallback;
import com.branevel.suiguo.http.HttpRequest;
import com.branevel.suiguo.util.ToastUtils;
import com.branevel.suiguo.widget.MySimpleListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.b.b.b.f;

public class CommunityMarketFragment extends YajolBaseFragment {
    /**
     * Request code given to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 0;
    /**
     * Found in onViewCreated; it gets an adapter only after a store request succeeds.
     */
    MySimpleListView storeList;
    MarketStoreAdapter storeAdapter;
    TextView locationText;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_com_market, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up before checkLocationPermission runs, so storeList exists before any
        // location or store callback can use it.
        storeList = (MySimpleListView) view.findViewById(R.id.market_list);
        locationText = (TextView) view.findViewById(R.id.textView);
        RelativeLayout locationLayout = (RelativeLayout) view.findViewById(R.id.location_layout);
        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        checkLocationPermission();
    }

    @Override
    public void K() {
        super.K();
        locationText.requestFocus();
    }

    private void checkLocationPermission() {
        // Any result other than PERMISSION_GRANTED leads to a runtime request, answered in
        // onRequestPermissionsResult.
        int permissionState = d_2.b(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            // if permission is granted
            startLocation();
        } else {
            // The fragment's own requestPermissions is used, so the answer reaches this fragment's
            // onRequestPermissionsResult rather than only the activity's.
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * Null until startLocation runs, for example when permission is refused, which is why M and
     * the listener test it before calling b.
     */
    AMapLocationClient locationClient;

    @Override
    public void M() {
        if (locationClient != null) {
            locationClient.b();
        }
        super.M();
    }

    private void startLocation() {
        // Each call builds a new client and overwrites the field.
        locationClient = new AMapLocationClient(getContext());
        locationClient.a(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null location is ignored, with no log line and no request.
                if (amapLocation != null) {
                    f.b("errorCOde ：" + amapLocation.c());
                    // 定位成功
                    if (amapLocation.c() == 0) {
                        f.b("latitude :" + amapLocation.getLatitude());// 获取纬度
                        f.b("longitude :" + amapLocation.getLongitude());// 获取经度
                        f.b("getAccuracy :" + amapLocation.getAccuracy());// 获取精度信息
                        // Date takes getTime as milliseconds; the formatted value only goes into a
                        // log line.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = new Date(amapLocation.getTime());
                        f.b("date :" + df.format(date));// 定位时间
                        f.b("address :" + amapLocation.g());// 地址
                        f.b("getCountry :" + amapLocation.e());// 国家信息
                        f.b("getProvince :" + amapLocation.h());// 省信息
                        f.b("getCity :" + amapLocation.i());// 城市信息
                        f.b("getDistrict :" + amapLocation.j());// 城区信息
                        f.b("getStreet :" + amapLocation.o());// 街道信息
                        f.b("getStreetNum :" + amapLocation.p());// 街道门牌号信息
                        f.b("getCityCode :" + amapLocation.k());// 城市编码
                        f.b("getAdCode :" + amapLocation.l());// 地区编码
                        f.b("getAoiName :" + amapLocation.r());// 获取当前定位点的AOI信息

                        // Only a fix whose code c() is 0 reaches here; its coordinates drive a
                        // store request with count 10.
                        double lat = amapLocation.getLatitude();
                        double lon = amapLocation.getLongitude();
                        loadNearbyStores(10, lat, lon);

                        // b is called on the client after a successful fix is handled; fixes with
                        // other codes only log and leave the client as it is.
                        if (locationClient != null) {
                            locationClient.b();
                        }
                    } else {
                        // 显示错误码和错误信息
                        f.b("location Error, 错误码:" + amapLocation.c()
                                + ", 错误信息:" + amapLocation.d());
                    }
                }
            }
        });
        // High-accuracy mode and the other options are set and attached before a() is called on
        // the client, with the listener already registered.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.c(true);
        option.b(false);
        option.d(true);
        option.a(false);
        option.a(2000L);
        locationClient.setLocationOption(option);
        locationClient.a();
    }

    /**
     * get store list base on current location
     */
    private void loadNearbyStores(int count, double latitude, double longitude) {
        // Arguments go to getNearbyStores as count, longitude, latitude, the reverse of this
        // method's latitude, longitude parameter order.
        new HttpRequest(getActivity(),
                null, 1,
                ApiUrls.getNearbyStores(count, longitude, latitude), null, null, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                final MarketLocationBean locationBean = gson.fromJson(result, MarketLocationBean.class);
                // Each successful response builds a new adapter and replaces the list's previous
                // one.
                storeAdapter = new MarketStoreAdapter(getActivity(), locationBean.getItems(), R.layout.item_market_location);
                storeList.setAdapter(storeAdapter);
                storeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The click's id, cast to int, indexes the same item list handed to the
                        // adapter.
                        MarketLocationBean.ItemsBean itemsBean = locationBean.getItems().get((int) id);
                        Intent intent = new Intent();
                        intent.putExtra("STORE_NAME", itemsBean.getShort_title());
                        // STORE_TIME is a fixed text for every store rather than a value from
                        // itemsBean.
                        intent.putExtra("STORE_TIME", "24 小时");
                        intent.putExtra("STORE_ADDR", itemsBean.getAddress());
                        intent.putExtra("STORE_ADDR_ID", itemsBean.getStore_id());
                        // RECEIVE_TYPE 1 with STORE_* keys differs from AddressFragment's result,
                        // which sends RECEIVE_TYPE 0 with USER_* keys.
                        intent.putExtra("RECEIVE_TYPE", 1);
                        getActivity().setResult(Activity.RESULT_OK, intent);

                        // Unlike AddressFragment, the event text is the store's short title, no
                        // CartEvent is built and no preferences are written.
                        HomeEvent homeEvent = new HomeEvent(HomeEvent.Type.HOME_UPDATE_ADDRESS);
                        homeEvent.addressString = itemsBean.getShort_title();
                        org.greenrobot.eventbus.EventBus.getDefault().d(homeEvent);

                        CategoryEvent categoryEvent = new CategoryEvent(CategoryEvent.Type.CATEGORY_UPDATE_ADDRESS);
                        categoryEvent.addressString = itemsBean.getShort_title();
                        org.greenrobot.eventbus.EventBus.getDefault().d(categoryEvent);

                        getActivity().finish();
                    }
                });
            }

            @Override
            public void onError(String msg, int statusCode) {
                // Both error paths log the message and show it as a toast; the list keeps its
                // earlier adapter, if any.
                f.b("error :" + msg);
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onFailure(String msg) {
                f.b("error :" + msg);
                ToastUtils.show(getContext(), msg);
            }
        }, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // An empty grantResults array counts as a refusal, the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                } else {
                    // A refusal only shows a toast; location is not started and the request is not
                    // repeated.
                    ToastUtils.show(getContext(), "获取地理位置权限失败");
                }
                break;

            default:
                break;
        }
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.a(R.string.notifyTitle);
        builder.b(R.string.notifyMsg);
        builder.b(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
        builder.a(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.c();
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getContext().getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }
}
