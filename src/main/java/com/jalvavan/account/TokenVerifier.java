/*
 * Asks the SDK server, on a background thread, whether the stored token is still valid, and
 * reports the answer to a Handler. verifyToken saves the handler and an extra text fragment, then
 * starts verifyTask, which posts the login id, game id and token from GameValue to path 524 on
 * port 16668 and parses the reply into a BaseResponse. The handler gets one Message with the
 * "senddata" and "sendresult" keys that LoginRequest also uses, so the same handler code can read
 * both.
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

public class TokenVerifier {
    private Handler resultHandler;
    private Activity activity;
    /**
     * Spliced in raw after the token value and before the closing quote and brace, so it must
     * already be text that continues that JSON string.
     */
    private String profileFields;

    public TokenVerifier(Activity activity) {
        this.activity = activity;
    }

    public void verifyToken(String profileFields, Handler handler) {
        this.resultHandler = handler;
        this.profileFields = profileFields;
        new Thread(verifyTask).start();
    }

    Runnable verifyTask = new Runnable() {
        public void run() {
            boolean success = false;
            String resultMsg = "";

            try {
                String requestBody = "{\"loginid\":\"" + GameValue.getLoginid() +
                                     "\",\"gameid\":\"" + GameValue.getGameid() +
                                     "\",\"token\":\"" + GameValue.getToken() + profileFields + "\"}";

                String apiUrl = GameValue.getSdkUrl() + ":16668/524";
                String response = HttpSend.Post(apiUrl, requestBody);

                // Connection failure is reported as GameValue.ErrorString with sendresult false
                // and an early return, before any parsing.
                if (response.contains("HttpHostConnectException: Connection")) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("senddata", GameValue.ErrorString);
                    bundle.putBoolean("sendresult", success);
                    msg.setData(bundle);
                    resultHandler.sendMessage(msg);
                    return;
                } else {
                    Gson gson = new Gson();
                    BaseResponse baseResponse = gson.fromJson(response, BaseResponse.class);
                    // On success the message is the full parsed response as JSON; on failure it
                    // becomes only the error code.
                    resultMsg = gson.toJson(baseResponse);

                    if (baseResponse.getError().equals("00")) {
                        success = true;
                    } else {
                        resultMsg = baseResponse.getError();
                    }
                }
            } catch (Exception e) {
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
