/*
 * Opens the SQLite file suiguoBase.db through ORMLite and creates the busket table on first open.
 * Any version change drops and recreates that table, so cart rows do not survive an upgrade. The
 * cart DAO is created on first request and reused after that.
 */
package com.branevel.suiguo.db;

import java.sql.SQLException;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public static final String DATABASE_NAME = "suiguoBase.db";
	private static final int DATABASE_VERSION = 1;

	private Dao<BusketTable, Integer> mBusketTableDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, BusketTable.class);
		} catch (SQLException e) {
			// The override cannot throw SQLException, so table errors surface as unchecked
			// exceptions.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors, such as the table not existing.
			TableUtils.dropTable(connectionSource, BusketTable.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}

	public Dao<BusketTable, Integer> getBusketTableDao() throws SQLException {
		// Created on first call and cached, so every caller gets the same DAO.
		if (mBusketTableDao == null) {
			mBusketTableDao = getDao(BusketTable.class);
		}
		return mBusketTableDao;
	}
}
