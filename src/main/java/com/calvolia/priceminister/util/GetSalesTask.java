/*
 * Downloads sales XML from the URL passed as the first execute argument, parses it off the UI
 * thread, and delivers it to a callback on the UI thread. The callback fires only for a successful
 * response. On an error response or a null result it stays silent, and a toast appears only when
 * showProgress is set, so background refreshes fail without any UI.
 */
package com.calvolia.priceminister.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.sales.SalesResponse;

public class GetSalesTask extends AsyncTask<String, Void, SalesResponse>{

	private ProgressDialog progressDialog;
	private Activity activity;
	private AsyncTaskComplete callback;
	/**
	 * Caller-chosen label, never used to build the request, echoed back as the second element of
	 * the callback payload so one callback can tell several sales requests apart.
	 */
	private String api = "";
	private boolean showProgress = false;
	private HttpRetriever hr;
	
	public GetSalesTask(Activity activity, AsyncTaskComplete callback, String api, boolean showProgress) {
		super();
		this.activity = activity;
		this.callback = callback;
		this.api = api;
		this.showProgress = showProgress;
	}
	
    @Override
	protected void onPreExecute() {
    	if(showProgress)
    		progressDialog = ViewUtils.showProgressDialog(activity, activity.getString(R.string.app_name), activity.getString(R.string.loading));
    	else{
    		progressDialog = null;
    	}
	}

	protected SalesResponse doInBackground(String... params) {      
    	SalesResponse sr = null;
		// Any exception in retrieving or parsing, including a missing params[0], is swallowed and
		// leaves sr null.
		try {
			hr = new HttpRetriever();
			String parameter = params[0];
			String s = hr.retrieve(parameter);
						
			XmlParser xmlParser = new XmlParser();
			
			sr = xmlParser.parseSalesResponse(s);
			
		} catch (Exception e) {
		}       
        return sr;
    }

	protected void onPostExecute(final SalesResponse result) {
		activity.runOnUiThread(new Runnable() {				
			public void run() {
				if(progressDialog != null){
					progressDialog.dismiss();
		       		progressDialog = null;
				}
				
				 if(result != null){
					 // An error response never reaches the callback; the toast is tied to
					 // showProgress, so quiet runs drop the failure.
					 if(result.getErrorResponse() != null){
						 if(showProgress)
							 ViewUtils.showToast(activity, activity.getString(R.string.failure), result.getErrorResponse().toString(), ToastHandler.ERROR_MSG);
					 }
					 else{
						 // Payload is Object[]{result, api}, where api is the label from the
						 // constructor.
						 callback.onAsyncTaskComplete(new Object[]{result, api});
					 }
				 }
				 else{ 
					 if(showProgress)
						 ViewUtils.showToast(activity, activity.getString(R.string.failure), activity.getString(R.string.network_error), ToastHandler.ERROR_MSG);
				 }
				
			}
		});
	}
}
