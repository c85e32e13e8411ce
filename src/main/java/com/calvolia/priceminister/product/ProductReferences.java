package com.calvolia.priceminister.product;

/**
 * The barcode and ISBN of a product.
 */
public class ProductReferences {

	private String barcode;
	private String isbn;

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

}
