/*
 * Lists the signed-in user's adverts, taking them from the application-wide cache when it holds a
 * list and otherwise starting a MyAdsTask whose result arrives in onAsyncTaskComplete. Tapping a
 * row stores that advert in the application singleton and opens MyAdPreviewActivity for a result.
 * An OK result flagged "adremoved" reloads the list, and a cancelled result flagged "nodata"
 * reopens the preview for the last tapped row. onDestroy clears both cached values, so the next
 * instance fetches the list again.
 */
package com.calvolia.priceminister.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calvolia.priceminister.BaseListActivity;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.myads.Inventoryresult;
import com.calvolia.priceminister.util.AsyncTaskComplete;
import com.calvolia.priceminister.util.MyAdsTask;
import com.calvolia.priceminister.util.PriceMinisterApplication;

public class MyAdsActivity extends BaseListActivity implements AsyncTaskComplete {
	
	private MyAdsArrayAdapter adsAdapter;
	private int lastSelectedPosition=1;
	
	private final int REQUEST_CODE_PREVIEW_AD = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ads_activity);

		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 
		// Called on every resume, so the page is tagged each time the list returns to the front.
		sendPageTag("MesAnnonces", "6");
		
		// The cache is filled elsewhere and emptied in onDestroy, so a null here means a fresh
		// fetch is needed.
		if (PriceMinisterApplication.getInstance().getMyAdverts() != null) {
			
			adsAdapter = new MyAdsArrayAdapter(this, 1, PriceMinisterApplication.getInstance().getMyAdverts());
			 setListAdapter(adsAdapter);
			 
		}else{
			// The activity is passed twice; it implements AsyncTaskComplete, whose callback below
			// expects an Inventoryresult.
			MyAdsTask task = new MyAdsTask(MyAdsActivity.this,MyAdsActivity.this);
			task.execute();
		}

	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Remembered so onActivityResult can reopen the preview for the same row.
		lastSelectedPosition = position;
		Intent adPreview = new Intent(this, MyAdPreviewActivity.class);
		// The advert reaches the preview through the application singleton; only its position
		// travels in the intent.
		PriceMinisterApplication.getInstance().setMyAdvertPreviewInfo(adsAdapter.getItem(position));
		adPreview.putExtra("advertposition", position);
		startActivityForResult(adPreview, REQUEST_CODE_PREVIEW_AD);

		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode){
			case REQUEST_CODE_PREVIEW_AD:
				if (resultCode ==RESULT_OK){
					//check if ad was removed from sale -> refresh ads list.
					boolean adremoved =  data.getBooleanExtra("adremoved", false);
					// A removed advert makes the current list stale, so it is fetched again rather
					// than edited in place.
					if (adremoved){
						MyAdsTask mat = new MyAdsTask(this,this);
						mat.execute();
					}
				}else if (resultCode == RESULT_CANCELED){
					//no data has been set back, redirect user to adPreview
					if (data!=null){
						boolean nodata = data.getBooleanExtra("nodata", false);
						if (nodata){
							// Rebuilds the same request as onListItemClick, using the remembered
							// position.
							Intent adPreview = new Intent(this, MyAdPreviewActivity.class);
							PriceMinisterApplication.getInstance().setMyAdvertPreviewInfo(adsAdapter.getItem(lastSelectedPosition));
							adPreview.putExtra("advertposition", lastSelectedPosition);
							startActivityForResult(adPreview, REQUEST_CODE_PREVIEW_AD);
						}
					}
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		PriceMinisterApplication.getInstance().setMyAdverts(null);
		PriceMinisterApplication.getInstance().setMyAdvertPreviewInfo(null);
		super.onDestroy();
	}

	@Override
	public void onAsyncTaskComplete(Object... result) {
		// Only the first result element is read.
		Inventoryresult retval = (Inventoryresult) result[0];
		// A null result or an empty advert list ends the screen and returns RESULT_FIRST_USER, so
		// the caller can tell that there were no ads.
		if (retval != null && retval.getResponse().getAdvertlist().size()>0 ){
			adsAdapter = new MyAdsArrayAdapter(this, 1, retval.getResponse().getAdvertlist());
			setListAdapter(adsAdapter);
		}else{
			//no ads: report it to the caller and close.
			setResult(RESULT_FIRST_USER);
			this.finish();
		}
	}

}
