/*
 * Lists adverts in a tab set up by BestOffersPreviewActivity. The "type" extra picks which of
 * three lists to read from the PriceMinisterApplication singleton: all, new or used.
 * EfficientAdapter binds each Advert to a best_offers_item row, reusing row views through a
 * ViewHolder stored as the view's tag. The row shows price, quality (colored by its position in
 * the state_values array), seller login, rating and sales count, a pro badge, and shipping types.
 * The private round helper formats the seller rating.
 */
package com.calvolia.priceminister.gui;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.priceminister.API;
import com.calvolia.priceminister.R;
import com.calvolia.priceminister.product.Advert;
import com.calvolia.priceminister.util.PriceMinisterApplication;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

// Used by BestOffersPreviewActivity as the content of a ListView inside a Tab
public class AdvertsListActivity extends ListActivity {
	
    private ArrayList<Advert> adverts;
	
    /**
     * Rounds to the given number of decimals and formats with pattern "#.#", which prints at most
     * one decimal and drops a trailing ".0". A comma decimal separator is turned into a dot.
     * Example with 1 decimal: 3.74 → 37.4 → 37 → 3.7 → "3.7"; 4.0 → "4".
     */
    private static String round(double valueToRound, int numberOfDecimalPlaces)
    {
        double multipicationFactor = Math.pow(10, numberOfDecimalPlaces);
        double interestedInZeroDPs = valueToRound * multipicationFactor;
        double result = Math.round(interestedInZeroDPs) / multipicationFactor;
        NumberFormat formatter = new DecimalFormat("#.#");
        return formatter.format(result).replace(",", ".");
    }	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Picks which list from the application singleton to show: all, new or used.
		// BestOffersPreviewActivity stores each list before adding its tab.
		int type = getIntent().getIntExtra("type", API.BEST_PRICES_GLOBAL);
		
		// Any other type value matches no case and leaves adverts unset.
		switch (type) {
		case API.BEST_PRICES_GLOBAL: // All
			adverts = PriceMinisterApplication.getInstance().getAdverts();
			break;
		case API.BEST_PRICES_NEW: // New
			adverts = PriceMinisterApplication.getInstance().getNewAdverts();
			break;
		case API.BEST_PRICES_USED: // Used
			adverts = PriceMinisterApplication.getInstance().getUsedAdverts();
			break;
		}
		
		setListAdapter(new EfficientAdapter(this, adverts));
	}	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Adapter over the list it is given; it does not copy the list, and item ids are simply the
	 * row positions.
	 */
	private static class EfficientAdapter extends BaseAdapter {		
        private LayoutInflater mInflater;
        private Context context;
        private ArrayList<Advert> prix;        
        
        public EfficientAdapter(Context context, ArrayList<Advert> prix) {            
            this.prix = prix;
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }
 
        public int getCount() {
            return prix.size();
        }
 
        public Object getItem(int position) {
            return prix.get(position);
        }
        
        public long getItemId(int position) {
            return position;
        }
        
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.best_offers_item, null);

				// Creates a ViewHolder and store references to the children views
				// We want to bind data to
				holder = new ViewHolder();
				holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
				holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
				holder.tvSoldBy = (TextView) convertView.findViewById(R.id.tvSoldBy);
				holder.tvReviews = (TextView) convertView.findViewById(R.id.tvReviews);
				holder.tvShipping = (TextView) convertView.findViewById(R.id.tvShipping);
				holder.imgPro = (ImageView) convertView.findViewById(R.id.imgPro);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			Advert ad = prix.get(position);

			holder.tvPrice.setText(ad.getPrice().getAmount() + " " + ad.getPrice().getCurrency());

			// Is it new?
			int tmpJ = 0;
			// Finds the index of the advert's quality in the state_values array, re-reading the
			// array on each pass. tmpJ stays 0 both when entry 0 matches and when nothing matches.
			for (int j = 0; j < context.getResources().getStringArray(R.array.state_values).length; j++)
				if (context.getResources().getStringArray(R.array.state_values)[j].equals(ad.getQuality())) {
					tmpJ = j;
					break;
				}
			
			// Index 0 or no match colors type and price PM_PINK; any later index colors them
			// PM_RED.
			if (tmpJ != 0) {
				holder.tvType.setTextColor(context.getResources().getColor(R.color.PM_RED));
				holder.tvPrice.setTextColor(context.getResources().getColor(R.color.PM_RED));
			} else {
				holder.tvType.setTextColor(context.getResources().getColor(R.color.PM_PINK));
				holder.tvPrice.setTextColor(context.getResources().getColor(R.color.PM_PINK));
			}

			holder.tvType.setText(ad.getQuality() + "");
			holder.tvSoldBy.setText(ad.getSeller().getLogin());
			// The review line is shown only when both rating and sales count are non-empty. The
			// rating must then parse as a double. Example: "3.74" rounds to "3.7", becomes "3,7"
			// and then "3,7/5", followed by the sales count in parentheses.
			if (ad.getSeller().getRating().length() > 0 && ad.getSeller().getSalesCount().length() > 0) {
				holder.tvReviews.setVisibility(View.VISIBLE);
				// 3,7/5 (129 ventes)
				String tmpRnd = round(Double.parseDouble(ad.getSeller().getRating()), 1).replace(".", ",");
				tmpRnd += "/5";
				holder.tvReviews.setText(tmpRnd + " (" + ad.getSeller().getSalesCount() + " " + convertView.getResources().getString(R.string.sales) + ")");
			} else {
				holder.tvReviews.setVisibility(View.GONE);
			}

			// The pro badge appears only for the exact type string "PRO"; the visibility is always
			// set because recycled rows keep their old state.
			if (ad.getSeller().getType().equals("PRO")) {
				holder.imgPro.setVisibility(View.VISIBLE);
			} else {
				holder.imgPro.setVisibility(View.GONE);
			}

			// Shipping types
			ArrayList<String> shippingTypes = ad.getSeller().getShippingTypes();

			// Joins shipping types with ", ", e.g. [A, B, C] gives "A, B, C"; an empty list gives
			// "".
			Iterator<String> its = shippingTypes.iterator();
			String txt = "";
			int i = 0;
			while (its.hasNext()) {
				if (i==0)
					txt = its.next();
				else
					txt = txt + ", " + its.next();
				i++;
			}
			
			holder.tvShipping.setText(txt);

			return convertView;
		}
		
	    /**
	     * Cached child views of one row, created once per inflated row and read back from the view
	     * tag.
	     */
	    static class ViewHolder {
	        TextView tvPrice;
	        TextView tvType;
	        TextView tvSoldBy;
	        TextView tvReviews;
	        TextView tvShipping;
	        ImageView imgPro;
	    }
	}
}
