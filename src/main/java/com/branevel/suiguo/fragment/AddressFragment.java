/*
 * Shows the addresses returned for the user_id kept in preferences in a RecyclerView, parsed by
 * Gson into AddressBean. Tapping a row returns that address to the host activity as its result,
 * asks the server to make it the default, copies it into the addr_* preference keys, builds Home,
 * Category and Cart address events, and finishes the activity. The add button and each row's edit
 * action open AddAddressActivity with request codes 0 and 1. onActivityResult then inserts,
 * updates or removes the row, and when the affected address has is_default 1 it rewrites or clears
 * the same preference keys and events.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;
import com.branevel.suiguo.R;
import com.branevel.suiguo.activity.AddAddressActivity;
import com.branevel.suiguo.adapter.AddressAdapter;
import com.branevel.suiguo.api.ApiUrls;
import com.branevel.suiguo.domain.AddressBean;
import com.branevel.suiguo.event.CartEvent;
import com.branevel.suiguo.event.CategoryEvent;
import com.branevel.suiguo.event.HomeEvent;
import com.branevel.suiguo.http.HttpCallback;
import com.branevel.suiguo.http.HttpRequest;
import com.branevel.suiguo.util.PrefsUtils;
import com.branevel.suiguo.util.ToastUtils;
import com.branevel.suiguo.widget.DividerDecoration;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AddressFragment extends YajolBaseFragment {

    /**
     * Null until the list response arrives, which is why the add branch of onActivityResult checks
     * it first.
     */
    AddressAdapter adapter;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycleview_layout, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        Button button = (Button) view.findViewById(R.id.add_address_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AddAddressActivity.class);
                // The add flow sends type 1; the edit flow sends no type, only an item and
                // position bundle.
                intent.putExtra("type", 1);
                // Request code 0 marks an add, so onActivityResult routes the returned item to
                // addAddress.
                startActivityForResult(intent, 0);
            }
        });
        // Called after recyclerView is found, so the field is already set by the time the response
        // callback uses it.
        loadAddressList();
        return view;
    }

    /**
     * load the user's address list from the server
     */
    private void loadAddressList() {
        // Falls back to an empty string when no user_id is stored; the request is still sent.
        String uid = (String) PrefsUtils.get(getActivity(), "user_id", "");
        new HttpRequest(getActivity(), null, 0,
                ApiUrls.getAddressList(uid, 0), null, null, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                final AddressBean addressBean = gson.fromJson(result, AddressBean.class);
                // The layout manager, divider and adapter are set only in the success callback, so
                // on error or failure the list gets no adapter and only a toast appears.
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
                // adds the list divider
                recyclerView.a(new DividerDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.transport_item));
                // The adapter is built from the parsed items; its click and edit listeners are set
                // before it is attached.
                adapter = new AddressAdapter(addressBean.getItems(), getActivity());
                adapter.setOnAddressClickListener(new AddressAdapter.OnAddressClickListener() {
                    @Override
                    public void onAddressClick(AddressBean.ItemsBean addressInfo) {
                        // The result carries USER_* extras with RECEIVE_TYPE 0;
                        // CommunityMarketFragment's store pick uses STORE_* extras with
                        // RECEIVE_TYPE 1.
                        Intent intent = new Intent();
                        intent.putExtra("USER_NAME", addressInfo.getConsignee());
                        intent.putExtra("USER_TEL", addressInfo.getPhone_number());
                        intent.putExtra("USER_ADDR", addressInfo.getDetailed());
                        intent.putExtra("USER_ADDR_ID", addressInfo.getUser_shipping_address_id());
                        intent.putExtra("RECEIVE_TYPE", 0);
                        // The result is set before finish, which Android needs for the caller to
                        // receive it.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        // The default-address request runs asynchronously; the activity finishes
                        // without waiting for its response.
                        setDefaultAddress(addressInfo);

                        // Same addr_* keys that onActivityResult rewrites or clears when a default
                        // address is edited or deleted.
                        PrefsUtils.put(getContext(),"addr_neme",addressInfo.getConsignee());
                        PrefsUtils.put(getContext(),"addr_tel",addressInfo.getPhone_number());
                        PrefsUtils.put(getContext(),"addr_detail",addressInfo.getDetailed());
                        PrefsUtils.put(getContext(),"addr_del_id",addressInfo.getUser_shipping_address_id());

                        // Home and Category events carry the detailed address text; the CartEvent
                        // carries only its UPDATE_ADDRESS code.
                        HomeEvent homeEvent = new HomeEvent(HomeEvent.Type.HOME_UPDATE_ADDRESS);
                        homeEvent.addressString = addressInfo.getDetailed();
                        EventBus.getDefault().d(homeEvent);

                        CategoryEvent categoryEvent = new CategoryEvent(CategoryEvent.Type.CATEGORY_UPDATE_ADDRESS);
                        categoryEvent.addressString = addressInfo.getDetailed();
                        EventBus.getDefault().d(categoryEvent);

                        EventBus.getDefault().d(new CartEvent(CartEvent.Type.UPDATE_ADDRESS));
                        getActivity().finish();
                    }
                });
                adapter.setOnAddressEditListener(new AddressAdapter.OnAddressEditListener() {
                    @Override
                    public void onAddressEdit(int position, AddressBean.ItemsBean addressInfo) {
                        // The item goes in as a Parcelable along with its position;
                        // onActivityResult later reads a position and an item from the returned
                        // extras.
                        Intent intent = new Intent(getActivity(), AddAddressActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("item", addressInfo);
                        bundle.putInt("position", position);
                        intent.putExtras(bundle);
                        // Request code 1 marks an edit; the returned delete flag then chooses
                        // between updating and removing the row.
                        startActivityForResult(intent, 1);
                    }
                });
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void onError(String msg, int statusCode) {
                ToastUtils.show(getContext(), msg);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.show(getContext(), msg);
            }
        }, false);


    }

    /**
     * set default address when click the item
     */
    private void setDefaultAddress(AddressBean.ItemsBean addressInfo) {
        // Concatenation with a string turns both numeric ids into String values for the request
        // map.
        Map<String, String> map = new HashMap<>();
        map.put("user_shipping_address_id", "" + addressInfo.getUser_shipping_address_id());
        map.put("user_id", "" + addressInfo.getUser_id());
        // Only onSuccess acts, by showing a toast; onError and onFailure are empty.
        new HttpRequest(getActivity(), null, 1,
                "http://api.shop.example/index.php?r=api/user-shipping-address/set-default", map, null, new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.show(getContext(), "设置成为默认地址");
            }

            @Override
            public void onError(String msg, int statusCode) {

            }

            @Override
            public void onFailure(String msg) {

            }
        }, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Anything other than RESULT_OK with request code 0 or 1 leaves the list and preferences
        // untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            Bundle bundle = data.getExtras();
            AddressBean.ItemsBean addressInfo = bundle.getParcelable("item");
            // Until the list has loaded there is no adapter to add the new item to.
            if (adapter != null) {
                adapter.addAddress(addressInfo);
                // scroll back to the first item
                recyclerView.a(0);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            Bundle bundle = data.getExtras();
            // getInt and getBoolean give 0 and false for missing keys, so a result without a
            // delete flag is treated as an edit.
            int position = bundle.getInt("position");
            boolean isDelete = bundle.getBoolean("delete");
            if (!isDelete) {
                AddressBean.ItemsBean addressInfo = bundle.getParcelable("item");
                adapter.updateAddress(position, addressInfo);
                // Only an item whose is_default is 1 refreshes the saved addr_* values and the
                // events; other edits change just the list row.
                if(addressInfo != null && addressInfo.getIs_default() == 1) {
                    // save default address
                    PrefsUtils.put(getContext(),"addr_neme",addressInfo.getConsignee());
                    PrefsUtils.put(getContext(),"addr_tel",addressInfo.getPhone_number());
                    PrefsUtils.put(getContext(),"addr_detail",addressInfo.getDetailed());
                    PrefsUtils.put(getContext(),"addr_del_id",addressInfo.getUser_shipping_address_id());
                    // update cart address info
                    EventBus.getDefault().d(new CartEvent(CartEvent.Type.UPDATE_ADDRESS));

                    // update home page address
                    HomeEvent homeEvent = new HomeEvent(HomeEvent.Type.HOME_UPDATE_ADDRESS);
                    homeEvent.addressString = addressInfo.getDetailed();
                    EventBus.getDefault().d(homeEvent);

                    // update category page address
                    CategoryEvent categoryEvent = new CategoryEvent(CategoryEvent.Type.CATEGORY_UPDATE_ADDRESS);
                    categoryEvent.addressString = addressInfo.getDetailed();
                    EventBus.getDefault().d(categoryEvent);
                }
            } else {
                // The row is removed first; the saved default is cleared only when the returned
                // item had is_default 1.
                adapter.removeAddress(position);
                AddressBean.ItemsBean addressInfo = bundle.getParcelable("item");
                if(addressInfo != null && addressInfo.getIs_default() == 1) {
                    // clear default address
                    PrefsUtils.put(getContext(),"addr_neme","");
                    PrefsUtils.put(getContext(),"addr_tel","");
                    PrefsUtils.put(getContext(),"addr_detail","");
                    // The id key is reset to the int -1, while the text keys are blanked.
                    PrefsUtils.put(getContext(),"addr_del_id",-1);

                    // update cart address info
                    EventBus.getDefault().d(new CartEvent(CartEvent.Type.UPDATE_ADDRESS));

                    // update home page address
                    HomeEvent homeEvent = new HomeEvent(HomeEvent.Type.HOME_UPDATE_ADDRESS);
                    // Events on this path carry a null address string, unlike the selection and
                    // edit paths, which send the detailed text.
                    homeEvent.addressString = null;
                    EventBus.getDefault().d(homeEvent);

                    // update category page address
                    CategoryEvent categoryEvent = new CategoryEvent(CategoryEvent.Type.CATEGORY_UPDATE_ADDRESS);
                    categoryEvent.addressString = null;
                    EventBus.getDefault().d(categoryEvent);
                }
            }

        }
    }
}
