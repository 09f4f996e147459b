/*
 * Static entry points called from Unity drive a lazily created singleton that owns one
 * BillingManager and the list of non-consumable SKUs. Results go back with UnitySendMessage to the
 * object named in the latest Request. Init must run before Request, StopBillingService,
 * DispatchActivityResult or GetProductData, since they use the billing manager without a null
 * check. A second Init keeps the first manager.
 */
package com.alvolia.plugins.android_billing;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Vector;

public class StoreManager {
	
	private static StoreManager _instance = null;
	private BillingManager m_billingManager;
	private Vector<String> m_nonConsumableObjects;
	/**
	 * Replaced on every Request call, so replies, including late asynchronous ones, go to
	 * whichever listener asked last.
	 */
	private String m_responseListener;
	
	private StoreManager() {
		this.m_responseListener = null;
		this.m_nonConsumableObjects = new Vector<String>();
		this.m_billingManager = null;
	}
	
	static synchronized StoreManager GetInstance() {
		if (_instance == null) {
			_instance = new StoreManager();
		}
		return _instance;
	}
		
	void setResponseListener(String listener) {
		this.m_responseListener = listener;
	}
	
	String getResponseListener() {
		return this.m_responseListener;
	}
	
	void requestPurchase(String requestSku) {
		if (this.m_billingManager.isBillingSupported()) {
			this.m_billingManager.requestPurchase(requestSku);
		} else {
			UnityPlayer.UnitySendMessage(getResponseListener(), "OnPurchasesDisabled", "");
		}
	}
	
	void requestRestorePurchases() {
		if (this.m_billingManager.isBillingSupported()) {
			this.m_billingManager.requestRestorePurchases();
		} else {
			UnityPlayer.UnitySendMessage(getResponseListener(), "OnPurchasesDisabled", "");
		}
	}
	
	/**
	 * Linear scan of the registered list; any SKU not registered, including an empty one, counts
	 * as consumable.
	 */
	boolean shouldConsume(String sku) {
		for (int i = 0; i < this.m_nonConsumableObjects.size(); i++) {
			if (this.m_nonConsumableObjects.get(i).equals(sku)) {
				return false;
			}
		}
		return true;
	}
	
	void provideContent(String sku) {
		UnityPlayer.UnitySendMessage(getResponseListener(), "OnPurchaseSuccess", sku);
	}
	
	void refundContent(String sku) {
		UnityPlayer.UnitySendMessage(getResponseListener(), "OnRefund", sku);
	}
	
	void failedTransaction(String sku, IabResult result) {
		Log.d("StoreManager", "response code: "+result.getResponse());
		// Only a user cancel is reported as cancelled; every other failure, including a payload
		// mismatch, becomes OnPurchaseFailed.
		if (result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
			UnityPlayer.UnitySendMessage(getResponseListener(), "OnPurchaseFailed", sku);
		} else {
			UnityPlayer.UnitySendMessage(getResponseListener(), "OnPurchaseCancelled", sku);
		}
	}
	
	void failedRestorePurchases(IabResult result) {
		UnityPlayer.UnitySendMessage(getResponseListener(), "OnRestorePurchasesFailed", result.getMessage());
	}
	
	void restorePurchasesFinished() {
		UnityPlayer.UnitySendMessage(getResponseListener(), "OnRestorePurchasesSuccess", "");
	}
	
	public static void Init(String base64EncodedPublicKey) {
		if (GetInstance().m_billingManager == null) {
			GetInstance().m_billingManager = new BillingManager(base64EncodedPublicKey, UnityPlayer.currentActivity);
		}
	}
	
	/**
	 * Returns 0 for each handled type even when billing is unsupported, because that case is
	 * reported to the listener instead. Unknown types return -1 after only the listener name has
	 * changed.
	 */
	public static int Request(int requestType, String requestPayload, String listenerName) {
		GetInstance().setResponseListener(listenerName);
		switch (requestType) {
			case 1: {
				GetInstance().requestPurchase(requestPayload);
				break;
			}
			case 2: {
				GetInstance().requestRestorePurchases();
				break;
			}
			case 4: {
				// Payload is a '|'-separated list of non-consumable SKUs
				String [] skus = requestPayload.split("\\|");
				for (int i = 0; i < skus.length; i++) {
					GetInstance().m_nonConsumableObjects.add(skus[i]);
				}
				break;
			}
			default: {
				Log.w("StoreManager", "invalid request type "+requestType);
				return -1;
			}
		}
		return 0;
	}
	
	public static void StopBillingService() {
		GetInstance().m_billingManager.stopService();
	}
	
	public static boolean DispatchActivityResult(int requestCode, int resultCode, Intent data) {
		return GetInstance().m_billingManager.dispatchActivityResult(requestCode, resultCode, data);
	}
	
	public static String GetProductData(String productId) {
		return GetInstance().m_billingManager.getProductData(productId);
	}
	
	public static void ReviewApp(String playServicesId) {
		// Opens the store page for the given package id through a view intent on the current Unity
		// activity.
		UnityPlayer.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + playServicesId)));
	}
}
