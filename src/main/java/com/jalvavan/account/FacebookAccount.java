/*
 * Binds or logs in a Facebook identity on a background thread and reports the outcome to a
 * Handler. Both execute overloads set the shared fields and start task; only the four-argument
 * form supplies save-data entries. The task hashes a prefix of companyId as the password and
 * builds an fbsavedata JSON array. It posts to the SDK server and parses a LoginResponse. On "00"
 * it stores the Facebook account and the response in GameValue, then sends one Message with
 * "senddata" and "sendresult".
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

public class FacebookAccount {
	
	private Activity activity;
	private Handler handler;
	private String companyId;
	private String fbName;
	/**
	 * Null selects the single placeholder entry "0"; otherwise each element is sent, quoted, in
	 * fbsavedata.
	 */
	private String[] saveData;
	private LoginResponse lastResponse = null;
	
	public FacebookAccount(Activity activity) {
		this.activity = activity;
	}
	
    /**
     * Clears saveData so that an array from an earlier four-argument call is not sent again.
     */
    public void execute(String companyId, String fbName, Handler handler) {
    	
		this.handler = handler;
		this.companyId = companyId;
		this.fbName = fbName;
		this.saveData = null;

		new Thread(task).start();

    }
    
    public void execute(String companyId, String fbName, String[] saveData, Handler handler) {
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
				String url = GameValue.getSdkUrl() + ":16668/535";
				String requestBody = "{\"fbcompanyid\":\"" + companyId + "\","
				 				+ "\"fbsavedata\":[";
				// The password is derived from the first 8 (or 4) characters of the id
				String password = "";
				// A 10-character id hashes its first 8 characters and a 6-character id its first
				// 4; under 4 characters, copyValueOf throws and the catch reports the exception
				// text.
				if (companyId.length() >= 8) {  
					password = String.copyValueOf(companyId.toCharArray(), 0, 8);
				}
				else {  
					password = String.copyValueOf(companyId.toCharArray(), 0, 4);
				}
				password = Md5Util.md5Hex(password);
				if (saveData != null) {
					// Each element except the last gets both quotes and a trailing comma; the last
					// keeps only its opening quote, which the "\"]," appended below closes. For
					// {"a","b"} this builds ["a", "b"].
					for (int i = 0; i < saveData.length; ++i) {
						if(i == saveData.length - 1) {
							 requestBody += "\"" + saveData[i];
						}
						else {
							 requestBody += "\"" + saveData[i] + "\", ";
						} 
		            }
					// fbName passes through StringUtil.escapeJson, while companyId and the
					// saveData elements are inserted without escaping.
					requestBody +=  "\"],"
							+ "\"fbname\":\"" + StringUtil.escapeJson(fbName) + "\","
							+ "\"password\":\"" + password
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
					LoginResponse response = gson.fromJson(reply, LoginResponse.class);
					sendData = gson.toJson(response);
					// On "00" the id and name are stored as the Facebook account and the response
					// as the login response; any other code becomes senddata.
					if(response.getError().equals("00"))
					{
						GameValue.setFbAccount(companyId, fbName);
						GameValue.setLoginResponse(response);
						sendResult = true;
					}
					else
					{
						sendData = response.getError();
					}
					
				}
				else {
					// Without save data the array is ["0"]; the rest of the body and the reply
					// handling match the branch above.
					requestBody +=  "\"0"
							+ "\"],"
							+ "\"fbname\":\"" + StringUtil.escapeJson(fbName) + "\","
							+ "\"password\":\"" + password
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
					LoginResponse response = gson.fromJson(reply, LoginResponse.class);
					sendData = gson.toJson(response);

					if(response.getError().equals("00"))
					{
						GameValue.setFbAccount(companyId, fbName);
						GameValue.setLoginResponse(response);
						sendResult = true;
					}
					else
					{
						sendData = response.getError();
					}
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
