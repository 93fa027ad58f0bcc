/*
 * Combines local SQLite storage of topics, through DataBaseHelper, with the remote blog, through
 * WeblogAPIHandler. Each storage method opens a database, runs one operation and closes it.
 * insertTopic posts to the remote first so the returned remote id is stored with the row, while
 * updateTopic and deleteTopic change the local row first. Credentials are read through CommonUtils
 * on each call. Every remote call except the one in deleteTopic runs on the caller's thread.
 */
package cn.telvario.mobile.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.telvario.mobile.db.DataBaseHelper;
import cn.telvario.mobile.domain.CategoryModel;
import cn.telvario.mobile.domain.TopicModel;
import cn.telvario.mobile.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemServiceImpl implements SystemService {
	public static final String LOG_TAG="SystemServiceImpl";

	Context mContext;

	DataBaseHelper mOpenHelper;
	/**
	 * resetRpcUrl can replace this handler, so it is not final.
	 */
	WeblogAPIHandler weblogAPIHandler;

	public SystemServiceImpl(Context context){
		mContext = context;

		mOpenHelper = new DataBaseHelper(context);

		String service = CommonUtils.getServiceURL(context);

		weblogAPIHandler = new WeblogAPIHandler( service );
	}

	/**
	 * The id is included; on an insert a null id lets SQLite assign a new one, and on an update
	 * the id is written back unchanged.
	 */
	private ContentValues buildContentValues(TopicModel model){
		ContentValues cv = new ContentValues();

		cv.put(TopicModel.COLUME_ID, model.getId());
		cv.put(TopicModel.COLUME_CATEGORYID, model.getCetegoryId());
		cv.put(TopicModel.COLUME_CATEGORYNAME, model.getCetegoryName());
		cv.put(TopicModel.COLUME_CONTENT, model.getContent());
		cv.put(TopicModel.COLUME_TITLE, model.getTitle());
		cv.put(TopicModel.COLUME_UPDATETIME, model.getUpdateTime());
		cv.put(TopicModel.COLUME_REMOTEID, model.getRemoteId());

		return cv;
	}

	/**
	 * Reads by index in TopicModel.COLUMNS order, from a cursor already positioned on a row.
	 */
	private TopicModel buildModel(Cursor cur){
		TopicModel model = new TopicModel();


		model.setId(cur.getInt(0));
		model.setCetegoryId(cur.getInt(1));
		model.setTitle(cur.getString(2));
		model.setContent(cur.getString(3));
		model.setCetegoryName(cur.getString(4));
		model.setUpdateTime(cur.getString(5));
		model.setRemoteId(cur.getInt(6));

		return model;
	}

	/**
	 * The local row is deleted first, then the remote post on its own thread, since callers are on
	 * the UI thread. The remote result is ignored, and a remote failure does not restore the row.
	 */
	public void deleteTopic(final TopicModel model) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// The id is concatenated into the where clause; a null id gives id = null, which matches
		// no row.
		db.delete(TopicModel.TABLE_NAME, TopicModel.COLUME_ID + " = " + model.getId(), null);

		db.close();

		// The credentials are read now and captured as finals for the thread.
		final String username = CommonUtils.getUsername(this.mContext);
		final String password = CommonUtils.getPassword(this.mContext);

		new Thread(new Runnable() {
			public void run() {
				weblogAPIHandler.deletePost(username, password, model);
			}
		}).start();
	}

	public boolean doUserLogin(String username, String password) {
		return weblogAPIHandler.doLogin(username, password);
	}

	public List<TopicModel> findTopics() {
		List<TopicModel> list = new ArrayList<TopicModel>();

		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

		// Newest id first. On an empty table moveToFirst fails and isAfterLast is true, so the
		// loop does not run and an empty list is returned.
		Cursor cur = db.query(
				TopicModel.TABLE_NAME,
				TopicModel.COLUMNS, null, null, null, null, TopicModel.COLUME_ID + " desc");

		for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()){
			TopicModel model = buildModel(cur);
			list.add(model);
		}

		cur.close();
		db.close();

		return list;
	}

	public String getBlogName(){
		String username = CommonUtils.getUsername(this.mContext);
		String password = CommonUtils.getPassword(this.mContext);
		Log.d(LOG_TAG, "username: " + username);

		return weblogAPIHandler.getBlogName(username, password);
	}

	public List<CategoryModel> getCategories() {
		String username = CommonUtils.getUsername(this.mContext);
		String password = CommonUtils.getPassword(this.mContext);

		return weblogAPIHandler.getCategories(username, password);
	}

	/**
	 * Queries the row with the matching id and builds the model from the first result.
	 */
	public TopicModel getTopic(Integer id) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		Cursor cur = db.query(
				TopicModel.TABLE_NAME,
				TopicModel.COLUMNS, TopicModel.COLUME_ID + " = " + id, null, null, null, null);

		cur.moveToFirst();

		TopicModel model = buildModel(cur);

		cur.close();
		db.close();

		return model;
	}

	/**
	 * Counts by querying every row and taking the cursor count; three stored topics give 3.
	 */
	public Integer getTopicsCnt() {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor cur = db.query(TopicModel.TABLE_NAME, TopicModel.COLUMNS, null, null, null, null, null);

		Integer n = cur.getCount();

		cur.close();
		db.close();

		return n;
	}

	public void insertTopic(TopicModel model) {
		String username = CommonUtils.getUsername(this.mContext);
		String password = CommonUtils.getPassword(this.mContext);

		// On success, newPost sets the model's remote id, so the row inserted below carries it. On
		// failure the insert still runs with whatever remote id the model had.
		weblogAPIHandler.newPost(username, password, model);

		Log.d(LOG_TAG, "remote id: " + model.getRemoteId());

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		ContentValues cv = buildContentValues(model);

		db.insert(TopicModel.TABLE_NAME, null, cv);

		db.close();
	}

	/**
	 * A new handler is built only when one already exists; the constructor creates one, so the URL
	 * is replaced.
	 */
	public void resetRpcUrl(String url) {
		if( weblogAPIHandler!=null ){
			weblogAPIHandler = new WeblogAPIHandler(url);
		}
	}

	/**
	 * The local row is updated first, then the remote post is edited on the caller's thread; the
	 * editPost result is not used.
	 */
	public void updateTopic(TopicModel model) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		ContentValues cv = buildContentValues(model);

		db.update(TopicModel.TABLE_NAME, cv, TopicModel.COLUME_ID + " = " + model.getId(), null);

		db.close();

		String username = CommonUtils.getUsername(this.mContext);
		String password = CommonUtils.getPassword(this.mContext);

		weblogAPIHandler.editPost(username, password, model);
	}
}
