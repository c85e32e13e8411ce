package com.calvolia.priceminister.product;

import java.util.ArrayList;

/**
 * A search filter: its title and the values that narrow the search.
 */
public class Filter {

	private String title;
	private ArrayList<FilterCriteria> filterValues;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<FilterCriteria> getFilterValues() {
		return filterValues;
	}

	public void setFilterValues(ArrayList<FilterCriteria> filterValues) {
		this.filterValues = filterValues;
	}

}
