/*
 * Creates, renames or updates a game role on the SDK server from a background thread. Each public
 * method records a mode, the server id, the name and, except for rename, the level in fields, then
 * starts requestTask. The task builds a JSON body from those fields plus the login id and token
 * read from GameValue, posts it to port 17888 and parses the reply as a LoginResponse, treating
 * error code "00" as success.
 */
package com.jalvavan.account;

import android.app.Activity;

import com.google.gson.Gson;
import com.jalvavan.common.GameValue;
import com.jalvavan.function.HttpSend;
import com.jalvavan.response.LoginResponse;

public class RoleRequest {
    /**
     * The mode selects the path: 0 posts to 606, 1 to 605 and 2 to 607.
     */
    private int requestMode;  // 0=createRole, 1=renameRole, 2=updateRole
    private int serverId;
    /**
     * renameRole does not reset this, so it keeps the last level set; the rename body leaves it
     * out anyway.
     */
    private int gameLevel;
    private String nameInGame;
    private Activity activity;

    public RoleRequest(Activity activity) {
        this.activity = activity;
    }

    public void createRole(int serverId, int level, String name) {
        this.requestMode = 0;
        this.nameInGame = name;
        this.serverId = serverId;
        this.gameLevel = level;
        new Thread(requestTask).start();
    }

    /**
     * A rename carries no level, so gameLevel is left as an earlier call set it.
     */
    public void renameRole(int serverId, String name) {
        this.requestMode = 1;
        this.nameInGame = name;
        this.serverId = serverId;
        new Thread(requestTask).start();
    }

    public void updateRole(int serverId, int level, String name) {
        this.requestMode = 2;
        this.serverId = serverId;
        this.gameLevel = level;
        this.nameInGame = name;
        new Thread(requestTask).start();
    }

    Runnable requestTask = new Runnable() {
        public void run() {
            Boolean success = false;
            String resultMsg = "";

            try {
                String requestBody = "";
                String apiUrl = "";

                switch (requestMode) {
                    case 2:
                        // Update and create build the same body and differ only in the endpoint
                        // path; login id and token are read from GameValue when the thread runs,
                        // not when the public method was called.
                        requestBody = "{\"loginid\":\"" + GameValue.getLoginid() +
                                      "\",\"token\":\"" + GameValue.getToken() +
                                      "\",\"serverid\":\"" + serverId +
                                      "\",\"gamelv\":\"" + gameLevel +
                                      "\",\"nameingame\":\"" + nameInGame + GameValue.getDevicePayload() + "\"}";
                        apiUrl = GameValue.getSdkUrl() + ":17888/607";
                        break;

                    case 1:
                        requestBody = "{\"loginid\":\"" + GameValue.getLoginid() +
                                      "\",\"token\":\"" + GameValue.getToken() +
                                      "\",\"serverid\":\"" + serverId +
                                      "\",\"nameingame\":\"" + nameInGame + GameValue.getDevicePayload() + "\"}";
                        apiUrl = GameValue.getSdkUrl() + ":17888/605";
                        break;

                    case 0:
                        requestBody = "{\"loginid\":\"" + GameValue.getLoginid() +
                                      "\",\"token\":\"" + GameValue.getToken() +
                                      "\",\"serverid\":\"" + serverId +
                                      "\",\"gamelv\":\"" + gameLevel +
                                      "\",\"nameingame\":\"" + nameInGame + GameValue.getDevicePayload() + "\"}";
                        apiUrl = GameValue.getSdkUrl() + ":17888/606";
                        break;

                    // A mode outside 0 to 2 ends the task before any network call.
                    default:
                        return;
                }

                String response = HttpSend.Post(apiUrl, requestBody);

                // On a connection failure the task ends here without parsing the reply.
                if (response.contains("HttpHostConnectException: Connection")) {
                    return;
                }

                Gson gson = new Gson();
                LoginResponse loginResponse = gson.fromJson(response, LoginResponse.class);
                resultMsg = gson.toJson(loginResponse);

                // As in the login flow, only "00" counts as success; any other code replaces the
                // serialized response with just that code.
                if (loginResponse.getError().equals("00")) {
                    success = true;
                } else {
                    resultMsg = loginResponse.getError();
                }

            } catch (Exception e) {
                resultMsg = e.toString();
            }
        }
    };
}
