/*
 * Hosts a single Google purchase attempt. On first creation it reads the product and extra data
 * from its intent, shows a loading dialog and asks PaySerialSender for a code. resultHandler
 * closes the dialog and either shows an error that finishes the activity or passes the code to
 * GoogleBilling.payProduct, which launches the flow from this activity. The flow's result arrives
 * in onActivityResult, goes to GoogleBilling, and the activity finishes.
 */
package com.jalvavan.hokakepay.google;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalvavan.hokakepay.request.PaySerialSender;

public class googleActivity extends Activity {
    /**
     * Shown in onCreate and dismissed by resultHandler; it is set only on a fresh start.
     */
    private static ProgressDialog progressDialog;
    Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.dismiss();
            Bundle b = msg.getData();
            String senddata = b.getString("senddata");
            Boolean sendresult = b.getBoolean("sendresult");
            String code = b.getString("code");
            // The error dialog cannot be cancelled, so the activity closes only through its ok
            // button.
            if (!sendresult) {
                if (GoogleBilling.debugEnabled) {
                    Log.d("google_pay", "get pay Serial  error");
                }
                AlertDialog dialog = new AlertDialog.Builder(googleActivity.this)
                        .setTitle("").setMessage("Server disconnect")
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).setCancelable(false).show();
            } else {
                if (GoogleBilling.debugEnabled) {
                    Log.d("google_pay", "get pay Serial  sucess");
                }
                // The code returned by the request is handed on as the purchase flow's extra data.
                GoogleBilling.payProduct(googleActivity.this, code);
            }
        }

    };
    private String payData;
    private String payData2;
    private String productId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences(
                "RoleData", MODE_PRIVATE);
        int first = sharedPreferences.getInt("FirstPay", 0);

        Intent i = getIntent();
        productId = i.getStringExtra("productID");
        payData = i.getStringExtra("data");
        payData2 = i.getStringExtra("data2");
        if (GoogleBilling.debugEnabled) {
            Log.d("google_pay", "get pay data");
        }
        // Only on a fresh start, so recreating the activity does not send a second code request.
        if (savedInstanceState == null) {
            progressDialog = ProgressDialog.show(this, "", "Loading", false);
            if (GoogleBilling.debugEnabled) {
                Log.d("google_pay", "get pay Serial");
            }
            new PaySerialSender().send(productId, payData, payData2,
                    resultHandler);
        }
    }

    public void onActivityResult(final int requestCode, final int resultCode,
                                 final Intent data) {
        GoogleBilling.onActivityResult(requestCode, resultCode, data);
        // Finishes after any result, whatever the request or result code.
        setResult(RESULT_OK);
        finish();
    }
}
