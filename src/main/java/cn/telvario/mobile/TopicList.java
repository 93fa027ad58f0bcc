/*
 * Lists the stored topics under a header of blog name and topic count, and lets the user open a
 * topic for editing, start a new post, or delete the selected topic. onCreate shows a loading
 * dialog and starts LoadProgress on a background thread, which fills blogName, entryCnt and
 * topicList through the service and then sends MSG_REFRESH_MODEL to mHandler. The handler runs on
 * the main thread, closes the dialog, sets the header and rebuilds the list through refreshList
 * and fillMaps. doDelete reloads the same fields directly on the main thread.
 */
package cn.telvario.mobile;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.telvario.mobile.domain.TopicModel;
import cn.telvario.mobile.service.SystemService;
import cn.telvario.mobile.service.SystemServiceImpl;
import cn.telvario.mobile.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicList extends ListActivity {

	public static final String LOG_TAG="TopicList";

	public static final int MENU_POST = 2;
	public static final int MENU_DELETE = 3;

	/**
	 * LoadProgress writes these on its background thread, and the handler and doDelete read them
	 * on the main thread; the handler reads them only after the loader has sent its message.
	 */
	Integer entryCnt;
	String blogName;

	public static final int MSG_REFRESH_MODEL = 0;

	/**
	 * The handler is created as a field while the activity is built on the main thread, so
	 * messages are handled there, which the dialog and view calls need.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case MSG_REFRESH_MODEL:
				loadingDlg.hide();
				loadingDlg.dismiss();

				// If loading threw before these fields were set, both are still null and the
				// header reads null (null).
				hintTextView.setText(blogName + " (" + entryCnt + ")");

				refreshList();

			}
		}
	};

	private SystemService systemService;
	private List<TopicModel> topicList = new ArrayList<TopicModel>();

	private TextView hintTextView;
	private ListView itemListView;
	private AlertDialog loadingDlg;

	/**
	 * Acts on the list's current selection, not on a clicked row, because a click opens the editor
	 * instead. The selected item is a row map built by fillMaps, so the id comes back as a string
	 * and is parsed.
	 */
	private void doDelete() {
		Object currentSelection = itemListView.getSelectedItem();

		if(currentSelection!=null){
			@SuppressWarnings("unchecked")
			String idStr = ((HashMap<String, String>)currentSelection).get(TopicModel.COLUME_ID).toString();
			Integer id = Integer.valueOf(idStr);
			TopicModel model = systemService.getTopic(id);

			if( model!=null ){
				systemService.deleteTopic(model);
				CommonUtils.showToast(this, getResources().getString(R.string.delete_done));
			}else{
				CommonUtils.showToast(this, getResources().getString(R.string.delete_no_item_selected));
			}
		}

		// The list and count are reloaded whether or not anything was selected.
		topicList = systemService.findTopics();
		entryCnt = systemService.getTopicsCnt();
		hintTextView.setText(blogName + " (" + entryCnt + ")");
		refreshList();
	}

	/**
	 * Turns each topic into a map of strings keyed by the TopicModel column names, in topicList
	 * order. The id is kept in the map but not shown, so clicks and deletion can recover it; id 7
	 * is stored as the string 7.
	 */
	private List<HashMap<String, String>> fillMaps() {
		List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();

		for(TopicModel model:topicList){
			HashMap<String, String> item = new HashMap<String, String>();

			item.put(TopicModel.COLUME_TITLE, model.getTitle());
			item.put(TopicModel.COLUME_UPDATETIME, model.getUpdateTime() );
			item.put(TopicModel.COLUME_CATEGORYNAME, model.getCetegoryName());
			item.put(TopicModel.COLUME_ID, String.valueOf(model.getId()));

			items.add(item);
		}

		return items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list);

		systemService = new SystemServiceImpl(this);

		hintTextView = findViewById(R.id.TextListHint);
		itemListView = findViewById(android.R.id.list);

		loadingDlg = CommonUtils.createLoadingDialog(this);
		// The dialog stays up until the handler receives the refresh message.
		loadingDlg.show();

		Thread loadProgress = new Thread(new LoadProgress());
		loadProgress.start();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	boolean result = super.onCreateOptionsMenu(menu);
    	Log.d("debug", "onCreateOptionsMenu");

        menu.add(Menu.NONE, MENU_POST, 1, R.string.menu_post);
        menu.add(Menu.NONE, MENU_DELETE, 2, R.string.menu_delete);

        return result;
    }

	@SuppressWarnings("unchecked")
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked row's map gives the topic id, which is passed as an Integer extra under the
		// id column name; finish then closes this list.
		String idStr = ((HashMap<String,String>)l.getItemAtPosition(position)).get(TopicModel.COLUME_ID).toString();
		Integer currId = Integer.valueOf(idStr);

		Intent i = new Intent(this, AndrCtWriter.class);
		i.putExtra(TopicModel.COLUME_ID, currId);
		startActivity(i);
		finish();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result;

        switch (item.getItemId()) {
            case MENU_POST:
            	startActivity(new Intent(this, AndrCtWriter.class));
        		finish();

        		result=true;

                break;
            case MENU_DELETE:
            	doDelete();
            	result=true;
            	break;
            default:
             result = super.onOptionsItemSelected(item);
            	break;
        }

        return result;
    }

    private void refreshList() {
    	List<HashMap<String, String>> items = this.fillMaps();

    	// A new adapter is built on each refresh; the update time and id in each map are not bound
    	// to a view.
    	SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.list_row,
        new String[] {TopicModel.COLUME_TITLE, TopicModel.COLUME_CATEGORYNAME},
        new int[] { R.id.item, R.id.item_updatetime }
        );
    	itemListView.setAdapter(adapter);
	}

	/**
	 * If any step throws, the error is printed and the message is still sent, so the loading dialog
	 * closes.
	 */
	private class LoadProgress implements Runnable{
		@Override
		public void run() {
			Log.d(LOG_TAG, "Run BannerLoadProgress...");
			try{


				// The blog name is fetched over the network first; if that throws, the count and
				// list are not loaded and keep their earlier values, which are null and an empty
				// list on the first load.
				blogName = systemService.getBlogName();
				entryCnt = systemService.getTopicsCnt();

				topicList = systemService.findTopics();

				mHandler.sendEmptyMessage(MSG_REFRESH_MODEL);

			}catch(Exception e){
				e.printStackTrace();
				mHandler.sendEmptyMessage(MSG_REFRESH_MODEL);
			}

		}
	}
}
