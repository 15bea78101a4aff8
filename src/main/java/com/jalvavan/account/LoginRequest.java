/*
 * Sends a login request on a background thread and reports the outcome to the caller's Handler.
 * sendRequest and sendRequestWithCountry store the request type, credentials and handler in
 * fields, then start a new Thread on the shared requestRunnable. The runnable reads those fields,
 * builds a JSON body and endpoint for the type, posts it through HttpSend.Post and parses the
 * reply with Gson into a LoginResponse. Every path ends with exactly one Message whose bundle
 * holds "senddata" (text) and "sendresult" (boolean), and on error code "00" the login parameters
 * and response are also kept in GameValue.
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

public class LoginRequest {
    private Handler resultHandler;
    private Activity activity;
    /**
     * Picks the branch in requestRunnable: 4 is account login (path 507), 2 is phone (519) and 3
     * is email (520), all on port 16668; any other value leaves body and URL empty.
     */
    private int requestType;
    private String account = "";
    private String password = "";
    /**
     * Only sendRequestWithCountry writes this, so a plain sendRequest on the same instance keeps
     * whatever country code an earlier call left.
     */
    private String countryCode = "";

    public LoginRequest(Activity activity) {
        this.activity = activity;
    }

    /**
     * The fields are written before the thread starts, so the runnable reads these values; a
     * second call on the same instance while one runs would overwrite the fields that run is still
     * reading.
     */
    public void sendRequest(int type, String acc, String pass, Handler handler) {
        this.resultHandler = handler;
        this.requestType = type;
        this.account = acc;
        this.password = pass;
        new Thread(requestRunnable).start();
    }

    public void sendRequestWithCountry(int type, String country, String acc, String pass, Handler handler) {
        this.resultHandler = handler;
        this.requestType = type;
        this.account = acc;
        this.password = pass;
        this.countryCode = country;
        new Thread(requestRunnable).start();
    }

    // Main request execution
    Runnable requestRunnable = new Runnable() {
        public void run() {
            boolean success = false;
            String resultMsg = "";

            try {
                String requestBody = "";
                String apiUrl = "";

                switch (requestType) {
                    case 4: // Account login
                        // The password goes out as its MD5 hex digest; the account name passes
                        // through StringUtil.encode, while the phone branch below sends the number
                        // as typed.
                        requestBody = "{\"name\":\"" + StringUtil.encode(account, "") +
                                      "\",\"password\":\"" + Md5Util.md5Hex(password) + GameValue.getDevicePayload() + "\"}";
                        apiUrl = GameValue.getSdkUrl() + ":16668/507";
                        break;

                    case 2: // Phone login
                        requestBody = "{\"countrycode\":\"" + countryCode + "\",\"mobilephone\":\"" + account +
                                      "\",\"password\":\"" + Md5Util.md5Hex(password) + GameValue.getDevicePayload() + "\"}";
                        apiUrl = GameValue.getSdkUrl() + ":16668/519";
                        break;

                    case 3: // Email login
                        requestBody = "{\"email\":\"" + StringUtil.encode(account, "") +
                                      "\",\"password\":\"" + Md5Util.md5Hex(password) + GameValue.getDevicePayload() + "\"}";
                        apiUrl = GameValue.getSdkUrl() + ":16668/520";
                        break;
                }

                String response = HttpSend.Post(apiUrl, requestBody);

                // A connection failure shows up as text in the returned string rather than as an
                // exception, so this branch sends GameValue.ErrorString with sendresult false and
                // returns before that text reaches the JSON parser.
                if (response.contains("HttpHostConnectException: Connection")) {
                    // Network error
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("senddata", GameValue.ErrorString);
                    bundle.putBoolean("sendresult", success);
                    msg.setData(bundle);
                    resultHandler.sendMessage(msg);
                    return;
                } else {
                    Gson gson = new Gson();
                    LoginResponse loginResponse = gson.fromJson(response, LoginResponse.class);
                    // On success the message is the whole LoginResponse re-serialized as JSON; on
                    // failure it is replaced by the bare error code.
                    resultMsg = gson.toJson(loginResponse);

                    if (loginResponse.getError().equals("00")) {
                        // Save login params for future use
                        GameValue.setLoginParams(requestType, account, password, countryCode);
                        GameValue.setLoginResponse(loginResponse);
                        success = true;
                    } else {
                        resultMsg = loginResponse.getError();
                    }
                }
            } catch (Exception e) {
                // Any exception, including a null response or malformed JSON, ends here with its
                // toString as the message and success still false, so the handler still receives
                // one message.
                resultMsg = e.toString();
            }

            // Send result to UI thread
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("senddata", resultMsg);
            bundle.putBoolean("sendresult", success);
            msg.setData(bundle);
            resultHandler.sendMessage(msg);
        }
    };
}
