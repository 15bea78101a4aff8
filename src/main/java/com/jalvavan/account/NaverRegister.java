/*
 * Registers a name and password for the current Naver identity on a background thread and reports
 * the result to a Handler. execute stores the credentials and starts task. The task encodes them
 * and combines them with the Naver id and token already held in GameValue. It posts the body and
 * parses a BaseResponse. On success it saves the credentials as login parameters, and the final
 * Message echoes account and password.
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

public class NaverRegister {
	
	private Activity activity;
	private Handler handler;
	private String account = "";
	private String password = "";
	private String reserved1 = "";
	private String reserved2 = "";

	public NaverRegister(Activity activity) {
		this.activity = activity;
	}
	
    public void execute(String account, String password, Handler handler) {
		
		this.handler = handler;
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
				String url = GameValue.getSdkUrl() + ":16668/537";

				String encodedPassword = StringUtil.encode(password, "");
				String encodedAccount = StringUtil.encode(account, "");

				// The Naver id and token come from GameValue rather than from execute, so they
				// must already be stored before this runs. The device payload follows the Naver id
				// inside its quoted value.
				String requestBody = "{\"naverid\":\"" + GameValue.getNaverId()
						 		+ GameValue.getDevicePayload() + "\","
						 		+ "\"token\":\"" + GameValue.getToken() + "\","
						 		+ "\"name\":\"" + encodedAccount + "\","
						 		+ "\"password\":\"" + encodedPassword + "\"}"; 
				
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
				
				// Any code other than "00" replaces senddata with that code and leaves the login
				// parameters unchanged.
				if(response.getError().equals("00"))
				{
					// Stores the credentials under type 4, the same value AccountRegister uses for
					// name-and-password registration.
					GameValue.setLoginParams(4, account, password, "");
					sendResult = true;
				}
				else
				{
					sendData = response.getError();
				}

			} catch (Exception e) {
				sendData = e.toString();
			}
			
			// Echoes account and password on every path except connection failure, whether the
			// request succeeded or not.
			Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("senddata", sendData);
            b.putBoolean("sendresult", sendResult);
            b.putString("account", account);
            b.putString("password", password);
            msg.setData(b);
            handler.sendMessage(msg);
		}
		
	};

}
