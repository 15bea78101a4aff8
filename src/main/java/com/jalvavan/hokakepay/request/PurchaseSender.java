/*
 * Sends a completed Google purchase to the game server for checking on a new thread, then posts
 * one Handler message with the outcome. The send method stores the pay kind, purchase and handler
 * in fields that the thread reads after send returns. The JSON body carries the game ID, money ID
 * and signature as quoted strings.
 */
package com.jalvavan.hokakepay.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iab.billing.util.Purchase;
import com.google.gson.Gson;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.HttpSend;
import com.jalvavan.hokakepay.config.Endpoint;
import com.jalvavan.hokakepay.model.PurchaseResult;
import com.jalvavan.hokakepay.google.GoogleBilling;

public class PurchaseSender{
	
	private Purchase purchaseData;
	private int payKind;
	
    private Handler handler;
    
    public void send(int payKind,Purchase purchaseData, Handler handler){
        this.handler = handler;
        this.payKind =payKind;
        this.purchaseData = purchaseData ;
        (new Thread(sendTask)).start();
    }
    
    Runnable sendTask = new Runnable() {
		
		public void run() {
            int ressendcpdata = 0;// 0：成功；1：失败
            Boolean sendresult = false;
            Message msg = new Message();
            Bundle data = new Bundle();
			String senddata = "";
			HttpSend mainhttpsend;
			try {
			    mainhttpsend = new HttpSend();
			    // PURCHASE_DATA is inserted without quotes, so the purchase data string must
			    // itself be a JSON value for the server to parse the body.
			    senddata = "{\"gameid\":\"" + GameValue.getGameid() 
			            + "\",\"moneyid\":\"" + purchaseData.getMoneyId()
			            + "\",\"DATA_SIGNATURE\":\"" + purchaseData.getSignature() 
			            + "\",\"PURCHASE_DATA\":" + purchaseData.getPurchaseData()+"}";
			    String url = Endpoint.getBaseUrl() + ":19008/802";
			    if (GoogleBilling.debugEnabled)
			        Log.d("google_pay  send data", "(" + url + ")" + senddata);
			    senddata = mainhttpsend.Post(url, senddata);
			} catch (Exception e) {
			    ressendcpdata = 1;
			    // Failures caught before parsing record the pay kind and an empty purchase; parsed
			    // replies carry productId instead.
			    data.putInt("paykind", payKind);
			    data.putString("purchase", "");
			}
			if (ressendcpdata == 0) {
			    try {
			        if (GoogleBilling.debugEnabled)
			            Log.d("google_pay  send result", senddata);
			        // 这时应该有一个网络连接不上的衔接处
			        if (senddata.contains("HttpHostConnectException: Connection")) {
			            // On a refused connection the message carries ErrorString, an empty
			            // productId and sendresult false, with no result, paykind or purchase key.
			            senddata = GameValue.ErrorString;
			            // 网络连接不上时直接返回，不附带result
			            data.putString("productId", "");
			            data.putString("senddata", senddata);
			            data.putBoolean("sendresult", sendresult);
			            msg.setData(data);
			            handler.sendMessage(msg);
			            return;
			        }
			        Gson gson = new Gson();
			        PurchaseResult mybuyResult = gson.fromJson(senddata,
			                PurchaseResult.class);
			        // 接收到payResult
			        senddata = gson.toJson(mybuyResult);
			        // Success and a non-"00" rejection both report the product ID. They differ in
			        // sendresult and result, and a rejection puts the error code in senddata.
			        if (mybuyResult.getError().equals("00")) {
    		            data.putString("productId", purchaseData.getProductId());
    		            sendresult = true;

			        } else {
			            senddata = mybuyResult.getError();
			            data.putString("productId", purchaseData.getProductId());
			            ressendcpdata = 1;
			        }
			    } catch (Exception e) {
			        ressendcpdata = 1;
			        data.putInt("paykind", payKind);
			        data.putString("purchase", "");
			    }
			}

		    data.putString("senddata", senddata);
		    data.putBoolean("sendresult", sendresult);
		    // Result 1 marks every failure except a refused connection, which returns earlier
		    // without a result key.
		    data.putInt("result", ressendcpdata);
			msg.setData(data);
            handler.sendMessage(msg);
		}
	};
}
