/*
 * ORMLite row class for the "busket" cart table: a unit id, a price kept as text, and a quantity
 * that the two-argument constructor starts at 1.
 */
package com.branevel.suiguo.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 购物车中的一行：一个商品单位(puid)、单价和数量。
 */
@DatabaseTable(tableName = "busket")
public class BusketTable {

	@DatabaseField(generatedId = true)
	public int id;

	@DatabaseField(columnName = "puid")
	private String puid;

	@DatabaseField
	private String price;

	@DatabaseField
	private int count;

	/**
	 * ORMLite calls this no-argument constructor when it builds objects from rows it reads.
	 */
	public BusketTable() {
	}

	public BusketTable(String puid, String price) {
		this.puid = puid;
		this.price = price;
		this.count = 1;
	}

	public String getPUId() {
		return puid;
	}

	public String getPrice() {
		return price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Only changes the in-memory count; nothing here writes to the database.
	 */
	public void changeValue(int count) {
		setCount(count);
	}
}
