// Stand-in for the Play billing helper (IabHelper) with a local store instead of Google Play:
// setup always succeeds; the store owns the purchases paid through this helper until they are
// consumed. A purchase screen is started with startActivityForResult, and its return (delivered
// to handleActivityResult) is unpaid - the user cancelled - unless a test has called
// setPaidForTest(true). Setup, inventory and consume answers are posted on the main looper;
// the purchase answer is given inside handleActivityResult.
package com.iab.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    private static final String TAG = "IabHelper";

    private static final String ACTION_PURCHASE = "com.iab.billing.util.PURCHASE";
    private static final String EXTRA_SKU = "sku";
    private static final String EXTRA_PAYLOAD = "developerPayload";

    private static volatile boolean paidForTest = false;

    private final Context context;
    private final String base64PublicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // the store: purchases paid and not yet consumed, by sku
    private final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

    // the purchase waiting for its screen's return
    private int pendingRequestCode;
    private String pendingSku;
    private String pendingPayload;
    private OnIabPurchaseFinishedListener pendingListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
    }

    /** Only a test's own call sets this; when true the purchase screen returns paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Setup succeeds; the answer is posted on the main looper. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Nothing is bound here; the billing helper binds to Google Play's billing service and can
        // report a setup failure.
        Log.d(TAG, "startSetup " + context.getPackageName());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    /** Answers (posted on the main looper) with a copy of what the store owns now. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        synchronized (this) {
            for (Purchase purchase : owned.values()) {
                inventory.addPurchase(purchase);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        // There is no check that setup finished or that another async operation is running, which
        // the billing helper enforces by throwing IllegalStateException.
        synchronized (this) {
            pendingRequestCode = requestCode;
            pendingSku = sku;
            pendingPayload = developerPayload;
            pendingListener = listener;
        }
        // A plain Intent started with startActivityForResult replaces the buy PendingIntent that
        // the billing helper gets from Google Play and starts with startIntentSenderForResult.
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra(EXTRA_SKU, sku);
        intent.putExtra(EXTRA_PAYLOAD, developerPayload);
        Log.d(TAG, "launchPurchaseFlow sku=" + sku + " requestCode=" + requestCode);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * The purchase screen's return. False if no purchase is pending for requestCode; otherwise
     * the pending listener is answered before this returns: unpaid (response 1, user cancelled,
     * null purchase) unless setPaidForTest(true), then paid (response 0) with a new purchase that
     * the store owns until it is consumed.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        String sku;
        String payload;
        OnIabPurchaseFinishedListener listener;
        synchronized (this) {
            if (pendingListener == null || pendingRequestCode != requestCode) {
                return false;
            }
            sku = pendingSku;
            payload = pendingPayload;
            listener = pendingListener;
            pendingSku = null;
            pendingPayload = null;
            pendingListener = null;
        }

        // resultCode and data are ignored here; the billing helper reads the response code,
        // purchase data and signature from data and verifies the signature against the public key.
        if (!paidForTest) {
            Log.d(TAG, "purchase not paid: " + sku);
            listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
            return true;
        }

        String orderId = "order-" + UUID.randomUUID();
        String purchaseData = "{\"orderId\":\"" + orderId + "\""
                + ",\"productId\":\"" + sku + "\""
                + ",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"developerPayload\":\"" + payload + "\""
                + ",\"purchaseToken\":\"" + UUID.randomUUID() + "\"}";
        Purchase purchase = new Purchase(sku, orderId, payload, purchaseData, sign(purchaseData));
        synchronized (this) {
            owned.put(sku, purchase);
        }
        Log.d(TAG, "purchase paid: " + purchaseData);
        listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
        return true;
    }

    /** The store drops the purchase now; the answer is posted on the main looper. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        synchronized (this) {
            owned.remove(purchase.getSku());
        }
        Log.d(TAG, "consumed " + purchase.getOrderId());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
            }
        });
    }

    public void dispose() {
        synchronized (this) {
            pendingSku = null;
            pendingPayload = null;
            pendingListener = null;
        }
        Log.d(TAG, "dispose");
    }

    // Base64 of SHA-1 over the purchase data followed by the public key
    private String sign(String purchaseData) {
        try {
            // This is a SHA-1 digest, not Google Play's RSA signature, so a signature check
            // against base64PublicKey would reject it.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest((purchaseData + base64PublicKey).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
