/*
 * Binds a Facebook identity to the account that is currently logged in, by posting it to the SDK
 * server on a background thread and reporting the outcome through the caller's Handler. login()
 * stores its arguments in fields and starts task; task reads those fields when the thread runs,
 * builds the JSON body, posts it and, on success, records the Facebook account in GameValue. Every
 * path through task ends by sending a Message whose bundle holds "senddata" (text) and
 * "sendresult" (boolean).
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

public class FacebookLoginRequest {
	
	private Activity activity;
	private Handler handler;
	private String companyId = "";
	private String fbName = "";
	private String[] saveData;

	public FacebookLoginRequest(Activity activity) {
		this.activity = activity;
	}
	
    public void login(String companyId, String fbName, String[] saveData, Handler handler) {
		this.handler = handler;
		this.companyId = companyId;
		this.fbName = fbName;
		this.saveData = saveData;
		new Thread(task).start();
    }

	Runnable task = new Runnable() {
		@Override
		public void run() {
			Boolean sendResult = false;
			String sendData = "";
			try {
				// Each request has its own route under port 16668 of the SDK URL; this one uses
				// 536.
				String url = GameValue.getSdkUrl() + ":16668/536";

				String requestBody = "{\"loginid\":\"" + GameValue.getLoginid() + "\","
						 		+ "\"token\":\"" + GameValue.getToken() + "\","
						 		+ "\"fbcompanyid\":\"" + companyId + "\","
						 		+ "\"fbsavedata\":[";
				// saveData becomes a JSON array of quoted strings, with a comma before every item
				// after the first: {"a","b"} gives ["a","b"], and an empty array gives []. A null
				// saveData throws here and is reported through the catch.
				for (int i = 0; i < saveData.length; ++i) {
					if (i > 0) {
						requestBody += ",";
					}
					requestBody += "\"" + saveData[i] + "\"";
				}
				requestBody += "],"
						+ "\"fbname\":\"" + fbName + "\"}";
				
				String reply = HttpSend.Post(url, requestBody);
				
				// A reply that contains this connection-failure text is not parsed as JSON. The
				// Handler gets GameValue.ErrorString with sendresult false, and task returns
				// early.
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
				// senddata starts as the re-serialized response. It stays that way on success and
				// is replaced by the bare error code otherwise.
				sendData = gson.toJson(response);
				
				// Only the error code "00" counts as success, and only then is the Facebook
				// company id and name saved.
				if(response.getError().equals("00"))
				{
					GameValue.setFbAccount(companyId, fbName);
					sendResult = true;
				}
				else
				{
					sendData = response.getError();
				}

			} catch (Exception e) {
				// A network or parsing exception is passed on as its toString() text, with
				// sendresult still false.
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
