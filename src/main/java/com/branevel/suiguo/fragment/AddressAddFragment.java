/*
 * Shows a form to add or edit a shipping address. On each resume it sets the title and loads the
 * district list behind a wait dialog, then builds the form only if that request succeeds. OK
 * validates the required fields, copies them into mAddress, and creates or modifies the address on
 * the server, and for a new address it can also make it the default. Cancel deletes the edited
 * address. After a save, submit either goes back with the address set on the calling fragment's
 * order or moves on to PayModeFragment.
 */
package com.branevel.suiguo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.branevel.suiguo.R;
import com.branevel.suiguo.network.object.District;
import com.branevel.suiguo.network.object.ObjectHttpResponseHandler;
import com.branevel.suiguo.network.object.ShippingAddress;
import com.branevel.suiguo.utils.Constant;
import com.branevel.suiguo.utils.Global;
import com.branevel.suiguo.widget.WaitDialog;

import java.util.ArrayList;

public class AddressAddFragment extends BaseFragment implements TextWatcher {

	private EditText idName;
	private AutoCompleteTextView idPhone;
	private EditText idFixPhone;
	private AutoCompleteTextView idAreaAutoComplete;
	private EditText idAddressDetail;
	private ToggleButton idToggleDefaultAddress;
	private ArrayAdapter<String> mPhoneAdapter;
	private ArrayAdapter<String> mDistrictAdapter;
	
	/**
	 * The address being edited. When bIsEdit is true, it must be set before the fragment resumes,
	 * because createControl reads it to fill the form. In add mode it stays null until OK builds
	 * it from the user's uid and token.
	 */
	public ShippingAddress mAddress;
	/**
	 * When true, submit writes the saved address into originalFragment's order and goes back
	 * instead of opening PayModeFragment.
	 */
	public Boolean bBackReturn = false;
	/**
	 * Edit mode changes the title, fills the form from mAddress, hides the default-address row,
	 * shows Cancel for deletion, and makes OK modify rather than create.
	 */
	public Boolean bIsEdit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_address_add,container,false);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		TextView viewTitle = (TextView)mActivity.findViewById(R.id.main_title);
		if (bIsEdit) viewTitle.setText("收货地址");
		else viewTitle.setText("新增收货地址");
		
		final WaitDialog spinner = new WaitDialog(mActivity);
		spinner.show();
		
		
		// A fresh list is handed to GetDistrictList on every resume. createControl copies it into
		// the district adapter only after success; on failure a toast is shown and the form is not
		// set up.
		mActivity.mDistrictList = new ArrayList<String>();
		District.GetDistrictList(mActivity.mDistrictList, new ObjectHttpResponseHandler() {
			@Override
			public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
				spinner.hide();
				if (isSuccess) createControl();
				else Constant.Toast(mActivity, statusCode);
			}
		});		
	}
	
	private void createControl() {
		idName = (EditText) mActivity.findViewById(R.id.idName);
		// Views are looked up through the activity, so if the form layout is not present, idName
		// is null and nothing is wired.
		if (idName != null) {
			idPhone = (AutoCompleteTextView) mActivity.findViewById(R.id.idPhone);
			ArrayList<String> tPhoneList = new ArrayList<String>();
			// The signed-in user's phone, when not empty, is the only mobile-number suggestion.
			if (!Global.mUser.u_phone.equals("")) tPhoneList.add(Global.mUser.u_phone);
			mPhoneAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_dropdown_item_1line, tPhoneList);
			idPhone.setAdapter(mPhoneAdapter);

			idFixPhone = (EditText) mActivity.findViewById(R.id.idFixPhone);
			idAddressDetail = (EditText) mActivity.findViewById(R.id.idAddressDetail);
			
			mDistrictAdapter = new DistrictAdapter (mActivity, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(mActivity.mDistrictList));
			idAreaAutoComplete = (AutoCompleteTextView) mActivity.findViewById(R.id.idAreaAutoCompleteTextView);
			idAreaAutoComplete.setAdapter(mDistrictAdapter);
			// Picking a district moves focus straight to the address detail field.
			idAreaAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					idAddressDetail.requestFocus();
				}
			});
			idPhone.setOnFocusChangeListener(new AutoCompleteTextView.OnFocusChangeListener() {
				@Override 
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
					    // showDropDown lists the phone suggestions without any typing; it runs 100
					    // ms after the field gains focus.
					    new Handler().postDelayed(new Runnable() {
					        public void run() {
					        	idPhone.showDropDown();
					        }
					    }, 100);
					}
				}
			});
	 
			idToggleDefaultAddress = (ToggleButton) mActivity.findViewById(R.id.idToggleDefaultAddress);
			
			final Button btnCancel = (Button) mActivity.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final WaitDialog spinner = new WaitDialog(mActivity);
					spinner.show();
					// Deletes mAddress on the server and goes back on success. The code below
					// makes this button visible in edit mode, where mAddress is set.
					mAddress.DeleteShippingAddress(new ObjectHttpResponseHandler() {
						@Override
						public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
							spinner.hide();
							if (isSuccess) {
								mActivity.onBackPressed();						
							} else {
								Constant.Toast(mActivity, statusCode);
							}
						}
					});					
				}
			});		
			
			Button btnOK = (Button) mActivity.findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (isVerify()) {
						// idFixPhone fills phone and idPhone fills handphone. The district text is
						// sent exactly as typed, and the server can reject it with
						// EC_INCORRECTED_DISTRICT.
						if (mAddress == null) mAddress = new ShippingAddress(Global.mUser.uid, Global.mUser.token);
						mAddress.realname = idName.getText().toString();
						mAddress.phone = idFixPhone.getText().toString();
						mAddress.handphone = idPhone.getText().toString();
						mAddress.district = idAreaAutoComplete.getText().toString();
						mAddress.address = idAddressDetail.getText().toString();
						
						final WaitDialog spinner = new WaitDialog(mActivity);
						spinner.show();						
						// An edit only modifies the address; the default flag is not sent, because
						// its row is hidden in edit mode.
						if (bIsEdit) {
							mAddress.ModifyShippingAddress(new ObjectHttpResponseHandler() {
								@Override
								public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {									
									spinner.hide();
									if (isSuccess) {
										submit();
									} else {
										switch (statusCode) {
										case Constant.EC_INCORRECTED_DISTRICT:
											Constant.Toast(mActivity, mActivity.getString(R.string.incorrect_district));
											break;
										default:
											Constant.Toast(mActivity, statusCode);
											break;
										}
									}
								}
							});
						} else {
							mAddress.CreateShippingAddress(new ObjectHttpResponseHandler() {
								@Override
								public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
									if (isSuccess) {
										// Setting the default is a second request made only after
										// creation succeeds, so the spinner stays up until it
										// ends. If that request fails, the address still exists,
										// but submit is not called.
										if (idToggleDefaultAddress.isChecked()) {
											mAddress.SetDefaultShippingAddress(new ObjectHttpResponseHandler() {
												@Override
												public void onResult(Boolean isSuccess, int statusCode, int returnLen, Throwable throwable) {
													spinner.hide();
													if (isSuccess) {
														submit();
													} else {
														Constant.Toast(mActivity, statusCode);
													}
												}
											});
										} else {
											spinner.hide();
											submit();
											
										}
									} else {
										spinner.hide();
										switch (statusCode) {
										case Constant.EC_OVERFLOW_SHIPPING_ADDRESS:
											Constant.Toast(mActivity, mActivity.getString(R.string.overflow_shipping_address));
											break;
										case Constant.EC_INCORRECTED_DISTRICT:
											Constant.Toast(mActivity, mActivity.getString(R.string.incorrect_district));
											break;
										default:
											Constant.Toast(mActivity, statusCode);
											break;
										}
									}
								}
							});					
						}
					}
				}
			});
			
			// Prefills the form for editing, hides the default-address row, and reveals the
			// separator and the delete button.
			if (bIsEdit) {
				idName.setText(mAddress.realname);
				idPhone.setText(mAddress.handphone);
				idFixPhone.setText(mAddress.phone);
				idAddressDetail.setText(mAddress.address);
				idAreaAutoComplete.setText(mAddress.district);
				
				LinearLayout layoutDefault = (LinearLayout) mActivity.findViewById(R.id.linearLayout7);
				layoutDefault.setVisibility(View.GONE);
				LinearLayout btnSep = (LinearLayout) mActivity.findViewById(R.id.btnSep);
				btnSep.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * The cast expects originalFragment to be a DingDanJieSuanFragment whenever bBackReturn is
	 * set. Otherwise a PayModeFragment with the tab bar hidden is pushed onto the current tab.
	 */
	protected void submit() {
		if (bBackReturn) {
			if (originalFragment != null) {
				((DingDanJieSuanFragment)originalFragment).mOrder.address = mAddress; 
			}
			mActivity.onBackPressed();
		} else {
			PayModeFragment fragment = new PayModeFragment();
			fragment.mbShowTabBar = false;
			mActivity.pushFragments(mActivity.mCurrentTab, fragment, true, true);
		}
	}
	
	/**
	 * Checks name, mobile, detail and district in that order and shows the toast for the first
	 * empty field only. The fixed phone is optional, and text of only spaces counts as filled.
	 */
	protected boolean isVerify() {
		boolean bResult = false;
		
		if (idName.getText().toString().isEmpty()) {
			Toast.makeText(mActivity, mActivity.getString(R.string.required_contact_name), Toast.LENGTH_LONG).show();
		} else if (idPhone.getText().toString().isEmpty()) {
			Toast.makeText(mActivity, mActivity.getString(R.string.required_contact_phone), Toast.LENGTH_LONG).show();
		} else if (idAddressDetail.getText().toString().isEmpty()) {
			Toast.makeText(mActivity, mActivity.getString(R.string.required_contact_address_detail), Toast.LENGTH_LONG).show();		
		} else if (idAreaAutoComplete.getText().toString().isEmpty()) {
			Toast.makeText(mActivity, mActivity.getString(R.string.required_contact_district), Toast.LENGTH_LONG).show();		
		} else {
			bResult = true;
		}
		return bResult;
	}
	
	/**
	 * Suggests districts whose names start with the typed text, ignoring case. The adapter's own
	 * items are the list passed to the constructor, which publishResults clears and refills.
	 * itemsAll is a separate copy, so each filter run still starts from every district.
	 */
	public class DistrictAdapter extends ArrayAdapter<String> {
		private int viewResourceId;
		private ArrayList<String> items;
		private ArrayList<String> itemsAll;
		private ArrayList<String> suggestions;
		private final String MY_DEBUG_TAG = "DistrictAdapter";

		public DistrictAdapter(Context context, int viewResourceId, ArrayList<String> vItems) {
			super(context, viewResourceId, vItems);
			this.items = (ArrayList<String>) vItems.clone();
			this.itemsAll = (ArrayList<String>) vItems.clone();
			this.suggestions = new ArrayList<String>();
			this.viewResourceId = viewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}
		
		Filter nameFilter = new Filter() {
		 	
			@Override
		     protected FilterResults performFiltering(CharSequence constraint) {
		     FilterResults results;
		     if (constraint != null) { 
		    	 // A new list for each run: the last run's list may still be in use on the UI thread.
		    	 suggestions = new ArrayList<String>();
		    	 // With typed text "ha", "Haidian" matches and "Chaoyang" does not, because only
		    	 // prefixes are compared.
		    	 for (String item : itemsAll) {
		    		 String search = constraint.toString().toLowerCase();
		    		 if (item.toLowerCase().startsWith(search)) {
		    			 suggestions.add(item);
		    		 }
		         }
		         results = new FilterResults();
		         results.values = suggestions;
		         results.count = suggestions.size();
		         return results;
		     } else {
		    	 // A null constraint gives empty results with count 0, which publishResults
		    	 // ignores.
		    	 results = new FilterResults();
		         return results;
		     }
		   }    
		
		   @Override
		   protected void publishResults(CharSequence constraint, FilterResults results) {
		    ArrayList<String> filteredList = (ArrayList<String>) results.values;
		    // When nothing matches, the previously shown items stay in place; otherwise the
		    // adapter's items are replaced by the matches.
		    if(results != null && results.count > 0) {
		     clear();
		     for (String c : filteredList){
		      add(c);
		     }
		     notifyDataSetChanged();
		    }
		   }
		  };
		
		/**
		 * Returning nameFilter makes the AutoCompleteTextView use this prefix filter instead of
		 * ArrayAdapter's default one.
		 */
		@Override
		public Filter getFilter() {
		 return nameFilter;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {}

}
