/*
 * Wraps Google Play in-app billing through IabHelper using only static state, so one purchase flow
 * is active at a time. init starts helper setup and, on success, queries the inventory; any
 * purchase of the listed products already in it is reported through sendPurchase. pay stores the
 * activity, product, order and extra data, then either reports a purchase already held or starts
 * googleActivity, which fetches a code and calls payProduct to launch the flow. Results reach
 * purchaseListener and go out through PurchaseSender; responseHandler then reports, consumes and
 * drops the purchase, and for paykind 1 runs pay again with the stored fields.
 */
package com.jalvavan.hokakepay.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iab.billing.util.IabHelper;
import com.iab.billing.util.IabResult;
import com.iab.billing.util.Inventory;
import com.iab.billing.util.Purchase;
import com.jalvavan.GameSDK;
import com.jalvavan.common.GameValue;
import com.jalvavan.hokakepay.GamePay;
import com.jalvavan.hokakepay.request.PurchaseSender;

public class GoogleBilling {
    /**
     * When true, turns on the extra debug logs; several logs and all errors are written
     * regardless.
     */
    public static Boolean debugEnabled = false;
    /**
     * Set only by the setup callback in init; pay refuses to run and shows an alert while this is
     * false, including calls made before the asynchronous setup finishes.
     */
    public static Boolean initialized = false;
    private static Context appContext;
    static private IabHelper iabHelper;
    /**
     * Cached result of the last successful inventory query, null until the first one returns;
     * sendPurchase adds to it, finishPurchase erases from it, and isProductOwned and
     * responseHandler look purchases up in it.
     */
    static private Inventory inventory;
    /**
     * Product ids given to init, checked against each freshly loaded inventory.
     */
    static private String[] pendingProductIds;
    /**
     * Starts at 0; the first successful purchase calls GamePay.markFirstPay and moves it to 1, so
     * that call happens once unless setPayKind sets it back to 0.
     */
    static private int payKind;
    /**
     * Product and game order from the last pay call, read later by purchaseListener and by the
     * repeated pay in responseHandler.
     */
    static private String productId = "";
    private static String gameOrder = "";
    private static ProgressDialog progressDialog;
    private static Activity activity;
    /**
     * Activity from the last pay call; hosts the progress and alert dialogs and is reused when pay
     * is repeated.
     */
    private static Activity payActivity;
    private static String extraData = "";
    private static String extraData2 = "";
    /**
     * On success stores the inventory, then walks pendingProductIds in order and stops at the
     * first one isProductOwned finds and sends; with ids {a, b, c} and only b held, a is checked,
     * b is sent with paykind 1, and c is not checked.
     */
    static IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result.isFailure()) {
                Log.e("googlepay", "Error Failed to query inventory:: " + result);
            } else {
                inventory = inv;
                if ((pendingProductIds != null) && (pendingProductIds.length > 0)) {
                    for (String productId : pendingProductIds) {
                        if (GoogleBilling.isProductOwned(productId))
                            break;
                    }
                }
            }
        }
    };
    static IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            result.isSuccess();
        }
    };
    static IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                // A failed flow with response 7 where the cached inventory has no purchase for the
                // current product triggers a fresh query, so inventoryListener can see and send
                // what the cache lacked.
                if ((result.getResponse() == 7) && !isProductOwned(productId)) {
                    iabHelper.queryInventoryAsync(inventoryListener);
                }
                Log.d("google_pay", "get google Purchase Failure  " + result.getResponse());
                return;
            }
            // Only a purchase whose SKU matches the product stored by pay is handled; any other
            // successful purchase is ignored here.
            if (purchase.getSku().equals(productId)) {
                if (debugEnabled) {
                    Log.d("google_pay", "get google Purchase Sucess");
                }
                if (payKind == 0) {
                    GamePay.markFirstPay();
                    payKind = 1;
                }
                // GameSDK is told about the purchase before it is sent with paykind 0, which also
                // adds it to the inventory for responseHandler to find.
                GameSDK.pay_jalvavanSDK(productId, gameOrder);
                sendPurchase(0, purchase);
            }
        }
    };
    /**
     * Receives PurchaseSender's reply as a Bundle with senddata, sendresult, paykind and
     * productId. Both branches do the same: look the purchase up in the inventory; if it is
     * missing, show senddata in an alert on payActivity; otherwise finish it, and for any paykind
     * other than 0 call pay again with the stored product, order and extra data.
     */
    static Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The progress dialog shown by sendPurchase is closed first, whatever the outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Bundle b = msg.getData();
            String sendData = b.getString("senddata");
            Boolean sendResult = b.getBoolean("sendresult");
            int paykind = b.getInt("paykind");
            if (!sendResult) {
                String productid = b.getString("productId");
                Log.d("google_pay", "send google Purchase error");
                try {
                    // For paykind 0 the purchase is found because sendPurchase added it; for
                    // paykind 1 it came from the queried inventory.
                    Purchase purchase = inventory.getPurchase(productid);
                    if (purchase == null) {
                        if (GoogleBilling.payActivity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    GoogleBilling.payActivity);
                            Dialog d = builder.setTitle("").setMessage(sendData)
                                    .setPositiveButton("ok", null).create();
                            d.show();
                        }
                        return;
                    }
                    finishPurchase(paykind, purchase);
                    if (paykind == 0) {

                    } else {
                        // A paykind 1 send means a held purchase was reported instead of buying,
                        // so after consuming it the request stored by the last pay call is started
                        // again.
                        pay(
                                payActivity, GoogleBilling.productId,
                                gameOrder, extraData, extraData2);
                    }
                } catch (Exception e) {
                    if (GoogleBilling.payActivity != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                GoogleBilling.payActivity);
                        Dialog d = builder.setTitle("").setMessage(sendData)
                                .setPositiveButton("ok", null).create();
                        d.show();
                    }
                }
            } else {
                if (debugEnabled) {
                    Log.d("google_pay", "send google Purchase sucess");
                }
                String productid = b.getString("productId");
                try {
                    Purchase purchase = inventory.getPurchase(productid);
                    if (purchase == null) {
                        if (GoogleBilling.payActivity != null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    GoogleBilling.payActivity);
                            Dialog d = builder.setTitle("").setMessage(sendData)
                                    .setPositiveButton("ok", null).create();
                            d.show();
                        }
                        return;
                    }

                    finishPurchase(paykind, purchase);
                    if (paykind == 0) {

                    } else {
                        pay(
                                payActivity, GoogleBilling.productId,
                                gameOrder, extraData, extraData2);
                    }
                } catch (Exception e) {
                    if (GoogleBilling.payActivity != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                GoogleBilling.payActivity);
                        Dialog d = builder.setTitle("").setMessage(sendData)
                                .setPositiveButton("ok", null).create();
                        d.show();
                    }
                }

            }

        }

    };

    /**
     * Must run before pay: stores the context and ids, creates the helper with the app's license
     * key and starts setup, which completes asynchronously.
     */
    public static void init(Context c, String[] productIds) {
        appContext = c;
        pendingProductIds = productIds;
        // Base64-encoded license public key of the app
        iabHelper = new IabHelper(c,
                "BASE64_PUBLIC_KEY_PLACEHOLDER");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    initialized = false;
                    Log.d("google_pay", "init error  " + result.getResponse());
                } else if (iabHelper != null) {
                    initialized = true;
                    Log.d("google_pay", "init sucess");

                    // The first query also checks pendingProductIds through inventoryListener.
                    iabHelper.queryInventoryAsync(inventoryListener);
                } else {
                    Log.d("google_pay", "init  mHelper  error ");
                }
            }
        });
    }

    /**
     * Releases the helper and clears it; onActivityResult then does nothing, and init must run
     * again before further billing calls.
     */
    public static void dispose() {
        if (iabHelper != null)
            iabHelper.dispose();

        iabHelper = null;
    }

    public static void setPayKind(int paykind) {
        payKind = paykind;
    }

    /**
     * Always returns true, so isProductOwned depends only on a purchase being present in the
     * inventory.
     */
    static boolean consumePurchase(Purchase purchase) {

        purchase.getOrderId();
        return true;
    }

    /**
     * More than a check: when the cached inventory holds a purchase for the id it sends it with
     * paykind 1 and returns true. Needs the inventory to be loaded.
     */
    static boolean isProductOwned(String productId) {
        Purchase purchase = inventory.getPurchase(productId);

        if (debugEnabled) {
            Log.d("google_pay", "check pay");
        }
        if ((purchase != null) && consumePurchase(purchase)) {

            if (debugEnabled) {
                Log.d("google_pay", "check pay  get");
            }
            sendPurchase(1, purchase);

            return true;
        }
        if (debugEnabled) {
            Log.d("google_pay", "check pay  not");
        }

        return false;
    }

    /**
     * Paykind 0 marks a new purchase, which is added to the inventory so responseHandler can look
     * it up by SKU. A non-cancelable loading dialog is shown on payActivity when set, and
     * PurchaseSender replies through responseHandler.
     */
    static void sendPurchase(int paykind, Purchase purchase) {
        if (paykind == 0) {
            inventory.addPurchase(purchase);
        }
        if (debugEnabled) {
            Log.d("google_pay", "send google Purchase add");
        }
        if (GoogleBilling.payActivity != null) {
            if (debugEnabled) {
                Log.d("google_pay", "send google Purchase loading");
            }
            progressDialog = ProgressDialog.show(GoogleBilling.payActivity, "",
                    "Loading", false);
        }
        if (debugEnabled) {
            Log.d("google_pay", "send google Purchase result");
        }
        new PurchaseSender().send(paykind, purchase, responseHandler);
    }

    /**
     * Reports order id and SKU through sendPayInfo, starts the asynchronous consume, and erases
     * the purchase from the cache at once so isProductOwned cannot send it again before the
     * consume completes.
     */
    static void finishPurchase(int paykind, Purchase purchase) {
        sendPayInfo(0, purchase.getOrderId(), purchase.getSku());
        iabHelper.consumeAsync(purchase, consumeListener);
        inventory.erasePurchase(purchase.getSku());

    }

    /**
     * Launches the purchase for the SKU stored by pay, using the activity set by payProduct; the
     * argument, which googleActivity fills with the code from its request, is passed as the flow's
     * extra data, and request code 10001 identifies the flow when results come back.
     */
    static void startPurchase(String productId) {
        if (debugEnabled) {
            Log.d("google_pay", "start google Purchase");
        }
        iabHelper.launchPurchaseFlow(activity, GoogleBilling.productId, 10001, purchaseListener, productId);
    }

    /**
     * Builds the JSON by concatenation, for example
     * {"loginid":"L1","serialid":"GPA.1","productname":"gem"}, and hands it to
     * GamePay.handleResult.
     */
    private static void sendPayInfo(int type, String serialid, String goodsName) {
        String purdata = "{" +
                "\"loginid\":\"" + GameValue.getLoginid() + "\"," +
                "\"serialid\":\"" + serialid + "\"," +
                "\"productname\":\"" + goodsName + "\"" +
                "}";
        GamePay.handleResult(purdata);
    }

    /**
     * The given activity becomes the one the flow is launched from, so its onActivityResult
     * receives the result.
     */
    public static void payProduct(Activity context, String productId) {
        activity = context;
        startPurchase(productId);
    }

    /**
     * Entry point for a purchase; stores every argument before checking ownership, since the later
     * callbacks and the repeated pay read them from the static fields.
     */
    public static void pay(Activity context, String productId, String orderId,
                           String data, String data2) {
        if (!initialized) {
            Log.d("google_pay", "google not_init");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            Dialog da = builder.setTitle("").setMessage("google not Init")
                    .setPositiveButton("ok", null).create();
            da.show();
            return;
        }
        payActivity = context;
        extraData = data;
        extraData2 = data2;
        GoogleBilling.productId = productId;
        GoogleBilling.gameOrder = orderId;
        if (debugEnabled) {
            Log.d("google_pay", "start pay");
        }
        // A held purchase has already been sent by isProductOwned; responseHandler will consume it
        // and then call pay again.
        if (isProductOwned(productId)) {


            if (debugEnabled) {
                Log.d("google_pay", "check pay");
            }

        } else {
            if (debugEnabled) {
                Log.d("google_pay", "get pay");
            }
            // Otherwise googleActivity gets the product and extra data, requests a code and then
            // calls payProduct.
            Intent intent = new Intent(context, googleActivity.class);
            intent.putExtra("productID", productId);
            intent.putExtra("data", data);
            intent.putExtra("data2", data2);
            context.startActivity(intent);
        }
    }

    /**
     * The hosting activity must forward its results here so the helper can complete the purchase
     * flow.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper != null)
            iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
