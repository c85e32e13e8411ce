/*
 * Fetches the signed-in user's account info in the background using the credentials held by
 * PriceMinisterApplication. On the UI thread, onPostExecute stores a good response in the
 * singleton, shows a server error in a dialog that finishes the activity, or shows a network-error
 * toast when nothing was parsed. If a callback is set, it always receives the result, even when
 * that result is null.
 */
package com.calvolia.priceminister.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.HttpRetriever;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.XmlParser;
import com.calvolia.priceminister.gui.SellYoursActivity;
import com.calvolia.priceminister.quicksale.UserInfoResponse;

public class UserInfoTask extends AsyncTask<Void, Void, UserInfoResponse>
{
    private ProgressDialog dialog;

    private Activity hostActivity;

    private AsyncTaskComplete callback;

    private boolean showProgress;

    public UserInfoTask(Activity hostActivity, AsyncTaskComplete callback, boolean showProgress)
    {
        this.hostActivity = hostActivity;
        this.showProgress = showProgress;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute()
    {
        if (this.showProgress)
        {
            this.dialog = ViewUtils.showProgressDialog(this.hostActivity, this.hostActivity.getResources().getString(
                    R.string.app_name), this.hostActivity.getResources().getString(R.string.loading));
        }

    }

    @Override
    protected UserInfoResponse doInBackground(Void... params)
    {
        // Credentials are read when the task runs, not when it is constructed, so they reflect the
        // latest login.
        String username = PriceMinisterApplication.getInstance().getUserName();
        String password = PriceMinisterApplication.getInstance().getPassword();
        String userInfoUrl = "";
        // Stays null if any step throws, and onPostExecute reports a null result as a network
        // error.
        UserInfoResponse userInfoResponse = null;
        try
        {
            userInfoUrl = API.getUserInfoUrl(username, password);
            // Retrieve the response as a string
            HttpRetriever httpRetreiver = new HttpRetriever();
            String xml = httpRetreiver.retrieve(userInfoUrl);

            // Parse the data
            XmlParser xmlParser = new XmlParser();
            userInfoResponse = xmlParser.parseUserInfoResponse(xml);
        }
        catch (Exception e)
        {
            if (this.dialog != null)
            {
                this.dialog.dismiss();
            }

            // The URL carries the user's credentials, so it is not logged
            ALog.e(SellYoursActivity.class, "userInfoUrl request failed", e);
        }
        return userInfoResponse;
    }

    @Override
    protected void onPostExecute(UserInfoResponse result)
    {

        if (this.dialog != null)
        {
            this.dialog.dismiss();
            this.dialog = null;
        }

        if (result != null)
        {
            if (result.getError() != null)
            {
                // Passing true makes the OK button finish the host activity.
                ViewUtils.showErrorDialog(this.hostActivity, result.getError().toString(), true);
            }
            else
            {
                // Stored before the callback below so that the receiver can read the user info
                // from the singleton.
                PriceMinisterApplication.getInstance().setUserInfo(result);
            }

        }
        else
        {
            ViewUtils.showToast(this.hostActivity, this.hostActivity.getResources().getString(R.string.failure),
                    this.hostActivity.getResources().getString(R.string.network_error), ToastHandler.ERROR_MSG);
        }
        // The callback gets a one-element array whose element may be null, so receivers must check
        // it.
        if(this.callback!=null){
            this.callback.onAsyncTaskComplete(new UserInfoResponse[] { result });
        }
    }
}
