package com.alvolia.plugins.android_billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases that the store says the player owns, each one verified.
 */
class Inventory {
	private final List<Purchase> mPurchases = new ArrayList<Purchase>();
	
	void addPurchase(Purchase purchase) {
		this.mPurchases.add(purchase);
	}
	
	List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(this.mPurchases);
	}
}
