/*
 * Binds an existing account to the current login in one of two modes. bind() uses an account name
 * (bindType 1, route 510). bindWithCountry() uses a country code and mobile phone number (bindType
 * 2, route 511). Both store their arguments and start the same task, which switches on bindType to
 * build the body. The password is sent as an MD5 hex digest. On "00" only the fast account is
 * cleared. The final bundle returns account, password and the country code as phoneTitle.
 */
package com.jalvavan.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.HttpSend;
import com.jalvavan.function.Md5Util;
import com.jalvavan.function.StringUtil;
import com.jalvavan.response.AccountResponse;

public class OldAccountBinder {
	
	private Activity activity;
	private Handler handler;
	private int loginType;
	/**
	 * 1 for a name binding and 2 for a phone binding. Set by the entry method before the thread
	 * starts, and read by task to choose the body and the route.
	 */
	private int bindType;
	private String account = "";
	private String password = "";
	/**
	 * Set only by bindWithCountry. It stays "" on an instance where only bind() has been called.
	 */
	private String countryCode = "";

	public OldAccountBinder(Activity activity) {
		this.activity = activity;
	}
	
    public void bind(int loginType, String account, String password, Handler handler) {
		bindType = 1;
		this.handler = handler;
		this.loginType = loginType;
		this.account = account;
		this.password = password;
		new Thread(task).start();
    }
    
    public void bindWithCountry(int loginType, String countryCode, String mobilePhone, String password, Handler handler) {
		bindType = 2;
		this.handler = handler;
		this.loginType = loginType;
		this.countryCode = countryCode;
		// The phone number is kept in account so that task and the result bundle handle both modes
		// the same way.
		this.account = mobilePhone;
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
				
				// Both modes send the MD5 hex digest of the password, whereas NewAccountBinder
				// sends the password URL-encoded.
				String hashedPassword = Md5Util.md5Hex(password);
				
				// Each entry method sets bindType before it starts the thread, so this switch
				// picks the matching body and route.
				switch (bindType) {  
					case 1:
						String encodedAccount = StringUtil.encode(account, "");
						
						requestBody = "{\"loginid\":\"" + GameValue.getLoginid() + "\","
								+ "\"token\":\"" + GameValue.getToken() + "\","
								+ "\"name\":\"" + encodedAccount + "\","
								+ "\"password\":\"" + hashedPassword
								+ GameValue.getDevicePayload() + "\"}";
						url = GameValue.getSdkUrl() + ":16668/510";
						break; 
					case 2:  
						// The country code and phone number are put in the body as given, without
						// URL encoding.
						requestBody = "{\"loginid\":\"" + GameValue.getLoginid() + "\","
								+ "\"token\":\"" + GameValue.getToken() + "\","
								+ "\"countrycode\":\"" + countryCode + "\","
								+ "\"mobilephone\":\"" + account + "\","
								+ "\"password\":\"" + hashedPassword
								+ GameValue.getDevicePayload() + "\"}";
						url = GameValue.getSdkUrl() + ":16668/511";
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
				
				if(response.getError().equals("00"))
				{
					// Unlike NewAccountBinder, success does not save login parameters here. The
					// caller gets the account and password back in the bundle instead.
					GameValue.clearFastAccount();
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
            b.putString("account", account);
            b.putString("password", password);
            // phoneTitle carries the country code, which is empty after a name binding.
            b.putString("phoneTitle", countryCode);
            msg.setData(b);
            handler.sendMessage(msg);
		}
		
	};

}
