/*
 * Registers an account on a background thread, by name, mobile phone or email according to
 * actionType, and reports back through a Handler. execute stores the arguments in fields and
 * starts task. Task picks the request body and endpoint, posts it, and parses an AccountResponse.
 * It then sends one Message carrying the result and the submitted credentials. Nothing is written
 * to GameValue here; the handler receives the account and password to use afterwards.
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
import com.jalvavan.response.AccountResponse;

public class AccountRegister {
	
	private Activity activity;
	private Handler handler;
	/**
	 * 4 selects name and password, 2 selects mobile phone, and 3 selects email; the same numbers
	 * select the branches in run.
	 */
	private int actionType;
	private String account = "";
	private String password = "";
	/**
	 * Sent in the phone and email request bodies and echoed back as phoneTitle; both fields start
	 * as empty strings.
	 */
	private String countryCode = "";
	private String checkCode = "";

	public AccountRegister(Activity activity) {
		this.activity = activity;
	}
	
    public void execute(int actionType, String account, String password, Handler handler) {
		this.handler = handler;
		this.actionType = actionType;
		this.account = account;
		this.password = password;
		new Thread(task).start();
    }

	Runnable task = new Runnable() {
		@Override
		public void run() {
			Boolean sendResult = false;
			String sendData = "";
			try {
				String requestBody = "";
				String url = "";
				
				// Any actionType other than 2, 3 or 4 leaves url and requestBody as empty strings,
				// and those are posted unchanged.
				switch (actionType) {  
					case 4:
						String encodedPassword = StringUtil.encode(password, "");
						String encodedAccount = StringUtil.encode(account, "");
						
						requestBody = "{\"name\":\"" + encodedAccount + "\","
								+ "\"password\":\"" + encodedPassword 
								+ GameValue.getDevicePayload() + "\"}";
						url = GameValue.getSdkUrl() + ":16668/508";
						break; 
					case 2:  
						// The phone branch encodes only the password; the mobile number and
						// countryCode are inserted as given.
						encodedPassword = StringUtil.encode(password, "");
						
						requestBody = "{\"countrycode\":\"" + countryCode + "\","
								+ "\"mobilephone\":\"" + account + "\","
								+ "\"password\":\"" + encodedPassword  
								+ GameValue.getDevicePayload() + "\","
								+ "\"phonecheckcode\":\"" + checkCode + "\"}";
						url = GameValue.getSdkUrl() + ":16668/513";
						break;  
					case 3:  
						encodedAccount = StringUtil.encode(account, "");
						encodedPassword = StringUtil.encode(password, "");
						
						requestBody = "{\"email\":\"" + encodedAccount + "\","
								+ "\"password\":\"" + encodedPassword  
								+ GameValue.getDevicePayload() + "\","
								+ "\"mailcheckcode\":\"" + checkCode + "\"}";
						url = GameValue.getSdkUrl() + ":16668/515";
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
				AccountResponse response = gson.fromJson(reply, AccountResponse.class);
				sendData = gson.toJson(response);
				
				// On "00" senddata keeps the re-serialized response; otherwise it is replaced by
				// the bare error code.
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
			
			// Unlike the connection-failure message, this one also echoes account, password and
			// countryCode, so the handler can reuse the credentials after a successful
			// registration.
			Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("senddata", sendData);
            b.putBoolean("sendresult", sendResult);
            b.putString("account", account);
            b.putString("password", password);
            b.putString("phoneTitle", countryCode);
            msg.setData(b);
            handler.sendMessage(msg);
		}
		
	};

}
