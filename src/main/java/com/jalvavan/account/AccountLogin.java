/*
 * Logs in with a stored login id on a background thread and reports the outcome to a Handler.
 * execute saves the id and handler in fields, then starts a thread that runs task. The task builds
 * a JSON body from the id and an MD5 of its prefix, and posts it to the SDK server. It parses a
 * LoginResponse and, on success, records the account in GameValue. Every path ends by sending one
 * Message with "senddata" and "sendresult".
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
import com.jalvavan.response.LoginResponse;

public class AccountLogin {
	
	private Activity activity;
	private Handler handler;
	private String loginId;
	
	public AccountLogin(Activity activity) {
		this.activity = activity;
	}
	
    /**
     * Returns at once; the result arrives later as a Message on the handler, so the handler must
     * be ready to receive from another thread.
     */
    public void execute(String loginId, Handler handler) {	
		this.handler = handler;
		this.loginId = loginId;
		new Thread(task).start();
    }

	Runnable task = new Runnable() {
		@Override
		public void run() {
			Boolean sendResult = false;
			String sendData = "";
			try {
				// The password is derived from the first 5 characters of the login id
				String password = String.copyValueOf(loginId.toCharArray(), 0, 5);
				password = Md5Util.md5Hex(password);
				String requestBody = "{\"loginid\":\"" + loginId + "\","
						 		 + "\"password\":\"" + password
						 		 + GameValue.getDevicePayload() + "\"}";
				String url = GameValue.getSdkUrl() + ":16668/518";

				String reply = HttpSend.Post(url, requestBody);

				// A reply containing this connection-failure text is reported as
				// GameValue.ErrorString with sendresult false, and parsing is skipped.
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
				
				// Error code "00" marks success; only then is the id saved as the fast account and
				// the parsed response kept as the login response.
				if(response.getError().equals("00"))
				{
					GameValue.setFastAccount(loginId);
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
