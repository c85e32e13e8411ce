package com.calvolia.priceminister.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.item.ContactWsResponse;

/**
 * Tache de traitement de la réponse à la requete ContactWs
 */
public class ContactWsTask extends AsyncTask<String, Void, ContactWsResponse> {

	// Variables
	private Activity activity;
	private HttpRetriever hr;
	private ProgressDialog progressDialog;
	private boolean showMsg = false;
	private AsyncTaskComplete callback;

	/**
	 * showMsg controls only the network-error toast; server errors and status messages are shown
	 * regardless.
	 */
	public ContactWsTask(Activity activity, AsyncTaskComplete callback,
			boolean showMsg) {
		this.activity = activity;
		this.showMsg = showMsg;
		this.callback = callback;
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
	protected ContactWsResponse doInBackground(String... params) {
		ContactWsResponse lr = null;
		try {
			hr = new HttpRetriever();
			String parameter = params[0];
			String s = hr.retrieve(parameter);
			Log.i("priceminister", "PARAMETER: " + parameter);
			XmlParser xmlParser = new XmlParser();
			// Any exception from retrieval or parsing is logged and leaves lr null, which
			// onPostExecute handles as a missing response.
			lr = xmlParser.parseContactWsResponse(s);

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
	protected void onPostExecute(final ContactWsResponse result) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// si la réponse existe
				if (result != null) {
					// vérifie si la réponse contient une erreur
					if (result.getError() != null) {
						// affiche un message d'erreur
						ViewUtils
								.showToast(
										activity,
										activity.getString(R.string.failure),
										result.getError().toString(),
										ToastHandler.ERROR_MSG);
					} else {
						String status = result.getStatus();
						String msg = "";

						// status must be non-null here; statuses other than CANCELLED and SENT
						// show a toast with an empty message.
						if (status.equals("CANCELLED")) {
							msg = activity.getString(R.string.item_cancelled);
						} else if (status.equals("SENT")) {
							msg = activity.getString(R.string.message_sent);
						}
						ViewUtils.showToast(activity, activity
								.getString(R.string.app_name), msg,
								ToastHandler.OK_MSG);
					}
				} else if (showMsg) {
					// affiche un message d'erreur réseau
					ViewUtils
							.showToast(activity, activity
									.getString(R.string.failure),
									activity
											.getString(R.string.network_error),
									ToastHandler.ERROR_MSG);
				}
				// Called on every outcome, including a null result when the request failed, so
				// callers must check for null.
				callback.onAsyncTaskComplete(result);
			}
		});
	}

}
