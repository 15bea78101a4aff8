/*
 * Obtains a login id for this device on a background thread and reports it to a Handler. The task
 * posts the game id, channel and two device identifiers, and parses an AccountResponse. On success
 * it stores the returned login id as the fast account in GameValue. The final Message carries
 * "senddata", "sendresult" and "account".
 */
package com.jalvavan.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.HttpSend;
import com.jalvavan.response.AccountResponse;

public class DeviceLogin {
	
	private Activity activity;
	private Handler handler;
	
	public DeviceLogin(Activity activity) {
		this.activity = activity;
	}
	
    public void execute(Handler handler) {			
		this.handler = handler;
		new Thread(task).start();
    }

	Runnable task = new Runnable() {
		@Override
		public void run() {
			Boolean sendResult = false;
			String sendData = "";
			// Stays empty unless the server answers "00", so the handler sees an empty account on
			// every failure.
			String account = "";
			try {
				String url = GameValue.getSdkUrl() + ":16668/517";
				// equipmenttype is fixed at "1" and equipmentid3 is always sent empty; only the
				// android id and encoded device id vary.
				String requestBody = "{\"gameid\":\"" + GameValue.getGameIdString() + "\"," 
								 + "\"equipmenttype\":\"1\","
								 + "\"equipmentid1\":\"" + GameValue.getAndroidId() + "\","
								 + "\"equipmentid2\":\"" + GameValue.getEncodedDeviceId() + "\","
								 + "\"equipmentid3\":\"\","
								 + "\"channelid\":\"" + GameValue.getChannel() + "\"}";
				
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
					// The server-assigned id goes into the same fast-account store that
					// AccountLogin writes on its own success.
					account = response.getLoginid();
					GameValue.setFastAccount(account);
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
            msg.setData(b);
            handler.sendMessage(msg);
		}
		
	};

}
