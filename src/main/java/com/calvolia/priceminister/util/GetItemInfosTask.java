/*
 * Fetches item-info XML from the URL given as the first execute argument on a background thread,
 * parses it, and reports back on the UI thread. onPreExecute may show a progress dialog,
 * doInBackground retrieves and parses, and onPostExecute dismisses the dialog and passes the
 * parsed response with an incremented index to the callback. When nothing could be fetched or
 * parsed, only a network-error toast appears.
 */
package com.calvolia.priceminister.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.item.ItemInfoResponse;

public class GetItemInfosTask extends AsyncTask<String, Void, ItemInfoResponse>{

	private ProgressDialog progressDialog;
	private Activity activity;
	private AsyncTaskComplete callback;
	/**
	 * Caller-supplied position that onPostExecute increments before reporting it, so a task built
	 * with 2 hands 3 to the callback. The -1 default is always overwritten by the constructor.
	 */
	private int index = -1;
	private boolean showProgress = false;
	private HttpRetriever hr;
	
	public GetItemInfosTask(Activity activity, AsyncTaskComplete callback, int index, boolean showProgress) {
		super();
		this.activity = activity;
		this.callback = callback;
		this.index = index;
		this.showProgress = showProgress;
	}
		
    @Override
	protected void onPreExecute() {
    	// With showProgress false the dialog field is set to null, so the null check in
    	// onPostExecute skips dismissal.
    	if(showProgress)
    		progressDialog = ViewUtils.showProgressDialog(activity, activity.getString(R.string.app_name), activity.getString(R.string.loading));
    	else{
    		progressDialog = null;
    	}
	}

	protected ItemInfoResponse doInBackground(String... params) {      
    	ItemInfoResponse lr = null;
		// Any exception from retrieval or parsing is caught here, including a missing params[0],
		// leaving lr null; onPostExecute then treats it as a network error.
		try {
			hr = new HttpRetriever();
			String parameter = params[0];
			String s = hr.retrieve(parameter);
			XmlParser xmlParser = new XmlParser();
			
			lr = xmlParser.parseItemInfoResponse(s);
			
		} catch (Exception e) {
		}       
        return lr;
    }

	protected void onPostExecute(final ItemInfoResponse result) {
		activity.runOnUiThread(new Runnable() {				
			public void run() {
				if(progressDialog != null){
					progressDialog.dismiss();
		       		progressDialog = null;
				}
				
				 if(result != null){
					 // Both branches send the same Object[]{result, index} payload; the error
					 // branch only adds a toast showing the error response's text.
					 if(result.getErrorResponse() != null){
						 ViewUtils.showToast(activity, activity.getString(R.string.failure), result.getErrorResponse().toString(), ToastHandler.ERROR_MSG);
						 index++;
						 callback.onAsyncTaskComplete(new Object[]{result, index});
					 }
					 else{
						 index++;
						 callback.onAsyncTaskComplete(new Object[]{result, index});
					 }
				 }
				 else{
					 // A null result shows a toast but never reaches the callback, so the caller
					 // gets no index in this case.
					 ViewUtils.showToast(activity, activity.getString(R.string.failure), activity.getString(R.string.network_error), ToastHandler.ERROR_MSG);
				 }
				
			}
		});
	}
}
