/*
 * Exposes in-app billing to Unity through static calls backed by one shared instance. Init builds
 * that instance, which binds a billing service to the invoking activity, passes the public key to
 * Security, registers a purchase observer with ResponseHandler and records whether billing is
 * supported. The observer relays purchase outcomes to the Unity object BillingFacadeObject. When
 * billing is reported supported, it also restores managed items unless a stored preference flag
 * says a restore already succeeded. stopService unregisters the observer, unbinds and stops the
 * service and drops the instance, so Init must run again before further calls.
 */
package com.alvolia.plugin.android_billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.alvolia.plugins.Invoker;
import com.unity3d.player.UnityPlayer;

public class BillingManager {
    private PurchaseObserverEX mPurchaseObserver;
    private BillingService mBillingService;
    private Activity mActivity;
    /**
     * Null until Init and again after stopService; the static calls other than Init and
     * stopService dereference it without a null check, so Init must come first.
     */
    private static BillingManager _instance = null;
    private boolean mIsBillingSupported = false;
    private Handler mHandler;

    private static final String TAG = "BillingManager";

    /**
     * Repeated calls keep the first instance, so a different public key is ignored until
     * stopService clears it.
     */
    public static void Init(String publicKey) {
        if (_instance == null) {
            _instance = new BillingManager(publicKey);
        }
    }
    public BillingManager(String publicKey) {
        mActivity = Invoker.getInvoker();
        mHandler = Invoker.getInvoker().getHandler();
        mPurchaseObserver = new PurchaseObserverEX(mHandler);
        mBillingService = new BillingService();

        mBillingService.setContext(mActivity);
        Security.setLVL(publicKey);
        ResponseHandler.register(mPurchaseObserver);

        mIsBillingSupported = mBillingService.checkBillingSupported();
    }


    /**
     * Check if In-App Billing available.
     * @return true if billing is supported.
     */
    public static boolean isBillingSupported() {
        // Returns the value captured once in the constructor; later onBillingSupported callbacks
        // do not update it.
        return _instance.mIsBillingSupported;
    }

    public static boolean requestPurchase(String itemID) {
        // Returns false without contacting the service when the constructor's support check
        // failed; otherwise it returns the service's own result, with no developer payload.
        if (!_instance.mIsBillingSupported) {
            return false;
        }

        return _instance.mBillingService.requestPurchase(itemID, null);
    }

    public static void stopService() {
        if (_instance != null) {
            ResponseHandler.unregister(_instance.mPurchaseObserver);
            _instance.mBillingService.unbind();

            Invoker.getInvoker().stopService(
                    new Intent(Invoker.getInvoker(), BillingService.class));
        }
        // Cleared even when already null, so a second call only logs.
        _instance = null;
        Log.d(TAG, "stopping service");
    }

    private void restoreManagedItems() {
        boolean managedItemsRestoreDone;
        // Both this read and the write in onRestoreTransactionsResponse use the activity's private
        // preferences, so they share the same flag.
        SharedPreferences p = mActivity.getPreferences(Context.MODE_PRIVATE);
        managedItemsRestoreDone = p.getBoolean("In-App Managed Done", false);
        // The flag becomes true only after a RESULT_OK restore, so a failed restore is attempted
        // again the next time billing is reported supported.
        if (managedItemsRestoreDone == false) {
            mBillingService.restoreTransactions();
        }
    }

    private class PurchaseObserverEX extends PurchaseObserver {
        public PurchaseObserverEX(Handler handler) {
            super(mActivity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            if (supported == true) {
                restoreManagedItems();
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload) {
            // Only PURCHASED, CANCELED and REFUNDED are forwarded, each as its own Unity message
            // carrying the item id; other states are ignored, and quantity, purchaseTime and
            // developerPayload are not used.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                Log.d(TAG, "PURCHASED");
                UnityPlayer.UnitySendMessage("BillingFacadeObject", "purchaseSuccess", itemId);
            }
            if (purchaseState == Consts.PurchaseState.CANCELED) {
                Log.d(TAG, "CANCELED");
                UnityPlayer.UnitySendMessage("BillingFacadeObject", "purchaseCanceled", itemId);
            }
            if (purchaseState == Consts.PurchaseState.REFUNDED) {
                Log.d(TAG, "REFUNDED");
                UnityPlayer.UnitySendMessage("BillingFacadeObject", "itemRefunded", itemId);
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                                              Consts.ResponseCode responseCode) {
            // Any non-OK code, whether or not the user cancelled, reaches Unity as
            // purchaseCanceled with an empty item id. RESULT_OK sends nothing here, because
            // success is reported through the PURCHASED state.
            if (responseCode != Consts.ResponseCode.RESULT_OK) {
                if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                    UnityPlayer.UnitySendMessage("BillingFacadeObject", "purchaseCanceled", "");
                }
                else {
                    UnityPlayer.UnitySendMessage("BillingFacadeObject", "purchaseCanceled", "");
                }
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                                                  Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                SharedPreferences p = mActivity.getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = p.edit();
                edit.putBoolean("In-App Managed Done", true);
                // commit writes synchronously; its boolean result is not checked.
                edit.commit();
            }
        }
    }
}
