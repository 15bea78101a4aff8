/*
 * Changes the password of an account given by name, by phone or by email. Each changeBy… method
 * sets changeType (1, 2 or 3), stores its arguments and starts task on a new thread. task hashes
 * the old password with MD5, URL-encodes the new one and posts to route 503, 504 or 505 according
 * to changeType. On "00" it saves the new password through GameValue.setPassword. The outcome goes
 * to the Handler with "senddata" and "sendresult".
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
import com.jalvavan.response.BaseResponse;

public class PasswordChanger {
	
	private Activity activity;
	private Handler handler;
	private int actionType;
	/**
	 * 1 means name, 2 means phone, 3 means email. Written by the entry method before the thread
	 * starts, and used by task to select the body and the route.
	 */
	private int changeType;
	/**
	 * Holds the account name, the mobile phone number or the email address, depending on
	 * changeType.
	 */
	private String name = "";
	/**
	 * Used only when changeType is 2. Otherwise it keeps "" or whatever an earlier changeByPhone
	 * on this instance left.
	 */
	private String countryCode = "";
	private String oldPassword = "";
	private String newPassword = "";

	public PasswordChanger(Activity activity) {
		this.activity = activity;
	}
	
    public void changeByAccount(int actionType, String name, String oldPassword, String newPassword, Handler handler) {
		changeType = 1;
		this.handler = handler;
		this.actionType = actionType;
		this.name = name;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		new Thread(task).start();
    }
    
    /**
     * name holds the mobile phone number in this mode and is sent as "mobilephone".
     */
    public void changeByPhone(int actionType, String name, String countryCode, String oldPassword, String newPassword, Handler handler) {
		changeType = 2;
		this.handler = handler;
		this.actionType = actionType;
		this.name = name;
		this.countryCode = countryCode;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		new Thread(task).start();
    }
    
    public void changeByEmail(int actionType, String name, String oldPassword, String newPassword, Handler handler) {
		changeType = 3;
		this.handler = handler;
		this.actionType = actionType;
		this.name = name;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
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
				
				// The two passwords travel in different forms: the old one as an MD5 hex digest,
				// the new one URL-encoded with the default charset. Example: a new password of "a
				// b" is sent as "a+b".
				String hashedOldPassword = Md5Util.md5Hex(oldPassword);
				String encodedNewPassword = StringUtil.encode(newPassword, "");
				
				switch (changeType) {  
					// The account name is URL-encoded before it goes into the "name" field.
					case 1:
						String encodedName = StringUtil.encode(name, "");
						
						requestBody = "{\"loginid\":\"" + GameValue.getLoginid() + "\","
								+ "\"token\":\"" + GameValue.getToken() + "\","
								+ "\"name\":\"" + encodedName + "\","
								+ "\"oldpassword\":\"" + hashedOldPassword + "\","
								+ "\"newpassword\":\"" + encodedNewPassword + "\"}";
						url = GameValue.getSdkUrl() + ":16668/503";
						break; 
					// The country code and phone number go into the body as typed, with no URL
					// encoding, unlike the name and the email.
					case 2:  
						requestBody = "{\"loginid\":\"" + GameValue.getLoginid() + "\","
								+ "\"token\":\"" + GameValue.getToken() + "\","
								+ "\"countrycode\":\"" + countryCode + "\","
								+ "\"mobilephone\":\"" + name + "\","
								+ "\"oldpassword\":\"" + hashedOldPassword + "\","
								+ "\"newpassword\":\"" + encodedNewPassword + "\"}";
						url = GameValue.getSdkUrl() + ":16668/504";
						break;  
					// The email is URL-encoded, so an "@" is sent as "%40".
					case 3:  
						String encodedEmail = StringUtil.encode(name, "");
						
						requestBody = "{\"loginid\":\"" + GameValue.getLoginid() + "\","
								+ "\"token\":\"" + GameValue.getToken() + "\","
								+ "\"email\":\"" + encodedEmail + "\","
								+ "\"oldpassword\":\"" + hashedOldPassword + "\","
								+ "\"newpassword\":\"" + encodedNewPassword + "\"}";
						url = GameValue.getSdkUrl() + ":16668/505";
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
					// The plain new password, not its encoded form, replaces the stored one. This
					// happens only on "00".
					GameValue.setPassword(newPassword);
					sendResult = true;
				}
				else
				{
					// On any other code, senddata becomes the bare error code.
					sendData = response.getError();
				}

			} catch (Exception e) {
				sendData = e.toString();
			}
			
			Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("senddata", sendData);
            b.putBoolean("sendresult", sendResult);
            msg.setData(b);
            handler.sendMessage(msg);
		}
		
	};

}
