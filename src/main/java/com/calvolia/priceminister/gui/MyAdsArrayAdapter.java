/*
 * Binds Advert items to my_ads_list_item rows, showing headline, caption, topic, quality, price
 * with a currency mark and a product image. Rows are recycled through convertView and inflated
 * only when none is given. The quality string is looked up in the state_values array resource to
 * choose a colour: the first entry, or no match, gives pink and any other entry gives red.
 */
package com.calvolia.priceminister.gui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvolia.priceminister.R;
import com.calvolia.priceminister.myads.Advert;
import com.calvolia.priceminister.util.PriceMinisterApplication;

import java.util.ArrayList;

public class MyAdsArrayAdapter extends ArrayAdapter<Advert> {
	/**
	 * Same list handed to the superclass; getView reads rows straight from it.
	 */
	private ArrayList<Advert> items;
	private Activity context;


	public MyAdsArrayAdapter(Activity context, int textViewResourceId,
			ArrayList<Advert> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		items = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates only when there is no recycled row to reuse.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.my_ads_list_item, null);
		}
		Advert advert = items.get(position);
		// For a null advert the view is returned unchanged, so a recycled row keeps its earlier
		// content.
		if (advert != null) {
			TextView tvHeadLine = (TextView) v.findViewById(R.id.tvHeadline);
			TextView tvCaption = (TextView) v.findViewById(R.id.tvCaption);
			TextView tvBreadCrumbsLabel = (TextView) v.findViewById(R.id.tvBreadCrumbsLbl);
			TextView tvQuality = (TextView) v.findViewById(R.id.tvQuality);
			TextView tvPrice = (TextView) v.findViewById(R.id.tvPrice);
			ImageView imgProduct = (ImageView) v.findViewById(R.id.imgProduct);

			tvHeadLine.setText(advert.getProductsummary().getHeadline());
			tvCaption.setText(advert.getProductsummary().getCaption());
			tvBreadCrumbsLabel.setText(advert.getProductsummary().getTopic());

			String tmpc = null;
			String quality = advert.getQuality();
			tvQuality.setText(advert.getQuality());
			
			
			// "EUR" is shown as the euro sign; any other code is printed as given, e.g. amount
			// "12.50" with "USD" gives "12.50 USD".
			if (advert.getPrice().getCurrency().equals("EUR")) {
				tmpc = "€";
			}else{
				tmpc = advert.getPrice().getCurrency();
			}
			tvPrice.setText(advert.getPrice().getAmount() + " " + tmpc);
			// Stays 0 when quality matches no entry, so an unknown quality is coloured like the
			// first entry.
			int state =0;

			// Linear search that stops at the first match; the resource array is fetched again for
			// each step.
			for(int j=0;j<v.getResources().getStringArray(R.array.state_values).length;j++){					
				if (v.getResources().getStringArray(R.array.state_values)[j].equals(quality)){
					state = j;
					break;
				}
			}
			//set text color
			if (state == 0){
				// Quality and price share the colour chosen from the state index.
				tvQuality.setTextColor(context.getResources().getColor(R.color.PM_PINK));
				tvPrice.setTextColor(context.getResources().getColor(R.color.PM_PINK));
			}else{
				tvQuality.setTextColor(context.getResources().getColor(R.color.PM_RED));
				tvPrice.setTextColor(context.getResources().getColor(R.color.PM_RED));
			}

			// With a URL the image goes through the shared image loader, with the URL kept as the
			// view's tag; without one the tag is cleared and the no_photo placeholder is shown.
			String imageUrl = advert.getProductsummary().getImage().getUrl();
			if (imageUrl != null) {
				imgProduct.setTag(imageUrl);
				PriceMinisterApplication.getInstance().getImageLoader().DisplayImage(imageUrl, context, imgProduct);
			} else {
				imgProduct.setTag(null);
				imgProduct.setImageResource(R.drawable.no_photo);
			}			
		}

		return v;
	}

}
