/*
 * Binds the Play Store's billing service and then buys, lists, consumes and describes in-app
 * products through it, verifying each store-signed purchase before passing it on. startSetup must
 * connect mService before the buy, inventory and consume calls, which use it directly. dispose
 * unbinds the service and clears it. A purchase takes two steps: launchPurchaseFlow records the
 * request code and listener, and handleActivityResult answers that listener once and then clears
 * it. getSkuDetails runs its remote call on the caller's thread.
 */
package com.alvolia.plugins.android_billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client of Google Play's in-app billing service, version 3, for in-app products. A purchase
 * that the store reports is trusted only when its signature verifies against the app's public
 * key (SHA1withRSA). Purchase results come through handleActivityResult; inventory and consume
 * answers are worked out on a worker thread and given on the main thread.
 */
class IabHelper {
	private static final String TAG = "IabHelper";
	
	/**
	 * Codes 0 and up come from the billing service; the negative IABHELPER codes are produced only
	 * here, for failures on this side of the call.
	 */
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	static final int IABHELPER_BAD_RESPONSE = -1002;
	static final int IABHELPER_VERIFICATION_FAILED = -1003;
	static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	static final int IABHELPER_USER_CANCELLED = -1005;
	
	/**
	 * Every service call passes version 3 with the inapp type, so only in-app products are ever
	 * asked about.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Bundle and Intent extra keys as the billing service names them.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	
	interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	
	interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}
	
	interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}
	
	interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
	
	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper whatever thread builds the helper, so worker-thread answers always
	 * reach listeners on the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set when the service connects and cleared on disconnect or dispose; launchPurchaseFlow,
	 * queryPurchases and consumeAsync call it directly, so setup must have connected first.
	 */
	private IInAppBillingService mService;
	/**
	 * Kept only when bindService succeeded, so dispose unbinds only a binding that exists.
	 */
	private ServiceConnection mServiceConnection;
	/**
	 * The pending purchase: handleActivityResult answers mPurchaseListener only for a result
	 * carrying this code.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;
	
	IabHelper(Context context, String base64PublicKey) {
		this.mContext = context;
		this.mSignatureBase64 = base64PublicKey;
	}
	
	/**
	 * Setup ends in one of three ways: bind refused gives code 3 at once on the caller's thread, a
	 * connection gives the service's isBillingSupported answer, and a remote exception gives
	 * -1001. On a connection the listener is called later from onServiceConnected, on the main
	 * thread, and again if the service reconnects.
	 */
	void startSetup(final OnIabSetupFinishedListener listener) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				IabHelper.this.mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// The service's answer becomes the result code unchanged, so any non-zero code
					// reaches the listener as a failure with the not-supported message.
					int response = IabHelper.this.mService.isBillingSupported(API_VERSION, IabHelper.this.mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "In-app billing v3 is not supported."));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while setting up in-app billing."));
				}
			}
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the handle is dropped; mServiceConnection stays so dispose can still
				// unbind.
				IabHelper.this.mService = null;
			}
		};
		// An explicit package, so only the Play Store's service can answer this bind.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		if (this.mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			this.mServiceConnection = connection;
		} else {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}
	
	/**
	 * Asks the service for a buy intent and starts its screen for a result, which comes back
	 * through handleActivityResult under the same requestCode. A non-zero response or a remote
	 * exception answers the listener at once with no purchase and leaves the earlier pending state
	 * untouched.
	 */
	void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = this.mService.getBuyIntent(API_VERSION, this.mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Recorded before the screen starts, since its result must find them in place.
			this.mRequestCode = requestCode;
			this.mPurchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// The screen never started, so no result will come; clearing the listener makes a
			// later result with this code return false instead of answering it.
			this.mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the purchase intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase."), null);
		}
	}
	
	/**
	 * Answers the purchase listener with the store screen's result. False when the result is not
	 * for the purchase that is going on.
	 */
	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = this.mPurchaseListener;
		if (requestCode != this.mRequestCode || listener == null) {
			return false;
		}
		// Cleared before answering, so each purchase is answered once, and a listener that starts
		// a new purchase from its callback keeps the new listener.
		this.mPurchaseListener = null;
		// A cancelled screen gives -1005 whatever data holds.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
			return true;
		}
		// A missing RESPONSE_CODE extra counts as 0 and a null data as -1002. For example,
		// RESULT_OK with purchase data but no signature reaches the next check with response 0 and
		// fails there.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra(INAPP_PURCHASE_DATA);
		String signature = data == null ? null : data.getStringExtra(INAPP_DATA_SIGNATURE);
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null || signature == null) {
			// The service's own code is passed on when it is non-zero, otherwise -1002. For
			// example, RESULT_OK with response 7 gives 7, and another resultCode with response 0
			// gives -1002.
			listener.onIabPurchaseFinished(new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Purchase failed."), null);
			return true;
		}
		try {
			// Parsed before verifying so a failed verification still hands over the purchase and
			// its sku; listeners must go by the result code, not by purchase being null.
			Purchase purchase = new Purchase(purchaseData);
			if (verify(purchaseData, signature)) {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			} else {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for " + purchase.getSku()), purchase);
			}
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}
	
	/**
	 * The inventory is filled on the worker thread and handed over only after queryPurchases
	 * returns, so the listener sees it finished. On an error it still holds what earlier pages
	 * added.
	 */
	void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				final IabResult result = queryPurchases(inventory);
				IabHelper.this.mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}
	
	/** Adds each owned purchase whose signature verifies; the others are left out. */
	private IabResult queryPurchases(Inventory inventory) {
		// Pages through owned purchases: each bundle may carry INAPP_CONTINUATION_TOKEN, which is
		// passed back to get the next page, and a null token ends the loop. For example, a first
		// call with null returns token t, a second with t returns none, and verified purchases
		// from both pages end up in inventory.
		try {
			String continuationToken = null;
			do {
				Bundle owned = this.mService.getPurchases(API_VERSION, this.mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
				int response = owned.getInt(RESPONSE_CODE);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					return new IabResult(response, "Error refreshing inventory.");
				}
				List<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists are read in step: signature i signs purchase i.
				for (int i = 0; i < purchases.size(); i++) {
					if (verify(purchases.get(i), signatures.get(i))) {
						// A verified purchase whose JSON fails to parse stops the whole refresh
						// with -1002.
						inventory.addPurchase(new Purchase(purchases.get(i)));
					} else {
						Log.w(TAG, "Signature verification failed, purchase left out: " + purchases.get(i));
					}
				}
				continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continuationToken != null);
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
		}
	}
	
	/**
	 * Consumes by the purchase's token on a worker thread. The service's code, success or not,
	 * goes to the listener on the main thread together with the same purchase.
	 */
	void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					int response = IabHelper.this.mService.consumePurchase(API_VERSION, IabHelper.this.mContext.getPackageName(), purchase.mToken);
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
				}
				// The posted Runnable can capture only effectively final locals, and result is
				// assigned in two branches.
				final IabResult answer = result;
				IabHelper.this.mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, answer);
					}
				});
			}
		}).start();
	}
	
	/** The store's details of one product, as the JSON that it gives, or "" when it has none. */
	String getSkuDetails(String sku) {
		// With no connected service the answer is the same "" as for an unknown sku, so callers
		// can't tell the two apart.
		if (this.mService == null) {
			return "";
		}
		Bundle query = new Bundle();
		// The service takes a list of ids, so the one sku goes in a list of one and only the first
		// details entry is returned.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(Collections.singletonList(sku)));
		try {
			List<String> details = this.mService.getSkuDetails(API_VERSION, this.mContext.getPackageName(), ITEM_TYPE_INAPP, query).getStringArrayList("DETAILS_LIST");
			return details == null || details.isEmpty() ? "" : details.get(0);
		} catch (RemoteException e) {
			return "";
		}
	}
	
	/**
	 * A second call finds no connection and only clears fields. Clearing mPurchaseListener makes
	 * any later store result return false from handleActivityResult.
	 */
	void dispose() {
		if (this.mServiceConnection != null) {
			this.mContext.unbindService(this.mServiceConnection);
		}
		this.mServiceConnection = null;
		this.mService = null;
		this.mPurchaseListener = null;
	}
	
	/**
	 * Rebuilds the public key from mSignatureBase64 on each call and checks the SHA1withRSA
	 * signature over the UTF-8 bytes of signedData. Undecodable base64 (IllegalArgumentException)
	 * or a bad key is logged and counted as unverified, so every failure comes back false instead
	 * of throwing.
	 */
	private boolean verify(String signedData, String signature) {
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(this.mSignatureBase64, Base64.DEFAULT))));
			verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.w(TAG, "Signature could not be verified: " + e);
			return false;
		}
	}
}
