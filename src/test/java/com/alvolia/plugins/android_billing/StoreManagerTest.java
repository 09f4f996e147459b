/*
 * Drives StoreManager's static Unity entry points against a BillingServiceStandIn bound for the
 * billing intent, with a new RSA key pair per test so purchases can be signed as the store signs
 * them. Purchases start through Request, and the purchase screen's answer is fed back by
 * callOnActivityResult with request code 233. Results are read from the messages Unity is sent.
 * The tests cover buying before setup, consumable and kept products, bad signatures and payloads,
 * cancelling, restoring, product details, review and stopping the service.
 */
package com.alvolia.plugins.android_billing;

import static com.alvolia.rcchampions.UnityHostExample.bindBillingStandIn;
import static com.alvolia.rcchampions.UnityHostExample.settle;
import static com.alvolia.rcchampions.UnityHostExample.startLauncherActivity;
import static com.alvolia.rcchampions.UnityHostExample.unityMessages;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest
{
	private static final int PURCHASE_REQUEST_CODE = 233;

	private KeyPair keys;
	private String publicKey;
	private BillingServiceStandIn store;
	private Activity activity;

	@Before
	public void start() throws Exception
	{
		// One StoreManager per process: drop the one an earlier test set up
		java.lang.reflect.Field instance = StoreManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		// The field is static, so the target object is null.
		instance.set(null, null);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		// The X.509 encoding in base64, the form IabHelper's verify decodes.
		publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		// Bound before any Init so the billing bind finds a service.
		store = bindBillingStandIn();
		activity = startLauncherActivity();
	}

	private void init() throws Exception
	{
		StoreManager.Init(publicKey);
		settle();
	}

	/** Purchase data as the store gives it, for this app's developer payload (a slice of its key). */
	private String purchase(String sku, String token)
	{
		return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\",\"developerPayload\":\"" + publicKey.substring(11, 17) + "\"}";
	}

	private String sign(String data) throws Exception
	{
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signer.sign());
	}

	/** The store now owns this signed purchase, as after the player paid; its data is returned. */
	private String owned(String sku, String token) throws Exception
	{
		String data = purchase(sku, token);
		store.addOwnedPurchase(data, sign(data));
		return data;
	}

	private int ownedCount()
	{
		// Asks the store directly rather than through StoreManager, so it shows whether consume
		// ran.
		return store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	/** Buys sku; the store screen answers with this purchase data and signature. */
	private void buy(String sku, String data, String signature) throws Exception
	{
		// 0 means the request was accepted; the purchase screen must then have been started with
		// code 233.
		assertEquals(0, StoreManager.Request(1, sku, "Store"));
		assertEquals(PURCHASE_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Intent answer = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
		shadowOf(activity).callOnActivityResult(PURCHASE_REQUEST_CODE, Activity.RESULT_OK, answer);
		// Lets the consume or any other worker finish and post its answer.
		settle();
	}

	@Test
	public void purchaseIsDisabledUntilSetupHasFinished() throws Exception
	{
		StoreManager.Init(publicKey);
		StoreManager.Request(1, "coins", "Store");
		// Before settle the service has not connected, so the request is refused with
		// OnPurchasesDisabled and no screen starts.
		assertEquals(Arrays.asList("Store.OnPurchasesDisabled()"), unityMessages());
		assertNull(shadowOf(activity).getLastIntentSenderRequest());

		settle();
		StoreManager.Request(1, "coins", "Store");
		assertEquals(PURCHASE_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
	}

	@Test
	public void paidPurchaseIsConsumedThenProvided() throws Exception
	{
		init();
		String data = owned("coins", "token-1");
		buy("coins", data, sign(data));
		assertEquals(Arrays.asList("Store.OnPurchaseSuccess(coins)"), unityMessages());
		// Nothing owned is left, so the coins purchase was consumed, not just reported.
		assertEquals(0, ownedCount());
	}

	@Test
	public void nonConsumablePurchaseIsProvidedAndKept() throws Exception
	{
		init();
		// Type 4 names products, split by |, that are kept instead of consumed.
		assertEquals(0, StoreManager.Request(4, "car|track", "Store"));
		String data = owned("track", "token-2");
		buy("track", data, sign(data));
		assertEquals(Arrays.asList("Store.OnPurchaseSuccess(track)"), unityMessages());
		assertEquals(1, ownedCount());
	}

	@Test
	public void badSignatureOrForeignPayloadFailsThePurchase() throws Exception
	{
		init();
		String data = purchase("coins", "token-3");
		// The signature covers different data, so verification fails.
		buy("coins", data, sign(data.replace("coins", "gems")));
		// Signed correctly but with the payload slice replaced, so only the payload check can fail
		// it.
		String foreign = data.replace(publicKey.substring(11, 17), "other!");
		buy("coins", foreign, sign(foreign));
		assertEquals(Arrays.asList("Store.OnPurchaseFailed(coins)", "Store.OnPurchaseFailed(coins)"), unityMessages());
	}

	@Test
	public void purchaseScreenOfTheStandInCancels() throws Exception
	{
		init();
		StoreManager.Request(1, "coins", "Store");
		// BillingServiceStandIn's screen result with no data is expected to reach Unity as a
		// cancel.
		shadowOf(activity).callOnActivityResult(PURCHASE_REQUEST_CODE, BillingServiceStandIn.PURCHASE_SCREEN_RESULT, null);
		assertEquals(Arrays.asList("Store.OnPurchaseCancelled()"), unityMessages());
	}

	@Test
	public void restoreProvidesOwnedVerifiedPurchases() throws Exception
	{
		init();
		StoreManager.Request(4, "car", "Store");
		owned("car", "token-4");
		owned("coins", "token-5");
		// Owned but without a valid signature, so restore leaves gems out.
		store.addOwnedPurchase(purchase("gems", "token-6"), "");
		assertEquals(0, StoreManager.Request(2, "", "Restore"));
		settle();
		// The expected order puts car, registered as kept, before the restore success and coins
		// after it; gems never appears.
		assertEquals(Arrays.asList("Restore.OnPurchaseSuccess(car)", "Restore.OnRestorePurchasesSuccess()",
				"Restore.OnPurchaseSuccess(coins)"), unityMessages());
	}

	@Test
	public void unknownRequestTypeIsRefused()
	{
		// -1 for a request type StoreManager doesn't handle.
		assertEquals(-1, StoreManager.Request(3, "coins", "Store"));
	}

	@Test
	public void productDataReviewAndStop() throws Exception
	{
		System.setProperty("billing.skuDetails", "[{\"productId\":\"coins\",\"price\":\"$0.99\"}]");
		init();
		assertEquals("{\"productId\":\"coins\",\"price\":\"$0.99\"}", StoreManager.GetProductData("coins"));
		// Only coins has details here, so car comes back as "".
		assertEquals("", StoreManager.GetProductData("car"));

		StoreManager.ReviewApp("com.alvolia.rcchampions");
		// Review opens the product's market URI.
		assertEquals("market://details?id=com.alvolia.rcchampions", shadowOf(activity).getNextStartedActivity().getDataString());

		StoreManager.StopBillingService();
		// Exactly one connection is expected to be unbound after stopping.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
