// Stand-in for Google Play's in-app billing service (the Play Store can't be had here). It
// answers as for a player who has paid for nothing: billing is supported, it owns no purchase and
// signs nothing, and its purchase screen answers "cancelled" (PURCHASE_SCREEN_RESULT). Product
// details come from the system property "billing.skuDetails", a JSON array of product objects,
// each with its "productId". Only a test's own call to addOwnedPurchase gives it a purchase.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BillingServiceStandIn extends IInAppBillingService.Stub
{
	public static final int PURCHASE_SCREEN_RESULT = Activity.RESULT_CANCELED;

	private static final int RESULT_OK = 0;
	private static final int RESULT_ERROR = 6;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	private final ArrayList<String> mOwnedPurchases = new ArrayList<>();
	private final ArrayList<String> mOwnedSignatures = new ArrayList<>();
	private final ArrayList<String> mOwnedTokens = new ArrayList<>();

	public BillingServiceStandIn(Context context)
	{
		mContext = context;
	}

	/** For tests only: the store now owns this purchase, as it would once the player had paid. */
	public synchronized void addOwnedPurchase(String purchaseData, String signature) throws JSONException
	{
		mOwnedTokens.add(new JSONObject(purchaseData).getString("purchaseToken"));
		mOwnedPurchases.add(purchaseData);
		mOwnedSignatures.add(signature);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return RESULT_OK;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<>();
		try
		{
			JSONArray products = new JSONArray(System.getProperty("billing.skuDetails", "[]"));
			for (int i = 0; i < products.length(); i++)
			{
				JSONObject product = products.getJSONObject(i);
				if (skusBundle.getStringArrayList("ITEM_ID_LIST").contains(product.optString("productId")))
					details.add(product.toString());
			}
		}
		catch (JSONException e)
		{
			return response(RESULT_ERROR);
		}
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle answer = response(RESULT_OK);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle answer = response(RESULT_OK);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(mOwnedPurchases));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(mOwnedSignatures));
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		int owned = mOwnedTokens.indexOf(purchaseToken);
		if (owned < 0)
			return RESULT_ITEM_NOT_OWNED;
		mOwnedTokens.remove(owned);
		mOwnedPurchases.remove(owned);
		mOwnedSignatures.remove(owned);
		return RESULT_OK;
	}

	private static Bundle response(int code)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
