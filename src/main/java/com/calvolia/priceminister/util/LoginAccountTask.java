/*
 * Runs a login request in the background and applies the outcome to PriceMinisterApplication on
 * the UI thread. doInBackground fetches and parses the XML at params[0]. onPostExecute stores the
 * username and password and marks the user logged on, or clears both and marks them logged off. On
 * success it also starts a UserInfoTask with no callback. The optional callback fires for every
 * outcome, and the static instance field exposes the most recently constructed task.
 */
package com.calvolia.priceminister.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.registration.LoginResult;

public class LoginAccountTask extends AsyncTask<String, Void, LoginResult>{

	private HttpRetriever hr;
	private ProgressDialog progressDialog;
	private Activity activity;
	private String password;
	/**
	 * showMsg controls only the failure toasts; the progress dialog is controlled separately by
	 * showProgress.
	 */
	private boolean showMsg = false;
	private boolean showProgress;
	private AsyncTaskComplete callback;
	
	public LoginAccountTask(Activity activity, AsyncTaskComplete callback, String password, boolean showMsg, boolean showProgress) {
		super();
		this.activity = activity;
		this.password = password;
		this.showMsg = showMsg;
		this.showProgress = showProgress;
		this.callback = callback;
		// Each construction overwrites the static instance, so getInstance returns the latest task
		// even before it executes, and the reference is never cleared.
		instance = this;
	}
	
	private static LoginAccountTask instance;
	 
	public static LoginAccountTask getInstance() {
	  return instance;
	}
	
    @Override
	protected void onPreExecute() {
    	if(showProgress)
    		progressDialog = ViewUtils.showProgressDialog(activity, activity.getString(R.string.app_name), activity.getString(R.string.loading));
    	else{
    		progressDialog = null;
    	}
	}
    
	protected LoginResult doInBackground(String... params) {      
    	LoginResult lr = null;
		// Exceptions from retrieval or parsing are swallowed; the resulting null is handled in
		// onPostExecute as a network failure.
		try {
			hr = new HttpRetriever();
			String parameter = params[0];
			String s = hr.retrieve(parameter);
						
			XmlParser xmlParser = new XmlParser();
			
			lr = xmlParser.parseLoginResponse(s);
						
		} catch (Exception e) {
		}       
        return lr;
    }

	protected void onPostExecute(final LoginResult result) {
		activity.runOnUiThread(new Runnable() {				
			public void run() {
				if(progressDialog != null){
					progressDialog.dismiss();
		       		progressDialog = null;
				}
				if(result != null){
			        // On success the username comes from the response but the password comes from
			        // the constructor. setLoggedOn(true) must follow setUserName, because its
			        // reminder check compares against the stored name.
			        if(result.getErrorResponse() == null){
						  PriceMinisterApplication.getInstance().setUserName(result.getUserName());
						  PriceMinisterApplication.getInstance().setPassword(password);
						  PriceMinisterApplication.getInstance().setLoggedOn(true);
						  
						  UserInfoTask ui = new UserInfoTask(activity, null, false);
						  ui.execute(new Void[]{});
					}
					else{
							// A failed login resets both credentials to empty strings, the same
							// values PriceMinisterApplication starts with.
							PriceMinisterApplication.getInstance().setLoggedOn(false);
							PriceMinisterApplication.getInstance().setUserName("");
							PriceMinisterApplication.getInstance().setPassword("");
						if(showMsg)
							ViewUtils.showToast(activity, activity.getString(R.string.failure), activity.getString(R.string.login_error), ToastHandler.ERROR_MSG);
					}
				 }
				 else{
					 PriceMinisterApplication.getInstance().setLoggedOn(false);
					 PriceMinisterApplication.getInstance().setUserName("");
					 PriceMinisterApplication.getInstance().setPassword("");
					 if(showMsg)
						 ViewUtils.showToast(activity, activity.getString(R.string.failure), activity.getString(R.string.network_error), ToastHandler.ERROR_MSG);
				 }
				 // Reached after all three outcomes, so the callback gets LoginResult[]{result}
				 // even when result is null or carries an error.
				 if(callback != null){
					 callback.onAsyncTaskComplete(new LoginResult[]{result});
				 }
				
			}
		});
	}
}
