package com.branevel.suiguo.fragment;

import java.util.ArrayList;

import com.branevel.suiguo.network.object.Order;
import com.branevel.suiguo.network.object.Product;
import com.branevel.suiguo.network.object.StoreCatList;

/**
 * 订单结算
 */
public class DingDanJieSuanFragment extends BaseFragment {

	public ArrayList<Product> mBusket;
	public Order mOrder = new Order();
	public StoreCatList mStoreList = new StoreCatList();
	public String mSelectedStoreId = "";

	public void createBusketList(ArrayList<Product> src, ArrayList<Product> dst) {
		for (Product product : src) {
			if (product.isSelected && product.pu_count > 0) {
				dst.add(product);
			}
		}
	}

	public static String getUsePeriodString(String startTime, String endTime) {
		return "";
	}
}
