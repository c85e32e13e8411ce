/*
 * Fills a list from the application's available categories and shows each row as the label with
 * the count in parentheses, such as "Books (12)". A tap stores that entry in the application and
 * ends the activity. The caller therefore reads the choice from the application, not from a result
 * intent.
 */
package com.calvolia.priceminister.gui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvolia.priceminister.R;
import com.calvolia.priceminister.product.FilterCriteria;
import com.calvolia.priceminister.util.PriceMinisterApplication;

import java.util.ArrayList;

/**
 * Lists the categories or filter values held by the application, each with its result count.
 * The one picked becomes the selected category and the activity ends with RESULT_OK.
 */
public class CategoryDialogListActivity extends ListActivity {

	/**
	 * The same list the adapter shows, so a click position indexes it directly.
	 */
	private ArrayList<FilterCriteria> categories;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_dialog);

		categories = PriceMinisterApplication.getInstance().getAvailableCategories();
		setListAdapter(new ArrayAdapter<FilterCriteria>(this, R.layout.category_dialog_item, categories) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Inflates only when the list passes no recycled row; passing false lets the list
				// attach the new row itself.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.category_dialog_item, parent, false);
				}
				FilterCriteria category = getItem(position);
				((TextView) convertView.findViewById(R.id.tvName)).setText(category.getLabel());
				((TextView) convertView.findViewById(R.id.tvCount)).setText("(" + category.getResultCount() + ")");
				return convertView;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// No header views are added here, so position matches the index in categories.
		PriceMinisterApplication.getInstance().setSelectedCategory(categories.get(position));
		setResult(RESULT_OK);
		finish();
	}
}
