package com.calvolia.priceminister.product;

/**
 * A category or a filter value: its label, its result count and the URL of the narrowed search.
 */
public class FilterCriteria {

	private String label;
	private String resultCount;
	private String url;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getResultCount() {
		return resultCount;
	}

	public void setResultCount(String resultCount) {
		this.resultCount = resultCount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
