/*
 * Requests an order serial from the game server on a new thread and reports through one Handler
 * message. The send method stores the order fields in instance fields, and the thread reads them
 * after send returns, so a later send on the same instance overwrites them. The thread POSTs a
 * JSON body built from those fields and GameValue, then parses the reply with Gson.
 */
package com.jalvavan.hokakepay.request;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.HttpSend;
import com.jalvavan.hokakepay.config.Endpoint;
import com.jalvavan.hokakepay.model.SerialResult;
import com.jalvavan.hokakepay.google.GoogleBilling;

public class PaySerialSender {
    private String productName;
    private String remark;
    private String cpData;
    
    private Handler handler;
    
    public void send(String productName, String remark, String cpData, Handler handler){
        this.handler = handler;
        this.productName = productName;
        this.remark = remark;
        this.cpData = cpData;
        (new Thread(sendTask)).start();
    }
    
    Runnable sendTask = new Runnable() {
		
		public void run() {
            int ressendcpdata = 0;// 0：成功；1：失败
            Boolean sendresult = false;
            Message msg = new Message();
            Bundle data = new Bundle();
			String senddata = "";
			String requestData = null;
			HttpSend mainhttpsend;
			SerialResult mySerialResult = null;
            // 发送信息给我们的服务器
			try {
			    if (GoogleBilling.debugEnabled)
			        Log.d("google_pay", "send pay Serial");
			    mainhttpsend = new HttpSend();
			    requestData = "{\"serverid\":\"" + GameValue.getServerid() 
			            + "\",\"loginid\":\"" + GameValue.getLoginid() 
			            + "\",\"gameid\":\"" + GameValue.getGameid()
			            + "\",\"productname\":\"" + productName
			            + "\",\"remark\":\"" + remark
			            + "\",\"cpdata\":\"" + cpData
			            + "\",\"nameingame\":\"" + GameValue.getGameName() + "\"}";
			    String url = Endpoint.getBaseUrl() + ":19008/801";
			    if (GoogleBilling.debugEnabled)
			        Log.d("google_pay  send data", "(" + url + ")" + requestData);
			    // HttpSend.Post catches its own exceptions, so network failures arrive here as
			    // text and do not reach the catch below.
			    senddata = mainhttpsend.Post(url, requestData);
			} catch (Exception e) {
			    ressendcpdata = 1;
			}
			if (ressendcpdata == 0) {
			    try {
			        if (GoogleBilling.debugEnabled)
			            Log.d("google_pay  send result", senddata);
			        // 这时应该有一个网络连接不上的衔接处
			        if (senddata.contains("HttpHostConnectException: Connection")) {
			            // Reached when the reply is refused-connection exception text. The message
			            // then holds ErrorString and sendresult false, with no result or code key.
			            Log.d("google_pay", "send pay Serial Error :" + requestData);
			            senddata = GameValue.ErrorString;
			            // 网络连接不上时直接返回，不附带result
			            data.putString("senddata", senddata);
			            data.putBoolean("sendresult", sendresult);
			            msg.setData(data);
			            handler.sendMessage(msg);
			            return;
			        }
			        Gson gson = new Gson();
			        mySerialResult = gson.fromJson(senddata, SerialResult.class);
			        // 接收到payResult
			        senddata = gson.toJson(mySerialResult);
			        // An error of "00" means success: code gets the money ID and result stays 0.
			        // Any other code puts the error text in senddata and sets result to 1. A reply
			        // without an error field makes getError return null and throws here, and
			        // non-JSON throws in fromJson; both land in the catch.
			        if (mySerialResult.getError().equals("00")) {
			            if (GoogleBilling.debugEnabled)
			                Log.d("google_pay", "send pay Serial  Sucess :" + mySerialResult.getMoneyId());
			            data.putString("code", mySerialResult.getMoneyId());
			            sendresult = true;
			        } else {
			            Log.d("google_pay", "send pay Serial Error :" + mySerialResult.getError() + ", data :" + requestData);
			            senddata = mySerialResult.getError();
			            data.putString("code", "");
			            ressendcpdata = 1;
			        }
			    } catch (Exception e) {
			        ressendcpdata = 1;
			    }
			}
			// 向主阶段返回结果
			data.putString("senddata", senddata);
			// All other paths end here, so success is result 0 with sendresult true, and result 1
			// covers both request and parse failures.
			data.putBoolean("sendresult", sendresult);
			data.putInt("result", ressendcpdata);
			msg.setData(data);
            handler.sendMessage(msg);
		}
	};
}
