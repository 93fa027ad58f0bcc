/*
 * Creates and upgrades the SQLite database that stores topics. The helper calls onCreate for a new
 * file and onUpgrade when the stored version is below DB_VERSION. Both run their statements
 * through executeBatch, and an upgrade drops the topics table and creates it again, so stored rows
 * are lost.
 */
package cn.telvario.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.telvario.mobile.domain.TopicModel;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String LOG_TAG="DataBaseHelper";
	private static final String DB_NAME="CtbaWriterDB.db";
	private static final int DB_VERSION=3;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	private String[] createDBTables(){
		return new String[]{
				TopicModel.CREATE_TABLE
		};
	}

	private String[] dropDBTables(){
		return new String[]{
				TopicModel.DROP_TABLE
		};
	}

	/**
	 * Runs the statements in order inside one transaction. If any statement throws, the error is
	 * logged, the transaction is not marked successful and endTransaction rolls back every
	 * statement. The exception is not rethrown, and a null array does nothing.
	 */
	private void executeBatch(String sqls[], SQLiteDatabase mDb) {
		if(sqls != null) {
			mDb.beginTransaction();
			try {
				for (String sql : sqls) {
					mDb.execSQL(sql);
				}

				mDb.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage(), e);
	        } finally {
	        	mDb.endTransaction();
	        }
		}
    }

	public void onCreate(SQLiteDatabase db) {
		executeBatch(createDBTables(), db);
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(LOG_TAG, "Upgrading database '"+DB_NAME+"' from version " + oldVersion + " to "
	            + newVersion);

		executeBatch(dropDBTables(), db);
		onCreate(db);
	}
}
