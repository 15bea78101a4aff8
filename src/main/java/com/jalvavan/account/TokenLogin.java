/*
 * Exchanges the stored login id, game id and token for role information on a background thread.
 * The task posts these values from GameValue and parses a RoleResponse. On "00" it saves the
 * result with GameValue.setRoleInfo. It then sends "senddata" and "sendresult" to the handler when
 * a handler is present.
 */
package com.jalvavan.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.HttpSend;
import com.jalvavan.response.RoleResponse;

public class TokenLogin {
	
	private Activity activity;
	private Handler handler;
	
	public TokenLogin(Activity activity) {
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
			try {
				String url = GameValue.getSdkUrl() + ":16668/523";
				
				// Every field comes from GameValue, so a prior successful login must have stored
				// the login id and token.
				String requestBody = "{\"loginid\":\"" + GameValue.getLoginid() + "\","
								+ "\"gameid\":\"" + GameValue.getGameid() + "\","
						 		+ "\"token\":\"" + GameValue.getToken() + "\"}";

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
				RoleResponse response = gson.fromJson(reply, RoleResponse.class);
				sendData = gson.toJson(response);
				
				// Role info is stored only on "00"; any other code becomes senddata.
				if(response.getError().equals("00"))
				{
					GameValue.setRoleInfo(response);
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
            
            // With a null handler, the connection-failure send above throws inside the try. This
            // check then skips the final send, so execute(null) still performs the request and
            // stores role info on success.
            if(handler != null)
    			handler.sendMessage(msg);
		}
		
	};

}
