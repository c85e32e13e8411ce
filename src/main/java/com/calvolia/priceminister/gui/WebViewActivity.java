/*
 * Shows the page named by the "url" extra in an embedded WebView with JavaScript enabled, under
 * the "title" extra, and keeps a progress dialog up until loading reaches 100 or an error is
 * reported. Link navigation is intercepted: API.RESET_PWD_URL_PWD_SENT closes the screen with
 * RESULT_OK, API.TWITTER_URL closes it without a result, and any other URL loads in the same view.
 */
package com.calvolia.priceminister.gui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.R;

public class WebViewActivity extends Activity {

	private TextView txtTitle;
	private String url;
	private String title;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		txtTitle.setText(title);
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);

		webview.setWebChromeClient(new MyJavaScriptChromeClient());
		webview.setWebViewClient(new WebViewClient() {

			// Returning true after loadUrl keeps every followed link inside this WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.equals(API.RESET_PWD_URL_PWD_SENT)) {
					setResult(Activity.RESULT_OK);
					finish();
				} else if (url.equals(API.TWITTER_URL)) {
					finish();
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Cleared after dismissal so a later progress event does not dismiss it again.
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
			}
		});
		// Indeterminate and cancelable, so the user can close it with back.
		pd = ProgressDialog.show(this, "", getString(R.string.loading), true,
				true);
		webview.loadUrl(url);
	}

	private class MyJavaScriptChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Activities and WebViews measure progress with different scales.
			setProgress(progress * 100);
			// At 100 the page is complete, so the dialog is dismissed once and its field cleared.
			if (progress == 100 && pd != null) {
				pd.dismiss();
				pd = null;
			}
		}
	}
}
