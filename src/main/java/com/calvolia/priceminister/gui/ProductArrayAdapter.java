/*
 * Binds Product items to product_item rows: text fields, the lowest best price, counts of new and
 * used offers, an average rating and an image. The best price is picked by parsing every entry of
 * getBestPrices and keeping the smallest one whose type is new or used; the winner's type also
 * sets the colour, pink for new and red for used. The offer counts, compared as strings with "0",
 * decide which of the used, new, dash, price and wording views are visible. Rows are recycled
 * through convertView and inflated only when none is given.
 */
package com.calvolia.priceminister.gui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.product.Price;
import com.calvolia.priceminister.product.Product;
import com.calvolia.priceminister.util.PriceMinisterApplication;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 *	Implementation of array adapter that handles displaying product information list items
 */
public class ProductArrayAdapter extends ArrayAdapter<Product> {

	/**
	 * Same list handed to the superclass; getView reads rows straight from it.
	 */
	private ArrayList<Product> items;
	private Activity context;

	public ProductArrayAdapter(Activity context, int textViewResourceId,
			ArrayList<Product> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		items = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.product_item, null);
		}
		Product product = items.get(position);
		if (product != null) {
			TextView tvHeadLine = (TextView) v.findViewById(R.id.tvHeadline);
			TextView tvCaption = (TextView) v.findViewById(R.id.tvCaption);
			TextView tvBestPrice = (TextView) v.findViewById(R.id.tvBestPrice);
			TextView tvUsed = (TextView) v.findViewById(R.id.tvUsed);
			TextView tvNew = (TextView) v.findViewById(R.id.tvNew);
			TextView tvDash = (TextView) v.findViewById(R.id.tvDash);
			TextView tvWording = (TextView) v.findViewById(R.id.tvWording);
			LinearLayout llPrice = (LinearLayout) v.findViewById(R.id.llPrice);
			LinearLayout llUsed = (LinearLayout) v.findViewById(R.id.llUsed);
			LinearLayout llNew = (LinearLayout) v.findViewById(R.id.llNew);
			TextView tvBreadCrumbsLabel = (TextView) v.findViewById(R.id.tvBreadCrumbsLbl);
			RatingBar ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
			ImageView imgProduct = (ImageView) v.findViewById(R.id.imgProduct);
			

			// Headline, caption, topic, best price and rating are guarded against a missing view,
			// but the offer-count views are used without a check, so the layout must contain
			// those.
			if (tvHeadLine != null) {
				tvHeadLine.setText(product.getHeadLine());
			}
			if (tvCaption != null) {
				tvCaption.setText(product.getCaption());

			}
			if (tvBreadCrumbsLabel != null) {
				tvBreadCrumbsLabel.setText(product.getTopic());
			}
			if (tvBestPrice != null) {
				// Example, with a point as the decimal separator: a new price "15.00" and a used
				// "9.99" give 15.0 in pink, then 9.99 in red, shown as "9.99" plus the used
				// price's currency.
				ArrayList<Price> p = product.getBestPrices();
				Iterator<Price> itp = p.iterator();
				// If no entry qualifies, amount keeps the raw amount of the last entry iterated
				// and currency stays empty.
				String amount = "";
				String currency = ""; 
				
				int color = context.getResources().getColor(R.color.PM_RED);
				// bestPrice stays null until the first entry of type new or used is parsed.
				Double num, bestPrice = null;
				NumberFormat formatter = new DecimalFormat("#0.00");
				
				while(itp.hasNext()){
					Price pr = itp.next();
					amount = pr.getAmount();
					
					try {
						// Entries with a null amount or type -1 are skipped and never count as
						// best.
						if (pr.getAmount() != null  && pr.getType() != -1) {
							num = 	formatter.parse(pr.getAmount()).doubleValue();
							amount = pr.getAmount();
							int type = pr.getType();
							// The first qualifying entry sets the best price regardless of its
							// value.
							if (bestPrice == null && (type ==API.BEST_PRICES_NEW || type ==API.BEST_PRICES_USED)){
								bestPrice = (num);
								currency = pr.getCurrency();
								if (pr.getType() ==API.BEST_PRICES_NEW)
									color = context.getResources().getColor(R.color.PM_PINK);
								else
									color = context.getResources().getColor(R.color.PM_RED);
							}else if (bestPrice  !=null && num < bestPrice && (type ==API.BEST_PRICES_NEW || type ==API.BEST_PRICES_USED) ){
								bestPrice = (num);
								currency = pr.getCurrency();
								if (pr.getType() ==API.BEST_PRICES_NEW)
									color = context.getResources().getColor(R.color.PM_PINK);
								else
									color = context.getResources().getColor(R.color.PM_RED);
							}
						}
					} catch ( ParseException ex) {
						// An unparsable amount is logged and its entry skipped; the loop carries
						// on.
						ex.printStackTrace();
					}
				}
				if (bestPrice !=null){
					// Re-formats the winner with two decimals, so "9.9" is shown as "9.90".
					amount = formatter.format(bestPrice);
				}
				tvBestPrice.setText(amount + " " +currency );
				tvBestPrice.setTextColor(color);
			}
			//handle new/used/none
			
			String used = product.getOfferCount().getUsed();
			String newP = product.getOfferCount().getNewOffers();
			// Counts are strings; only the exact text "0" hides a section. E.g. used "3" and new
			// "0" show llUsed, hide llNew and the dash, and keep llPrice visible.
			tvUsed.setText(used);
			tvNew.setText(newP);
			
			if (used.equals("0")){
				llUsed.setVisibility(LinearLayout.GONE);
			}else{
				llUsed.setVisibility(LinearLayout.VISIBLE);
			}
			
			if (newP.equals("0")){
				llNew.setVisibility(LinearLayout.GONE);
			}else{
				llNew.setVisibility(LinearLayout.VISIBLE);
			}
			
			// With no offers of either kind, the price block is replaced by tvWording.
			if(llUsed.getVisibility() == LinearLayout.GONE && llNew.getVisibility() == LinearLayout.GONE){
				llPrice.setVisibility(LinearLayout.GONE);
				tvWording.setVisibility(TextView.VISIBLE);
			}else{
				llPrice.setVisibility(LinearLayout.VISIBLE);
				tvWording.setVisibility(TextView.GONE);
			}
			
			//manage tvdash
			if (newP.equals("0") || used.equals("0")){
				tvDash.setVisibility(TextView.GONE);
			}else{
				tvDash.setVisibility(TextView.VISIBLE);
			}
			
			if (ratingBar != null) {
						
				if (product.getAverageNote() != null) {
					// The average note is a string turned into a Float; a null note shows zero
					// stars.
					ratingBar.setRating(new Float(product.getAverageNote()));
				} else {
					ratingBar.setRating(new Float(0));
				}

			}
			
					
			// With a URL the image goes through the shared image loader, with the URL kept as the
			// view's tag; without one the tag is cleared and the no_photo placeholder is shown.
			String imageUrl = product.getImageUrl();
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
