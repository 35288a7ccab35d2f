/*
 * Fetches the signed-in user's shipping addresses on every resume and shows them in a ListView.
 * Taps open an address for editing, set a new default address, or, in selection mode, send the
 * address back to the order screen. onResume sets up the shared title bar and plus button, then
 * starts GetShippingAddressList into a fresh mAddressList. It builds the list in createControl
 * only once that request succeeds. The adapter holds the same list object as mAddressList, so
 * click positions index both, and returning from the add or edit screen resumes this fragment and
 * reloads the list.
 */
package com.branevel.suiguo.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.ShippingAddress;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

import java.util.ArrayList;

/**
 * Lists the user's shipping addresses. When isGlobalSetting is true, tapping a row puts that
 * address on the order of originalFragment and goes back. Otherwise tapping a row opens the address
 * for editing.
 */
public class AddressListFragment extends BaseFragment {
	/**
	 * When this is true, originalFragment must be a DingDanJieSuanFragment, because the row click
	 * casts it to that type.
	 */
	public boolean isGlobalSetting = false;
	/**
	 * Rebuilt by createControl after each successful fetch and used again by the set-default
	 * callback to redraw the rows.
	 */
	private ContentListAdapter mContentAdapter = null;
    private ListView mListView = null;
    /**
     * Replaced with a new empty list on every resume before the fetch. createControl, the row
     * clicks and the adapter all read this same object.
     */
    private ArrayList<ShippingAddress> mAddressList = null;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_list, container, false);
    }
	
    public boolean onBackPressed() {
        return false;
    }
   
    @Override
    public void onResume() {
        super.onResume();
        // The title bar views belong to the activity rather than this fragment's layout, so they
        // are looked up through mActivity.
        TextView viewTitle = (TextView) mActivity.findViewById(R.id.main_title);
		viewTitle.setText("收货地址");
		
        // setDefaultMainTitleLayout leaves rightBtn_layout INVISIBLE, so both the layout and the
        // button are made visible here before the plus icon is wired.
        View rightBtn_layout = mActivity.findViewById(R.id.rightBtn_layout);
        rightBtn_layout.setVisibility(View.VISIBLE);
        mActivity.mRightBtn.setImageResource(R.drawable.btn_plus_black);
        mActivity.mRightBtn.setVisibility(View.VISIBLE);
        mActivity.mRightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The add screen is pushed only when mActivity.isLogined() returns true. Unlike
            	// the edit paths below, the new AddressAddFragment gets no bIsEdit flag and no
            	// mAddress.
            	if (mActivity.isLogined()) {
            		AddressAddFragment fragment = new AddressAddFragment();
					fragment.mbShowTabBar = false;
					fragment.mbShowRightBtn = false;
					fragment.bBackReturn = true;
					mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
            	}
            }
        });
        
	    // The spinner stays up until the response handler runs, which hides it on success and on
	    // failure.
	    final WaitDialog spinner = new WaitDialog(mActivity);
        spinner.show();
        mAddressList = new ArrayList<ShippingAddress>();
        // createControl reads mAddressList after success, so what the request puts into this list
        // is what the rows show. On failure only a toast with the status code appears.
        ShippingAddress.GetShippingAddressList(Global.mUser.uid, Global.mUser.token, mAddressList, new ObjectHttpResponseHandler() {
            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                spinner.hide();
                if (isSuccess) {
                    createControl();
                } else {
                	Constant.Toast(mActivity, statusCode);
                }
            }
        });
    }
    
    /**
     * If the ListView is not found in the activity, nothing is built: no adapter, no click
     * handling, no empty-state toggle.
     */
    private void createControl() {
    	mListView = (ListView) mActivity.findViewById(R.id.idAddresslistView);
        if (mListView != null) {
        	// A new adapter is made for each successful fetch and shares mAddressList by
        	// reference, so its positions match the click handlers'.
        	mContentAdapter = new ContentListAdapter(mActivity, mAddressList);
        	mListView.setAdapter(mContentAdapter);
        	
        	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        			// In selection mode the tapped address replaces mOrder.address on the order
        			// screen and the back press returns there. Otherwise the row opens
        			// AddressAddFragment in edit mode with that address.
        			if (isGlobalSetting) {
        				((DingDanJieSuanFragment)originalFragment).mOrder.address = mAddressList.get(position);
        				mActivity.onBackPressed();
        			} else {
	        		    AddressAddFragment fragment = new AddressAddFragment();
	        			fragment.mbShowTabBar = false;
	        			fragment.mbShowRightBtn = false;
	        			fragment.bBackReturn = true;
	        			fragment.bIsEdit = true;
	        			fragment.mAddress = mAddressList.get(position);
	        			
	        			mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
        			}
        		}
            });
        	
            // When the fetch returned no addresses, the emptyData placeholder is shown and the
            // ListView hidden; with one or more, the reverse.
            View emptyData = mActivity.findViewById(R.id.emptyData);
            if (mAddressList.size() > 0) {
                emptyData.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                emptyData.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
        }
    }
    
	//-----------------------------------------------------------------
	// *** Contents List
	//-----------------------------------------------------------------
	public class ContentListAdapter extends BaseAdapter {
		private Activity activity;
		/**
		 * Same object as the fragment's mAddressList, so flag changes made by selectCurPos show up
		 * after notifyDataSetChanged.
		 */
		public ArrayList<ShippingAddress>	mComList;

		public ContentListAdapter(Activity context, ArrayList<ShippingAddress> comList) { 
			mComList = comList; 
			activity = context;  
		}  
		
		public int getCount() {
			// A null list counts as empty instead of throwing.
			return (mComList == null) ? 0 : mComList.size(); 
		}
		public Object getItem(int position) { return mComList.get(position); }
		/**
		 * The position doubles as the item id.
		 */
		public long getItemId(int position) { return position; }
		
		/**
		 * Stored as the row view's tag so that a recycled row skips the findViewById calls.
		 */
		public class ViewHolder{
			public TextView idName;
        	public TextView idContent;
        	public TextView btnDefaultAddress;
        	public TextView btnEditAddress;
        	public TextView idStatus;
		} 
		
		public View getView(final int position, View convertView, ViewGroup parent) { 
			View v = convertView;
			final ViewHolder holder;
			// Listeners are attached only when a row is first inflated, and recycled rows keep
			// them. Each listener therefore reads its position from the button tag set further
			// down, not from this call's position.
			if (v == null) { 
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				v = vi.inflate(R.layout.view_address_item, null); 
				
				holder = new ViewHolder();
				holder.idName = (TextView) v.findViewById(R.id.idName);
                holder.idContent = (TextView) v.findViewById(R.id.idContent);
                holder.btnDefaultAddress = (TextView) v.findViewById(R.id.btnDefaultAddress);
                holder.btnEditAddress = (TextView) v.findViewById(R.id.btnEditAddress);
                holder.idStatus = (TextView) v.findViewById(R.id.idStatus);
                
                holder.btnEditAddress.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
        	        	AddressAddFragment fragment = new AddressAddFragment();
        				fragment.mbShowTabBar = false;
        				fragment.mbShowRightBtn = false;
        				fragment.bBackReturn = true;
        				fragment.bIsEdit = true;
        				// the row view is recycled, so read the current position from the tag
        				fragment.mAddress = mAddressList.get((Integer) v.getTag());
        				
        				mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
                    }
                });
                
                holder.btnDefaultAddress.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	final WaitDialog spinner = new WaitDialog(mActivity);
                        spinner.show();
                        // The tag holds the position of the row the button currently belongs to,
                        // written on every getView.
                        final int pos = (Integer) v.getTag();
                		final ShippingAddress address = mAddressList.get(pos);
                    	// The user's uid and token are put on the address object itself before
                    	// SetDefaultShippingAddress is called on it.
                    	address.uid = Global.mUser.uid;
                    	address.token = Global.mUser.token;
                    	address.SetDefaultShippingAddress(new ObjectHttpResponseHandler() {
                            public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
                                spinner.hide();
                                if (isSuccess) {
                                    // On success the local flags are updated to match, with no
                                    // refetch, and the redraw moves the default marker to the
                                    // chosen row.
                                    selectCurPos(pos);
                                    mContentAdapter.notifyDataSetChanged();
                                } else {
                                    Constant.Toast(mActivity, statusCode);
                                }
                            }
                            
                            // Marks only pos as default. With three addresses and pos 1, isdefault
                            // becomes 0, 1, 0.
                            private void selectCurPos(int pos) {
                            	for (int i = 0; i < mAddressList.size(); i ++) {
                            		ShippingAddress address = mAddressList.get(i);
                            		address.isdefault = (i == pos) ? 1:0;
                            	}
                            }
                        });
                    }
                });
                
			    v.setTag(holder);
			} else {
				holder = (ViewHolder)v.getTag();
			}

			final ShippingAddress address = mComList.get(position);
	        holder.idName.setText(address.realname + " " + address.handphone);
	        holder.idContent.setText(mActivity.getString(R.string.prefix_district_address) + " " + address.district + " " + address.address);

            // Re-tagging both buttons on every bind keeps the listeners attached at inflation
            // pointing at the row currently shown.
            holder.btnDefaultAddress.setTag(position);
            holder.btnEditAddress.setTag(position);
            // A default address shows the idStatus marker and hides its set-default button.
            // INVISIBLE, unlike GONE, keeps the button's space in the row.
            if (address.isdefault == 1) {
                holder.idStatus.setVisibility(View.VISIBLE);
                holder.btnDefaultAddress.setVisibility(View.INVISIBLE);
            } else {
            	holder.idStatus.setVisibility(View.INVISIBLE);
            	holder.btnDefaultAddress.setVisibility(View.VISIBLE);
            }

			return v; 
		} 
	}
}
