/*
 * Binds a new name-and-password account to the current login through route 509. bind() stores the
 * arguments and starts task on its own thread. task URL-encodes the name and password, posts them,
 * and on "00" saves them as the login parameters and clears the fast account. The final message
 * also carries the account, the password and an empty phoneTitle, so a receiving handler can log
 * in with them.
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

public class NewAccountBinder {
	
	private Activity activity;
	private Handler handler;
	private int loginType;
	private String account = "";
	private String password = "";

	public NewAccountBinder(Activity activity) {
		this.activity = activity;
	}
	
    public void bind(int loginType, String account, String password, Handler handler) {
		this.handler = handler;
		this.loginType = loginType;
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
				String url = GameValue.getSdkUrl() + ":16668/509";

				// Both values are encoded with the charset set by StringUtil.init(), since the
				// charset argument is empty, so init() must have run before this point.
				String encodedPassword = StringUtil.encode(password, "");
				String encodedAccount = StringUtil.encode(account, "");

				// The device payload is appended directly after the encoded password, inside the
				// same JSON string value. It is not sent as a separate field.
				String requestBody = "{\"loginid\":\"" + GameValue.getLoginid() + "\","
						 		+ "\"token\":\"" + GameValue.getToken() + "\","
						 		+ "\"name\":\"" + encodedAccount + "\","
						 		+ "\"password\":\"" + encodedPassword
						 		+ GameValue.getDevicePayload() + "\"}";
				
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
					// The plain (not encoded) account and password are saved with an empty fourth
					// argument, and then the fast account is cleared.
					GameValue.setLoginParams(loginType, account, password, "");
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
			
			// The final message carries account, password and an empty phoneTitle on both success
			// and failure. The early connection-failure message does not carry these keys.
			Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("senddata", sendData);
            b.putBoolean("sendresult", sendResult);
            b.putString("account", account);
            b.putString("password", password);
            b.putString("phoneTitle", "");
            msg.setData(b);
            handler.sendMessage(msg);
		}
		
	};

}
