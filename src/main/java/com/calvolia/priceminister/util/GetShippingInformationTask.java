/*
 * Retrieves shipping-information XML from the first execute argument in the background and parses
 * it with XmlParser. There is no progress dialog. onPostExecute hands a successful response to the
 * callback as a one-element ShippingResponse array and shows a failure toast otherwise.
 */
package com.calvolia.priceminister.util;

import android.app.Activity;
import android.os.AsyncTask;

import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.shipping.ShippingResponse;

public class GetShippingInformationTask extends AsyncTask<String, Void, ShippingResponse>{

	private Activity activity;
	private AsyncTaskComplete callback;
	private HttpRetriever hr;
	
	public GetShippingInformationTask(Activity activity, AsyncTaskComplete callback) {
		super();
		this.activity = activity;
		this.callback = callback;
	}

	protected ShippingResponse doInBackground(String... params) {      
    	ShippingResponse lr = null;
		// Exceptions from retrieval or parsing are caught, so any failure arrives in onPostExecute
		// as a null result.
		try {
			hr = new HttpRetriever();
			String parameter = params[0];
			String s = hr.retrieve(parameter);
			XmlParser xmlParser = new XmlParser();
			
			lr = xmlParser.parseShippingResponse(s);
			
		} catch (Exception e) {
		}       
        return lr;
    }

	protected void onPostExecute(final ShippingResponse result) {
		activity.runOnUiThread(new Runnable() {				
			public void run() {

				 if(result != null){
					 // The callback is reached only when there is no error response; both failure
					 // paths end with a toast alone.
					 if(result.getErrorResponse() != null){
						 ViewUtils.showToast(activity, activity.getString(R.string.failure), result.getErrorResponse().toString(), ToastHandler.ERROR_MSG);
					 }
					 else{
						 callback.onAsyncTaskComplete(new ShippingResponse[]{result});
					 }
				 }
				 else{
					 ViewUtils.showToast(activity, activity.getString(R.string.failure), activity.getString(R.string.network_error), ToastHandler.ERROR_MSG);
				 }
				
			}
		});
	}
}
