/*
 * Stand-in for an in-app billing purchase (billing is not rebuilt here): only the SKU bought.
 */
package com.selnelia.quiz.en.util;

public class Purchase {
	private String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
