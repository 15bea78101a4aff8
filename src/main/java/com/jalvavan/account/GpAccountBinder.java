/*
 * Binds a Google Play identity (id plus display name) on a background thread and reports the
 * result to a Handler. execute stores the id, name and handler, then starts task. The task derives
 * the password from an MD5 of the id's prefix and builds the JSON body. It posts to the SDK server
 * and parses a LoginResponse. On "00" it records the account and login response in GameValue, and
 * it always ends with one Message holding "senddata" and "sendresult".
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
import com.jalvavan.response.LoginResponse;

public class GpAccountBinder {
	
	private Activity activity;
	private Handler handler;
	private String gpId;
	private String gpName;
	
	public GpAccountBinder(Activity activity) {
		this.activity = activity;
	}
	
    public void execute(String gpId, String gpName, Handler handler) {
    	
		this.handler = handler;
		this.gpId = gpId;
		this.gpName = gpName;
		
		new Thread(task).start();
    }

	Runnable task = new Runnable() {
		@Override
		public void run() {
			Boolean sendResult = false;
			String sendData = "";
			try {
				String url = GameValue.getSdkUrl() + ":16668/525";
				
				// The password is derived from the first 8 (or 4) characters of the id
				String password = "";

				// A 12-character id hashes its first 8 characters and a 5-character id its first
				// 4; fewer than 4 characters makes copyValueOf throw into the catch.
				if (gpId.length() >= 8) {  
					password = String.copyValueOf(gpId.toCharArray(), 0, 8);
				}
				else {  
					password = String.copyValueOf(gpId.toCharArray(), 0, 4);
				}
				password = Md5Util.md5Hex(password);
				// Only gpName goes through escapeJson; gpId is inserted verbatim.
				// GameValue.getDevicePayload() text sits between the password hash and its closing
				// quote.
				String requestBody = "{\"gpid\":\"" + gpId + "\","
						 		 + "\"gpname\":\"" + StringUtil.escapeJson(gpName) + "\","
						 		 + "\"password\":\"" + password
						 		 + GameValue.getDevicePayload() + "\"}";

				String reply = HttpSend.Post(url, requestBody);
				
				// A connection failure is reported as GameValue.ErrorString with sendresult false,
				// and GameValue is left unchanged.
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
				LoginResponse response = gson.fromJson(reply, LoginResponse.class);
				sendData = gson.toJson(response);
				
				// Only "00" stores the Play account and the login response; any other code
				// replaces senddata with that code.
				if(response.getError().equals("00"))
				{
					GameValue.setGpAccount(gpId, gpName);
					GameValue.setLoginResponse(response);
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
            msg.setData(b);
            handler.sendMessage(msg);
		}
		
	};

}
