/*
 * Loads the signed-in user's inventory report off the UI thread, always behind a progress dialog.
 * It builds the request URL from the credentials held by PriceMinisterApplication, then parses the
 * reply with the context. On success it stores the advert list in the application and then
 * notifies the callback; on a null result it shows an error dialog instead.
 */
package com.calvolia.priceminister.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.myads.Inventoryresult;

public class MyAdsTask extends AsyncTask<Void, Void, Inventoryresult>{

	private ProgressDialog dialog;
	private Context context;
	private AsyncTaskComplete callback;
	
	public MyAdsTask(Context context, AsyncTaskComplete callback){
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	protected void onPreExecute() {
		dialog = ViewUtils.showProgressDialog(context, context.getString(R.string.app_name), context.getString(R.string.loading));
	}
	
	
	@Override
	protected Inventoryresult doInBackground(Void... params) {
		
		// Credentials are read when the task runs, so they must already be set by a login;
		// otherwise they are the empty-string defaults.
		String username = PriceMinisterApplication.getInstance().getUserName();
		String password = PriceMinisterApplication.getInstance().getPassword();
		String url = API.getReportInventoryUrl(username, password);
		HttpRetriever httpRetreiver = new HttpRetriever();
		String xml = httpRetreiver.retrieve(url);
		XmlParser xmlParser = new XmlParser();
		Inventoryresult result = xmlParser.parseInventoryresult(xml, context);
		
		return result;
	}

	@Override
	protected void onPostExecute(Inventoryresult result) {		
		 dialog.dismiss();
		 // The callback is not invoked when result is null; the user sees only the error dialog.
		 if (result == null) {
			 ViewUtils.showErrorDialog(context, context.getString(R.string.network_error), true);
		 }
		 else{
			 // Stores the advert list in the application before the callback runs, so the callback
			 // can read it from getMyAdverts.
			 PriceMinisterApplication.getInstance().setMyAdverts(result.getResponse().getAdvertlist());
			 callback.onAsyncTaskComplete(new Inventoryresult[]{result});
		 }
	}
}
