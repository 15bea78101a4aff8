/*
 * Requests or checks a verification code on a background thread and reports the result to a
 * Handler. execute sets serverType 1, and checkPhone and checkEmail set serverType 2; all three
 * then fill the shared fields and start task. In run, actionType chooses the JSON body and
 * serverType chooses the endpoint. The reply is parsed as a BaseResponse, and the final Message
 * carries "senddata", "sendresult" and an integer "result".
 */
package com.jalvavan.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.HttpSend;
import com.jalvavan.function.StringUtil;
import com.jalvavan.response.BaseResponse;

public class VerificationCodeSender {
	
	private Activity activity;
	private Handler handler;
	/**
	 * 4 selects name, 2 selects mobile phone and 3 selects email, using the same numbering as
	 * AccountRegister.
	 */
	private int actionType;
	/**
	 * 1 routes to endpoint 702 and 2 routes to endpoint 701.
	 */
	private int serverType;
	private String name = "";
	private String mobilePhone = "";
	private String countryCode = "";
	private String email = "";
	
	public VerificationCodeSender(Activity activity) {
		this.activity = activity;
	}
	
    /**
     * All three entry points overwrite fields that the worker reads when it runs, so a new call
     * should wait for the previous reply.
     */
    public void execute(int actionType, String name, String mobilePhone, String countryCode, String email, Handler handler) {
		serverType = 1;
		this.handler = handler;
		this.actionType = actionType;
		this.name = name;
		this.mobilePhone = mobilePhone;
		this.countryCode = countryCode;
		this.email = email;
		new Thread(task).start();
    }
    
    /**
     * Leaves name and email as an earlier call set them; the body carries the phone only when
     * actionType is 2.
     */
    public void checkPhone(int actionType, String countryCode, String mobilePhone, Handler handler) {
		serverType = 2;
		this.handler = handler;
		this.actionType = actionType;
		this.countryCode = countryCode;
		this.mobilePhone = mobilePhone;
		new Thread(task).start();
    }
    
    /**
     * The body carries the email only when actionType is 3; other cases send whatever fields are
     * already stored.
     */
    public void checkEmail(int actionType, String email, Handler handler) {
		serverType = 2;
		this.handler = handler;
		this.actionType = actionType;
		this.email = email;
		new Thread(task).start();
    }
    
	Runnable task = new Runnable() {
		@Override
		public void run() {
			Boolean sendResult = false;
			String sendData = "";
			try {
				String url = "";
				String requestBody = "";
				
				// The type sent repeats the case number except for case 4, which is sent as "1".
				// An unmatched actionType leaves the body empty.
				switch (actionType) {  
					case 4:
						String encodedName = StringUtil.encode(name, "");

						requestBody = "{\"type\":\"1\","
								+ "\"gameid\":\"" + GameValue.getGameIdString() + "\","
								+ "\"name\":\"" + encodedName + "\"}";
						break; 
					case 2:  
						requestBody = "{\"type\":\"2\","
								+ "\"gameid\":\"" + GameValue.getGameIdString() + "\","
								+ "\"countrycode\":\"" + countryCode + "\","
								+ "\"mobilephone\":\"" + mobilePhone + "\"}";
						break;  
					case 3:  
						String encodedEmail = StringUtil.encode(email, "");

						requestBody = "{\"type\":\"3\","
								+ "\"gameid\":\"" + GameValue.getGameIdString() + "\","
								+ "\"email\":\"" + encodedEmail + "\"}";
						break;
				}
				
				// These requests use port 16888, while every other request here uses 16668.
				switch (serverType) {  
				case 1:  
					url = GameValue.getSdkUrl() + ":16888/702";
					break;  
				case 2:
					url = GameValue.getSdkUrl() + ":16888/701";
					break;  
				}

				String reply = HttpSend.Post(url, requestBody);
				
				if (reply.contains("HttpHostConnectException: Connection"))
				{
					Message msg = new Message();
		            Bundle b = new Bundle();
		            b.putString("senddata", GameValue.ErrorString);
		            b.putBoolean("sendresult", sendResult);
		            msg.setData(b);
		            handler.sendMessage(msg);
					return;
				}
				
				Gson gson = new Gson();
				BaseResponse response = gson.fromJson(reply, BaseResponse.class);
				sendData = gson.toJson(response);
				
				if(response.getError().equals("00"))
				{
					sendResult = true;
				}
				else
				{
					sendData = response.getError();
				}
			} catch (Exception e) {
				sendData = e.toString();
			}
			
			Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("senddata", sendData);
            b.putBoolean("sendresult", sendResult);
            // result mirrors sendresult as an int, 0 on success and 1 otherwise; it is absent from
            // the connection-failure message.
            b.putInt("result", sendResult ? 0 : 1);
            msg.setData(b);
            handler.sendMessage(msg);
		}
		
	};

}
