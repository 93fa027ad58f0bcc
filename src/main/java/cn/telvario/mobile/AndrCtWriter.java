/*
 * Lets a logged-in user write a new topic or edit an existing one, then sends it to the service.
 * onCreate reads the login state from the stored username, shows a loading dialog and starts
 * LoadProgress on a worker thread. LoadProgress fetches the blog name, the topic named by the
 * intent's "id" extra and the categories, then sends MSG_REFRESH_MODEL. mHandler handles that
 * message on the UI thread by closing the dialog and filling the page. Submitting copies the
 * fields into model, and a worker thread inserts or updates it before TopicList opens.
 * userLogined, model, categoryList and blogName are shared between the UI thread and these worker
 * threads.
 */
package cn.telvario.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.telvario.mobile.domain.CategoryModel;
import cn.telvario.mobile.domain.TopicModel;
import cn.telvario.mobile.domain.UserModel;
import cn.telvario.mobile.service.SystemService;
import cn.telvario.mobile.service.SystemServiceImpl;
import cn.telvario.mobile.util.CommonUtils;
import cn.telvario.mobile.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AndrCtWriter extends Activity implements View.OnClickListener {

    public static final String LOG_TAG = "AndrCtWriter";
    /**
     * Set by fetchUserInfo on the loading thread, and later shown in hintTextView by loadUserInfo.
     */
    String              blogName;

    private UserModel          userModel;
    /**
     * Null for a new topic. LoadProgress sets it when the intent carries an "id", and doPost
     * creates it otherwise; whether it was null decides insert or update.
     */
    private TopicModel         model;
    private EditText           titleText;
    private EditText           contentText;
    private Spinner            categorySpinner;
    private Button             cancelButton;
    private Button             submitButton;
    private TextView           hintTextView;
    /**
     * Spinner positions index straight into this list, so its order must match the adapter built
     * in loadCategories. LoadProgress replaces it with the service's list.
     */
    private List<CategoryModel> categoryList = new ArrayList<CategoryModel>();
    /**
     * A new dialog is made each time a load starts, in onCreate and after a successful login;
     * mHandler closes whichever one is current.
     */
    private AlertDialog        loadingDlg;

    private SystemService     systemService;

    public static final int   MSG_REFRESH_MODEL = 0;
    private static final int  MENU_GROUP_ID_LOGINED = 1;
    private static final int  MENU_GROUP_ID_NOT_LOGINED = 2;
    /**
     * Menu.FIRST is 1, so these ids are 3, 2, 4, 5 and 6, all distinct.
     */
    public static final int   MENU_ID_LOGOUT = Menu.FIRST + 2;
    public static final int   MENU_ID_EXIT = Menu.FIRST + 1;
    public static final int   MENU_ID_LIST = Menu.FIRST + 3;
    public static final int   MENU_ID_LOGIN = Menu.FIRST + 4;
    public static final int   MENU_ID_ABOUT = Menu.FIRST + 5;

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
     * thread and may touch widgets that the worker threads must not.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case MSG_REFRESH_MODEL:
                loadingDlg.hide();
                loadingDlg.dismiss();

                // Order matters: loadUserInfo enables the page first, so loadCategories can still
                // disable it when there are no categories; the other order would re-enable an
                // unusable page.
                loadUserInfo();
                loadTopicModel();
                loadCategories();
                break;
            }
        }
    };
    
	
	private boolean userLogined = false;
	
	    
	/**
	 * Used when not logged in, when no categories exist and when loading categories fails; cancel
	 * is disabled too.
	 */
	private void disablePageItems(){
        cancelButton.setEnabled(false);
        submitButton.setEnabled(false);
        titleText.setEnabled(false);
        contentText.setEnabled(false);
        categorySpinner.setEnabled(false);
	}
	
    private void doPost() {
        
    	boolean isNew=false;
         
    	if(validateContents()){
	    	// A missing model means nothing was loaded, so this post becomes an insert.
	    	if (model == null) {
	        	model = new TopicModel();
	        	isNew=true;
	        }
		    model.setContent(contentText.getText().toString());
		    model.setTitle(titleText.getText().toString());
		    model.setUpdateTime(StringUtils.getDateStrOfNow());
		    // Spinner reports -1 when nothing is selected, for example with an empty adapter, and
		    // the topic's category is then left as it was. With categories [A, B] and position 1
		    // selected, B's id and title are copied.
		    Integer index = categorySpinner.getSelectedItemPosition();
		    if(index>=0){
		    	Integer cetegoryId = categoryList.get(index).getId();
				model.setCetegoryId(cetegoryId);
				model.setCetegoryName(categoryList.get(index).getTitle());
				Log.d(LOG_TAG,"cetegoryId:"+cetegoryId);
				Log.d(LOG_TAG,"cetegoryName:"+model.getCetegoryName());
			}
			
		    
			// The service calls go over the network, so they run on their own thread, and the page
			// goes on back on the UI thread once they are done.
			final boolean insert = isNew;
			new Thread(new Runnable() {
				public void run() {
					if(insert){
						systemService.insertTopic(model);
					}else{
						systemService.updateTopic(model);
					}
					// The toast and the navigation touch the UI, so they are posted back to the
					// main thread.
					runOnUiThread(new Runnable() {
						public void run() {
							CommonUtils.showToast(AndrCtWriter.this, getResources()
									.getString(R.string.post_done));

							// go to the topic list page:
							new Handler().postDelayed(new Runnable() {
								// After 1000 ms TopicList opens and this page finishes, so Back
								// does not return to the editor.
								public void run() {
									Intent mainIntent = new Intent(AndrCtWriter.this, TopicList.class);
									startActivity(mainIntent);
									finish();
								}
							}, 1000);
						}
					});
				}
			}).start();
	    
			
	    }
		
	}
	

	
    private void enablePageItems(){
        cancelButton.setEnabled(true);
        submitButton.setEnabled(true);
        titleText.setEnabled(true);
        contentText.setEnabled(true);
        categorySpinner.setEnabled(true);
    }
	
	private void fetchUserInfo(){
		// Runs on the loading thread because getBlogName goes to the service. It does nothing when
		// logged out, so blogName stays null.
		if(userLogined){
			userModel = new UserModel();
			String username=CommonUtils.getUsername(this);
			userModel.setUsername(username);
			// fetch the blog name:
			Log.d(LOG_TAG,"username: "+username);
			blogName=systemService.getBlogName();
		}
		
	}
	
	/* Updates the page according to the login state */
	private void loadUserInfo(){
		// When logged out, the fields stay disabled and the login dialog opens at once.
		if(userLogined){
			enablePageItems();
			hintTextView.setText(blogName);
		}else{
			disablePageItems();
			showLoginDialog();
		}
	}
	
	// fill the fields from the loaded topic, if any:
	private void loadTopicModel(){
        // For a new topic the fields are left empty.
        if (model != null) {
            titleText.setText(model.getTitle());
            contentText.setText(model.getContent());
        }
	}
	
    public void onClick(View v) {
        // Only the submit and cancel buttons register this listener in initUI.
        if (v.getId() == R.id.ButtonSubmit) {
            doPost();
            
            
        } else if (v.getId() == R.id.ButtonCancel) {
        	// always show the topic list page upon clicking "cancel":
            startActivity(new Intent(AndrCtWriter.this, TopicList.class));
            finish();
        } 
    }

    /** Initialize the page widgets. */
    private void initUI() {
    	
    	submitButton = findViewById(R.id.ButtonSubmit);
    	submitButton.setOnClickListener(this);
    	cancelButton = findViewById(R.id.ButtonCancel);
    	cancelButton.setOnClickListener(this);
    	titleText = findViewById(R.id.EditTextTitle);
    	contentText = findViewById(R.id.EditTextContent);
    	hintTextView = findViewById(R.id.TextViewHint);
    	categorySpinner = findViewById(R.id.SpinnerCategory);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Created first, because LoadProgress and the login dialog both call it.
        systemService = new SystemServiceImpl(this);
        
        // Must come before initUI, since findViewById looks only in the content view set here.
        setContentView(R.layout.post);

		String userName = CommonUtils.getUsername(this);
		// Login state comes only from a non-empty stored username; the password is not checked
		// here.
		userLogined = StringUtils.isNotEmpty(userName);
        
    	initUI();
        

        // Shown before the thread starts. mHandler hides it when MSG_REFRESH_MODEL arrives, which
        // LoadProgress sends even when loading fails.
        loadingDlg = CommonUtils.createLoadingDialog(this);
        loadingDlg.show();

        // create a thread to fetch data:
        Thread loadProgress = new Thread(new LoadProgress());
        // onCreate returns at once, and the widgets are filled later when mHandler receives
        // MSG_REFRESH_MODEL.
        loadProgress.start();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        Log.d(LOG_TAG, "onCreateOptionsMenu");

        // Items are added once; onPrepareOptionsMenu toggles the two login groups before each
        // showing. The third argument sets the display order.
        menu.add(MENU_GROUP_ID_LOGINED, MENU_ID_LIST, 2, R.string.menu_list);
        menu.add(MENU_GROUP_ID_LOGINED, MENU_ID_LOGOUT, 3,
                R.string.menu_logout);
        menu.add(MENU_GROUP_ID_NOT_LOGINED, MENU_ID_LOGIN, 4,
                R.string.menu_login);
        menu.add(Menu.NONE, MENU_ID_EXIT, 5, R.string.menu_exit);
        menu.add(Menu.NONE, MENU_ID_ABOUT, 6, R.string.menu_about);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case MENU_ID_LIST:
            startActivity(new Intent(this, TopicList.class));
            finish();
            handled = true;
            break;
        case MENU_ID_LOGIN:
            showLoginDialog();
            handled = true;
            break;
        case MENU_ID_LOGOUT:
            // Clears the stored credentials and restarts this activity, whose onCreate then finds
            // no username and opens the login dialog.
            userLogined = false;
            // erase username and password 
            CommonUtils.storeUsernameAndPassword(this, null, null);

            startActivity(new Intent(this, AndrCtWriter.class));
            finish();
            handled = true;
            break;
        case MENU_ID_ABOUT:
            CommonUtils.showAboutDialog(this);
            handled = true;
            break;
        case MENU_ID_EXIT:
            finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.d(LOG_TAG, "onPrepareOptionsMenu");

        // Exactly one of the two login groups is visible; exit and about sit in Menu.NONE and
        // always show.
        if (userLogined) {
            menu.setGroupVisible(MENU_GROUP_ID_LOGINED, true);
            menu.setGroupVisible(MENU_GROUP_ID_NOT_LOGINED, false);
        } else {
            menu.setGroupVisible(MENU_GROUP_ID_LOGINED, false);
            menu.setGroupVisible(MENU_GROUP_ID_NOT_LOGINED, true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 读出目前可应用的Categories.
     * 
     */
    private void loadCategories() {
    	
		if(userLogined){

			// select a category for current topic:
 			if(categoryList.isEmpty()){
                CommonUtils.showToast(
	                this, 
	                getResources().getString(R.string.error_no_category));
 				disablePageItems();
 			}
 			try{
    			List<String> catTextList = new ArrayList<String>();
    			Log.d(LOG_TAG,"model empty? " + (model==null));
    			// For a new topic, the spinner keeps the service's order.
    			if(model==null){
    				for (CategoryModel cat : categoryList) {
    					catTextList.add(cat.getTitle());
    				} 				
				}else{
					Log.d(LOG_TAG,"model is not empty! category: "+model.getCetegoryId());
					// prepend the category to categoryList, 
					// and return the text of all categories:
					CategoryModel topCat=null;
					// For an edit, the topic's category moves to the front so the spinner's
					// default position 0 selects it. With [A(1), B(2), C(3)] and category 2, the
					// result is [B, A, C]. With no match the order is unchanged and position 0 is
					// A.
					List<CategoryModel> newList = new ArrayList<CategoryModel>();
					for (CategoryModel cat : categoryList) {
						if(cat.getId().equals(model.getCetegoryId())){
							topCat = cat;
							Log.d(LOG_TAG,"Got top category!");
						}else {
							newList.add(cat);

						}
					} 
					// insert top into list, when the topic's category is still on the blog:
					if(topCat!=null){
						newList.add(0, topCat);
					}
					
					// The reordered list replaces the field so that doPost's index lookups line up
					// with the spinner entries.
					categoryList = newList;
					
					for (CategoryModel cat : categoryList) {
						catTextList.add(cat.getTitle());
					} 
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
		        	android.R.layout.simple_spinner_item, catTextList);
				adapter.setDropDownViewResource(
					android.R.layout.simple_spinner_dropdown_item);
				categorySpinner.setAdapter(adapter);
				
 			}catch(Exception e){
 				CommonUtils.showToast(
	                this, 
	                getResources().getString(R.string.error_common));
 				disablePageItems();
 			}
 		}
    }
    
    /**
     * Shows a dialog for username, password and service URL. Each failed attempt, whether a field
     * was empty or the service refused, opens the dialog again.
     */
    private void showLoginDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.login, null);

		AlertDialog dlg = new AlertDialog.Builder(this).setTitle(R.string.login)
				.setView(textEntryView).setPositiveButton(
						R.string.button_login,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The fields are looked up through the dialog, since the login
								// layout was inflated into it and not into the page.
								final EditText usernameText = ((AlertDialog) dialog)
										.findViewById(R.id.EditTextUsername);
								final EditText passwordText = ((AlertDialog) dialog)
										.findViewById(R.id.EditTextPassword);
								final EditText serviceUrlText = ((AlertDialog) dialog)
										.findViewById(R.id.EditTextServiceUrl);

								String username = usernameText.getText()
										.toString();
								String password = passwordText.getText()
										.toString();
								String serviceUrl = serviceUrlText.getText()
										.toString();

								Log.v(LOG_TAG, "username:" + username);
								if (!StringUtils.isEmpty(username)
										&& !StringUtils.isEmpty(password)
										&& !StringUtils.isEmpty(serviceUrl)) {
									// Pointed at the typed URL before doUserLogin, so the login
									// goes to that service; the URL is stored only after success.
									systemService.resetRpcUrl(serviceUrl);

									// The login call goes over the network, so it runs on its own thread, and its
									// result is handled back on the UI thread.
									new Thread(new Runnable() {
										public void run() {
											final boolean result = systemService.doUserLogin(
													username, password);
											runOnUiThread(new Runnable() {
												public void run() {
													// On success the URL and credentials are saved for
													// later onCreate calls, and a fresh load runs.
													if (result) {
														CommonUtils.storeServiceUrl(AndrCtWriter.this,
																serviceUrl);

														// save the
														// username
														// and
														// password
														CommonUtils
																.storeUsernameAndPassword(
																		AndrCtWriter.this, username,
																		password);
														loadingDlg = CommonUtils
																.createLoadingDialog(AndrCtWriter.this);
														loadingDlg.show();

														// Set before LoadProgress starts, because
														// LoadProgress fetches the blog name and categories
														// only when this is true.
														userLogined = true;

														// create a
														// thread to
														// fetch data:
														Thread loadProgress = new Thread(
																new LoadProgress());
														loadProgress.start();

													} else {
														// show warning:

														CommonUtils
																.showToast(
																		AndrCtWriter.this,
																		AndrCtWriter.this
																				.getResources()
																				.getString(
																						R.string.error_login_invalid));

														// On failure the stored credentials are left
														// untouched, and the dialog opens again.
														userLogined = false;

														// prompt
														// the
														// user
														// to
														// login
														// again:
														showLoginDialog();
													}
												}
											});
										}
									}).start();

								} else {
									CommonUtils
											.showToast(
													AndrCtWriter.this,
													AndrCtWriter.this
															.getResources()
															.getString(
																	R.string.error_login_invalid));

									userLogined = false;

									// prompt
									// the user
									// to login
									// again:
									showLoginDialog();
								}

							}
						}).create();
		// The prefill below happens after show(), by which point the dialog has built its views.
		dlg.show();
		// prefill the stored service URL:
		EditText serviceUrlText = dlg
				.findViewById(R.id.EditTextServiceUrl);
		serviceUrlText.setText(CommonUtils.getServiceURL(this));
	}
    
    //Validate fields
	private boolean validateContents() {
			// Title is checked before content, so at most one toast appears per call, and a false
			// result stops doPost before model changes.
			boolean validate = true;
			String content=contentText.getText().toString();
			String title=titleText.getText().toString();
				
			if (StringUtils.isEmpty(title)) {
		   		CommonUtils.showToast(
		   			this, 
		   			getResources().getString(R.string.error_post_title));
		   		
		    	validate = false;
		    }else if (StringUtils.isEmpty(content)) {
		    	
		    	CommonUtils.showToast(
			   			this, 
			   			getResources().getString(R.string.error_post_content));
			   		
		    	validate = false;
		    }
			return validate;
	}
	
    
    
    /**
     * Runs on a worker thread. It sends MSG_REFRESH_MODEL after success and after any Exception,
     * so the loading dialog is closed on both paths.
     */
    private class LoadProgress implements Runnable {
        public void run() {
            Log.d(LOG_TAG,"Run BannerLoadProgress...");
            try {
            	// Runs first, so blogName is ready when mHandler fills the page.
            	fetchUserInfo();
            	Bundle extras = getIntent().getExtras(); 
                if (extras != null) {
                	// The extra may be stored as any type. It is turned into text and parsed, so
                	// an Integer 42 and a String "42" both load topic 42.
                	Object obj = extras.get("id");
                	if(obj!=null){
                    	// A non-numeric id makes Integer.valueOf throw NumberFormatException. The
                    	// catch below still sends the refresh message.
                    	String topicId = ""+obj;
                    	model = systemService.getTopic(Integer.valueOf(topicId));
                    	
                	}
                	
                }				
            	
            	// should only do this while logined!
            	if(userLogined){
                    // When logged out, categoryList keeps its previous contents, which are empty
                    // on first load.
                    categoryList = systemService.getCategories();
            	}
                mHandler.sendEmptyMessage(MSG_REFRESH_MODEL);

            }catch(Exception e){
            	e.printStackTrace();
            	mHandler.sendEmptyMessage(MSG_REFRESH_MODEL);
            }
        }
    }
    
}
