/*
 * Bundles a search's category list, its filter list and the selected category. Both lists are null
 * until set. selectedCategory is a plain String, not a FilterCriteria, and has only a setter.
 */
package com.calvolia.priceminister.product;

import java.util.ArrayList;

/**
 * The categories and filters of a search.
 */
public class Navigation {

	private ArrayList<FilterCriteria> categories;
	private ArrayList<Filter> filters;
	private String selectedCategory;

	public ArrayList<FilterCriteria> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<FilterCriteria> categories) {
		this.categories = categories;
	}

	public ArrayList<Filter> getFilters() {
		return filters;
	}

	public void setFilters(ArrayList<Filter> filters) {
		this.filters = filters;
	}

	public void setSelectedCategory(String selectedCategory) {
		this.selectedCategory = selectedCategory;
	}

}
