package com.calvolia.priceminister.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.item.AcceptRefuseSaleResponse;

/**
 * Tache de traitement de la réponse à la requete AcceptRefuseSale
 */
public class AcceptRefuseItemTask extends
		AsyncTask<String, Void, AcceptRefuseSaleResponse> {

	// Variables
	private Activity activity;
	private HttpRetriever hr;
	private ProgressDialog progressDialog;
	private AsyncTaskComplete callback;

	private String itemId;

	/**
	 * params[0] of execute() is the request passed to HttpRetriever.retrieve; itemId is only
	 * echoed back to the callback on success.
	 */
	public AcceptRefuseItemTask(Activity activity, AsyncTaskComplete callback,
			String itemId) {
		this.activity = activity;
		this.callback = callback;
		this.itemId = itemId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	protected void onPreExecute() {
		// affiche une progress dialog
		progressDialog = ViewUtils.showProgressDialog(activity, activity
				.getString(R.string.app_name), activity
				.getString(R.string.loading));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	protected AcceptRefuseSaleResponse doInBackground(String... params) {
		AcceptRefuseSaleResponse lr = null;
		try {
			hr = new HttpRetriever();
			String parameter = params[0];
			// The parameter is logged only after retrieve returns. Any exception from retrieval or
			// parsing is logged and leaves lr null, which onPostExecute reports as a network error.
			String s = hr.retrieve(parameter);
			Log.i("priceminister", "PARAMETER: " + parameter);
			XmlParser xmlParser = new XmlParser();
			lr = xmlParser.parseAcceptRefuseResponse(s);

		} catch (Exception e) {
			ALog.e(this, "doInBackground()", e);
		}
		return lr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(Result)
	 */
	protected void onPostExecute(final AcceptRefuseSaleResponse result) {
		// The callback runs once per task: with {status, itemId} on success, or {"", ""} when the
		// server returned an error or no response was parsed.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// si la réponse existe
				if (result != null) {
					// vérifie si la réponse contient une erreur
					if (result.getErrorResponse() != null) {
						// affiche un message d'erreur
						ViewUtils
								.showToast(
										activity,
										activity.getString(R.string.failure),
										result.getErrorResponse().toString(),
										ToastHandler.ERROR_MSG);
						callback
								.onAsyncTaskComplete(new String[] { "", "" });
					} else {
						callback.onAsyncTaskComplete(new String[] {
								result.getStatus(), itemId });
					}
				} else {
					// affiche un message d'erreur réseau
					ViewUtils
							.showToast(activity, activity
									.getString(R.string.failure), activity.getResources()
									.getString(R.string.network_error),
									ToastHandler.ERROR_MSG);
					callback
							.onAsyncTaskComplete(new String[] { "", "" });
				}
			}
		});
	}

}
