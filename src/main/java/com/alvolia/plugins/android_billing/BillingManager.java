/*
 * Wraps an IabHelper for one activity and turns its asynchronous billing callbacks into calls on
 * the StoreManager singleton, which reports to Unity. The constructor builds three listeners and
 * starts setup, and a successful setup sets the flag that requestPurchase checks. Purchases and
 * restores follow one rule: a purchase whose developer payload matches the stored verifier is
 * either consumed first, with content given in the consume callback, or given at once if its SKU
 * is registered as non-consumable. After stopService nulls the helper, callbacks and requests that
 * check it return without acting.
 */
package com.alvolia.plugins.android_billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import java.util.List;

class BillingManager {
	private static final String TAG = "BillingManager";
	
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	
	private Activity mActivity;
	private Handler mHandler;
	private IabHelper mHelper;
	private boolean mIsBillingSupported;
	private Inventory mProductsList;
	private String mVerifier;
			
	BillingManager(String verifier, Activity parentActivity) {
		this.mIsBillingSupported = false;
		this.mVerifier = "";
		this.mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase purchase, IabResult result) {
				Log.d(BillingManager.TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
				if (BillingManager.this.mHelper == null) {
					return;
				} else if (result.isSuccess()) {
					Log.d(BillingManager.TAG, "PURCHASED");
					// Content is delivered only after consumption succeeds, so a failed consume is
					// reported only in the log.
					StoreManager.GetInstance().provideContent(purchase.getSku());
				} else {
					Log.d(BillingManager.TAG, "Error while consuming: " + result);
				}
			}
		};
		
		this.mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				Log.d(BillingManager.TAG, "Query inventory finished.");
				if (BillingManager.this.mHelper == null) {
					return;
				} else if (result.isFailure()) {
					Log.d(BillingManager.TAG, "Query inventory failed.");
					StoreManager.GetInstance().failedRestorePurchases(result);
				} else {
					Log.d(BillingManager.TAG, "Query inventory was successful.");
					BillingManager.this.mProductsList = inventory;
					List<Purchase> restorePurchases = BillingManager.this.mProductsList.getAllPurchases();
					if (restorePurchases != null) {
						for (int i = 0; i < restorePurchases.size(); i++) {
							Purchase x = restorePurchases.get(i);
							// Purchases whose payload does not match are skipped and nothing is
							// sent to Unity for them.
							if (BillingManager.this.verifyDeveloperPayload(x)) {
								if (StoreManager.GetInstance().shouldConsume(x.mSku)) {
									BillingManager.this.mHelper.consumeAsync(x, BillingManager.this.mConsumeFinishedListener);
								} else {
									StoreManager.GetInstance().provideContent(x.mSku);
								}
							}
						}
					}
					// Sent right after the consume calls are started, so Unity can receive the
					// restore success before the OnPurchaseSuccess messages from those consumes.
					StoreManager.GetInstance().restorePurchasesFinished();
				}
			}
		};
		
		this.mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Log.d(BillingManager.TAG, "Purchase finished: " + result + ", purchase: " + purchase);
				if (BillingManager.this.mHelper == null) {
					return;
				}
				// Stays empty when the helper passes no purchase, so failure messages then carry
				// an empty SKU.
				String sku = "";
				if (purchase != null) {
					sku = purchase.mSku;
				}
				if (result.isFailure()) {
					Log.i(BillingManager.TAG, "purchase failed");
					StoreManager.GetInstance().failedTransaction(sku, result);
				} else if (BillingManager.this.verifyDeveloperPayload(purchase)) {
					Log.d(BillingManager.TAG, "Purchase successful.");
					if (StoreManager.GetInstance().shouldConsume(sku)) {
						BillingManager.this.mHelper.consumeAsync(purchase, BillingManager.this.mConsumeFinishedListener);
					} else {
						StoreManager.GetInstance().provideContent(sku);
					}
				} else {
					Log.i(BillingManager.TAG, "verifier failed");
					StoreManager.GetInstance().failedTransaction(sku, result);
				}
			}
		};
		
		this.mActivity = parentActivity;
		this.mHandler = new Handler(this.mActivity.getMainLooper());
		// The same key string goes to the helper and, sliced below, becomes the payload, so a key
		// shorter than 17 characters makes that slice throw.
		this.mHelper = new IabHelper(this.mActivity, verifier);
		
		// A fixed slice of the key serves as the developer payload of every purchase
		this.mVerifier = verifier.substring(11, 17);
		// Setup finishes asynchronously, so until this callback reports success,
		// isBillingSupported stays false and purchase requests are refused.
		this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					BillingManager.this.mIsBillingSupported = true;
					if (BillingManager.this.mHelper == null) {
						return;
					} else {
						Log.d(BillingManager.TAG, "Setup successful");
					}
				} else {
					Log.d(BillingManager.TAG, "Problem setting up In-app Billing: " + result);
					BillingManager.this.mIsBillingSupported = false;
				}
			}
		});
	}
	
	boolean isBillingSupported() {
		return this.mIsBillingSupported;
	}
	
	/**
	 * Returning true only means the flow was launched; the outcome arrives later through
	 * mPurchaseFinishedListener once the activity result is forwarded via dispatchActivityResult.
	 */
	boolean requestPurchase(String sku) {
		if (!this.mIsBillingSupported) {
			return false;
		}
		String developerPayload = this.mVerifier;
		this.mHelper.launchPurchaseFlow(this.mActivity, sku, 233, this.mPurchaseFinishedListener, developerPayload);
		return true;
	}
	
	void requestRestorePurchases() {
		// Posted to the activity's main looper so the query runs on the main thread; the null
		// check runs at that later time in case stopService came first.
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (BillingManager.this.mHelper == null) {
					return;
				}
				Log.d(BillingManager.TAG, "Requesting restore purchases");
				BillingManager.this.mHelper.queryInventoryAsync(BillingManager.this.mGotInventoryListener);
			}
		});
	}
	
	boolean verifyDeveloperPayload(Purchase p) {
		if (this.mVerifier.equals(p.mDeveloperPayload)) {
			return true;
		}
		return false;
	}
	
	String getProductData(String sku) {
		if (this.mHelper == null) {
			return "";
		}
		return this.mHelper.getSkuDetails(sku);
	}
	
	/**
	 * Nulling the helper after dispose turns later callbacks, restore requests and activity-result
	 * dispatches into no-ops.
	 */
	void stopService() {
		if (this.mHelper != null) {
			this.mHelper.dispose();
		}
		this.mHelper = null;
		Log.d(TAG, "stopping service");
	}

	/**
	 * Returns true only when the helper recognises the result as its own.
	 */
	boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		if (this.mHelper == null) {
			return false;
		}
		if (this.mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
			return true;
		}
		return false;
	}
}
