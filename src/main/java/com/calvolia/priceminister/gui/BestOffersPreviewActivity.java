/*
 * Shows a product's offers as up to three tabs: all, new and used. Each tab hosts an
 * AdvertsListActivity. The AdvertsResponse comes from the PriceMinisterApplication singleton. Each
 * non-null list is written back to the singleton and selected in the tab by a "type" extra. Empty
 * new or used tabs are grayed and disabled, and the screen finishes when there is no response.
 * Page and click tags go through ATParams. The shared static attag is set up in onResume and
 * cleared in onDestroy. The sell button opens SellYoursActivity for this product.
 */
package com.calvolia.priceminister.gui;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.at.ATParams;
import com.at.ATTag;
import com.calvolia.priceminister.BaseActivity;
import com.calvolia.priceminister.API;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.product.Advert;
import com.calvolia.priceminister.product.AdvertsResponse;
import com.calvolia.priceminister.util.ALog;
import com.calvolia.priceminister.util.PriceMinisterApplication;

import java.util.ArrayList;

public class BestOffersPreviewActivity extends TabActivity {
	
	private AdvertsResponse advertsResponse;
	private ArrayList<Advert> adverts;
	private ArrayList<Advert> newAdverts;
	private ArrayList<Advert> usedAdverts;
	
	private String productId;
	private String total;
	private String newCount;
	private String usedCount;
	
	private TextView txtTitle;
	
	private Button btnSellYours;
	
	/**
	 * Static, so it is shared by every instance of this activity; onDestroy sets it back to null.
	 */
	protected static ATTag attag = null;
	
    /**
     * Tab ids used both to build the tab specs and to choose the click tag in tabChangedListener.
     */
    final private String allTabId = "allTab";
    final private String newTabId = "newTab";
    final private String usedTabId = "usedTab";
    
    /**
     * Sends a navigation click tag naming the chosen tab; ids other than the three above send
     * nothing.
     */
    private TabHost.OnTabChangeListener tabChangedListener = new TabHost.OnTabChangeListener() {
        public void onTabChanged(String tabId) {
          if (tabId.equals(allTabId)) {
              sendClickTag("31", "Annonces::Tri::Toute", ATParams.clicType.navigation);    	  
          } else if (tabId.equals(newTabId)) {
              sendClickTag("31", "Annonces::Tri::Neuf", ATParams.clicType.navigation);
          } else if (tabId.equals(usedTabId)) {
              sendClickTag("31", "Annonces::Tri::Occasion", ATParams.clicType.navigation);
          }
        }
    };	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.best_offers_activity);
		
		// The response is read from the singleton, not from the Intent; only the headline and
		// product id extras are used further down.
		advertsResponse = PriceMinisterApplication.getInstance().getAdvertsResponse();
		
		total = getIntent().getStringExtra("total");
		newCount = getIntent().getStringExtra("new");
		usedCount = getIntent().getStringExtra("used");
		productId = getIntent().getStringExtra("product");
		String headLine = getIntent().getStringExtra("headline");
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(headLine);

		final TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost); 
		
		// Set before any tab is added, so adding the first tab, which becomes the current one, can
		// already report an "all" change.
		tabHost.setOnTabChangedListener(tabChangedListener);		
		
		TabHost.TabSpec allTabSpec = tabHost.newTabSpec(allTabId);
		TabHost.TabSpec newTabSpec = tabHost.newTabSpec(newTabId);
		TabHost.TabSpec usedTabSpec = tabHost.newTabSpec(usedTabId);
		
		if (advertsResponse != null) {
			adverts = advertsResponse.getAllAdverts();
			newAdverts = advertsResponse.getNewAdverts();
			usedAdverts = advertsResponse.getUsedAdverts();
			
			if (adverts != null) {
				Intent intentAllAdverts = new Intent(this, AdvertsListActivity.class);
				// AdvertsListActivity reads its list from the singleton in onCreate, so the list
				// must be stored there before the tab is added.
				PriceMinisterApplication.getInstance().setAdverts(adverts);
				intentAllAdverts.putExtra("type", API.BEST_PRICES_GLOBAL);			
				
				View tabview = createTabView(tabHost.getContext(), getString(R.string.all_capital), false);
				allTabSpec.setIndicator(tabview)
					.setContent(intentAllAdverts);			
				
				tabHost.addTab(allTabSpec);
				
				// Child indexes 0, 1 and 2 assume the tabs were added in that order.
				tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			
			if (newAdverts != null) {
				Intent intentNewAdverts = new Intent(this, AdvertsListActivity.class);
				PriceMinisterApplication.getInstance().setNewAdverts(newAdverts);
				intentNewAdverts.putExtra("type", API.BEST_PRICES_NEW);
				
				// A new-offers tab with no adverts is still added, but with gray text and a
				// disabled indicator.
				boolean disableClick = false;
				if (newAdverts.size() == 0)
					disableClick = true;
				
				View tabview = createTabView(tabHost.getContext(), getString(R.string.new_capital), disableClick);
				newTabSpec.setIndicator(tabview)
					.setContent(intentNewAdverts);
				
				tabHost.addTab(newTabSpec);
				
				tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				if (disableClick) {
					// Disabling the tab's child view blocks selecting it by touch; the gray text
					// comes from createTabView.
					tabHost.getTabWidget().getChildAt(1).setEnabled(false);
				}
			}
			
			if (usedAdverts != null) {
				Intent intentUsedAdverts = new Intent(this, AdvertsListActivity.class);
				PriceMinisterApplication.getInstance().setUsedAdverts(usedAdverts);
				intentUsedAdverts.putExtra("type", API.BEST_PRICES_USED);
				
				// Same handling as the new-offers tab: an empty used list gives a gray, disabled
				// third tab.
				boolean disableClick = false;
				if (usedAdverts.size() == 0)
					disableClick = true;
				
				View tabview = createTabView(tabHost.getContext(), getString(R.string.used_capital), disableClick);
				usedTabSpec.setIndicator(tabview)
					.setContent(intentUsedAdverts);			
				
				tabHost.addTab(usedTabSpec);
				
				tabHost.getTabWidget().getChildAt(2).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				if (disableClick) {
					tabHost.getTabWidget().getChildAt(2).setEnabled(false);
				}
			}
		} else {
			// finish() does not return, so the tab widget styling and button setup below still
			// run.
			finish();
		}
		
		tabHost.getTabWidget().setBackgroundColor(Color.WHITE);
		tabHost.getTabWidget().setPadding(5, 5, 5, 5);
		
		btnSellYours = (Button) findViewById(R.id.btnSellYours);
		btnSellYours.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) {
				sendClickTag("31", "Annonces::VendezLeVotre", ATParams.clicType.action);
				Intent sellYoursIntent = new Intent(BestOffersPreviewActivity.this, SellYoursActivity.class);
				// SellYoursActivity receives the new-advert mode and, as "productid", the id this screen got as "product".
				sellYoursIntent.putExtra("mode", API.ADVERT_MODE_NEW);
				sellYoursIntent.putExtra("productid", productId);
				startActivity(sellYoursIntent);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Set up again on every resume, before the page tag is sent.
		attag = ATTag.init(this, BaseActivity.SUBDOMAIN, BaseActivity.SITEID, BaseActivity.SUBSITE);
		
		sendPageTag("FicheProduit:ListeAnnonces", "31");
	}
	
	/**
	 * Builds a fresh ATParams with the page name and level2 section and sends it at once.
	 */
	protected void sendPageTag(String page, String level2) {
		ALog.i("Sending page tag (" + page + "," + level2 + ")");
		ATParams atp = new ATParams();
		atp.setPage(page);
		atp.setLevel2(level2);
		atp.xt_sendTag();
	}	
	
	/**
	 * Sends one click tag with a fresh ATParams; no state is kept between calls.
	 */
	protected void sendClickTag(String level2, String clickName, ATParams.clicType clickType) {
		ALog.i("Sending click tag (" + level2 + "," + clickName + "," + clickType + ")");
		ATParams atp = new ATParams();
		atp.xt_click(level2, clickName, clickType);
	}
	
	@Override
	protected void onDestroy() {
		// The return-to-product click tag is sent after super.onDestroy, whatever the reason the
		// activity ends, including the finish() for a missing response.
		super.onDestroy();
		sendClickTag("31", "Annonces::Retour::FicheProduit", ATParams.clicType.navigation);
		
		attag = null;
	}
	
	/**
	 * Inflates the tabs_bg layout and sets its label; disabled only grays the text, while the
	 * caller decides whether the tab can be clicked.
	 */
	private static View createTabView(final Context context, final String text, boolean disabled) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabText);
		tv.setText(text);
		if (disabled)
			tv.setTextColor(context.getResources().getColor(R.color.GRAY));
		return view;
    }
}
