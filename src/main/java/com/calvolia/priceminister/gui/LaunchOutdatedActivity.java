/*
 * Shows a full-screen image that steers the user to a separate buyer app. A boolean extra picks
 * between a blocking variant with no close button and a dismissible one, whose close icon opens
 * the main activity and finishes this one. In both variants the image depends on whether the buyer
 * app is installed. Tapping the image launches that app when it is installed, and otherwise opens
 * a web download link.
 */
package com.calvolia.priceminister.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calvolia.priceminister.PriceMinisterAndroidActivity;
import com.calvolia.priceminister.R;

public class LaunchOutdatedActivity extends Activity {
	
	public static final String EXTRA_SELLER_APP_DISABLED = "seller_app_disabled";
	
	private ImageView img, imgClose;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_outdated_layout);
		
		img = (ImageView) findViewById(R.id.launch_outdated_img);
		imgClose = (ImageView) findViewById(R.id.launch_outdated_close_img);
		
		// Defaults to true, so an intent without the extra gets the blocking variant.
		boolean mDisabled = getIntent().getBooleanExtra(EXTRA_SELLER_APP_DISABLED, true);
		
		// The launch intent is null when the package is not installed. This single check drives
		// both the image choice and the tap action, so they always agree.
		final Intent pmIntent = getPackageManager().getLaunchIntentForPackage("com.priceminister.buyerapp");
        final boolean buyerInstalled = pmIntent != null;
		
		if(mDisabled){
			// With the close icon hidden, this screen offers no way on to the main activity.
			imgClose.setVisibility(View.GONE);
			img.setImageResource(buyerInstalled ? R.drawable.launch_outdated_sell : R.drawable.launch_outdated_download);
		}else{
			imgClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(LaunchOutdatedActivity.this, PriceMinisterAndroidActivity.class));
					// Finishing stops the back button from returning to this interstitial.
					finish();
				}
			});
			img.setImageResource(buyerInstalled ? R.drawable.launch_not_oudated_sell : R.drawable.launch_not_oudated_download);
		}
		
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                if (buyerInstalled) {
                    startActivity(pmIntent);
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://app.appsflyer.com/com.priceminister.buyerapp?pid=PriceMinister&c=Interstitiel_Appli_Scannez_Vendez"));
                    startActivity(i);
                }
			}
		});
	}
}
