/*
 * Static helpers that read and write a username, a password and a service URL in one private
 * SharedPreferences file, and build alert, about and loading dialogs and short toasts. All
 * preference methods open the same file under PREFS_NAME, so the store methods write what the
 * getters read back. The username and password getters return null until something is stored,
 * while the URL getter never returns null. Every method needs a Context, and the dialog methods
 * need one that can show a window.
 */
package cn.telvario.mobile.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.telvario.mobile.R;

public class CommonUtils {
	public static final String PREFS_NAME = "AndrCtWriter_PrefsFile";
	public static final String PREFS_NAME_USERNAME = "username";
	public static final String PREFS_NAME_PASSWORD = "password";
	public static final String PREFS_NAME_SERVICE_URL = "service_url";
	
	/**
	 * Used when no URL is stored, when an empty one is stored, or when reading the preferences
	 * throws.
	 */
	private static final String DEFAULT_SERVICE_URL = "https://www.writer-service.example/xmlrpc.action";
	
	public static String getUsername(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(PREFS_NAME_USERNAME, null);
	}
	
	public static String getPassword(Context ctx){
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getString(PREFS_NAME_PASSWORD, null);
	}
	
	/**
	 * Falls back to DEFAULT_SERVICE_URL in two cases: when StringUtils.isEmpty accepts the stored
	 * value, for example null on first launch or "" after storeServiceUrl(ctx, ""), and when any
	 * exception is thrown while reading, which is printed and swallowed.
	 */
	public static String getServiceURL(Context ctx){
		String serviceURL = null;
		try{
			SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			serviceURL = settings.getString(PREFS_NAME_SERVICE_URL, null);
			if(StringUtils.isEmpty(serviceURL)){
				serviceURL = DEFAULT_SERVICE_URL;
			}
		} catch(Exception e){
			e.printStackTrace();
			serviceURL = DEFAULT_SERVICE_URL;
		}
		return serviceURL;
	}
	
	public static void storeServiceUrl(Context ctx, String serviceURL){
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(PREFS_NAME_SERVICE_URL, serviceURL);
	    // commit writes before returning, so a later getServiceURL sees the new value; storing
	    // null or "" makes the getter return the default again.
	    editor.commit();
	}
	
	public static void storeUsernameAndPassword(Context ctx, String username, String password){
		SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(PREFS_NAME_USERNAME, username);
	    // Both keys go through one editor and one commit, so username and password are saved
	    // together.
	    editor.putString(PREFS_NAME_PASSWORD, password);
	    editor.commit();
	}
	
	public static void showAlert(Context ctx, String title, String message){
		// A null or empty title is replaced by the dialog_alert_title string resource.
		if(StringUtils.isEmpty(title)){
			title = ctx.getResources().getString(R.string.dialog_alert_title);
		}
		
		Dialog dialog = new AlertDialog.Builder(ctx)
			.setIcon(android.R.drawable.stat_sys_warning)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener(){
	
				// The handler is empty, so the positive button only closes the dialog.
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
					
			})
			.create();
		
		dialog.show();
	}
	
	/**
	 * Builds the dialog but does not show it; the caller must call show and later dismiss.
	 */
	public static AlertDialog createLoadingDialog(Context ctx){
		LayoutInflater factory = LayoutInflater.from(ctx);
		View textEntryView = factory.inflate(R.layout.dialog_loading, null);
	    AlertDialog loadingDlg = new AlertDialog.Builder(ctx)
	    .setTitle(R.string.loading)
	    .setView(textEntryView)
	    .create();
	    return loadingDlg;
	}
	
	public static void showToast(Context ctx, String message){
		Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	}
	
	public static void showAboutDialog(Context ctx){
		String title = ctx.getResources().getString(R.string.about);
		String message = ctx.getResources().getString(R.string.about_message);
		Dialog dialog = new AlertDialog.Builder(ctx)
			.setIcon(R.drawable.conect)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton( R.string.dialog_ok, new DialogInterface.OnClickListener(){
												
				// The handler is empty, so the OK button only closes the about dialog.
				@Override
				public void onClick(DialogInterface dialog, int whichButton){
				}
			})
			.create();
		
		dialog.show();
	}
}
