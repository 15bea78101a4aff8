/*
 * Links a Naver id and name to the logged-in account. The flow matches the other login requests:
 * login() fills the fields and starts task; task posts loginid, token, naverid and navername; it
 * stores the account only when the server answers "00". Results reach the Handler in one bundle
 * with keys "senddata" and "sendresult".
 */
package com.jalvavan.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.HttpSend;
import com.jalvavan.response.BaseResponse;

public class NaverLoginRequest {
	
	private Activity activity;
	private Handler handler;
	private String id = "";
	private String name = "";

	public NaverLoginRequest(Activity activity) {
		this.activity = activity;
	}
	
    public void login(String id, String name, Handler handler) {
		this.handler = handler;
		this.id = id;
		this.name = name;
		new Thread(task).start();
    }

	Runnable task = new Runnable() {
		@Override
		public void run() {
			Boolean sendResult = false;
			String sendData = "";
			try {
				// Route 531 on port 16668 of the SDK URL.
				String url = GameValue.getSdkUrl() + ":16668/531";

				String requestBody = "{\"loginid\":\"" + GameValue.getLoginid() + "\","
						 		+ "\"token\":\"" + GameValue.getToken() + "\","
						 		+ "\"naverid\":\"" + id + "\","
						 		+ "\"navername\":\"" + name + "\"}";
				
				String reply = HttpSend.Post(url, requestBody);
				
				// A reply that contains the connection-failure text is reported as
				// GameValue.ErrorString without parsing, and the thread ends here.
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
				
				// Success ("00") saves the Naver id and name through GameValue.setNaverAccount.
				// Any other code is sent back as senddata.
				if(response.getError().equals("00"))
				{
					GameValue.setNaverAccount(id, name);
					sendResult = true;
				}
				else
				{
					sendData = response.getError();
				}

			} catch (Exception e) {
				// Any exception becomes senddata as its toString() text; sendresult stays false.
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
