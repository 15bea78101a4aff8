/*
 * Adapts a game's platform requests into calls on GameSDK and GamePay, and reports results back
 * through handlePlatformResponse. handlePlatformRequest maps each numeric request code to a
 * handler, and each handler reads its input from pipe-separated text by field position. A login
 * request initialises GameSDK with the fixed ids; its callback then registers the product list
 * with GamePay and reports the login id with code 11. A role-creation request only sets a flag,
 * which the next 3000 request reads to register the role before it reports the login. Codes with
 * no handler here go to the superclass.
 */
package com.valroza.support.valroza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalvavan.GameSDK;
import com.jalvavan.common.ResultHandler;
import com.jalvavan.hokakepay.GamePay;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartyResponse;
import com.valroza.thirdparty.join.ThirdpartySupporter;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ValroZaSupportXiaoMiSDK extends ThirdpartySupporter {
    private static final String TAG = "GPlusFragent";
    /**
     * Both gameid and channelid are passed unchanged to GameSDK.init_jalvavanSDK on every login
     * request.
     */
    private int gameid=17581788;
    private int channelid=1;
    /**
     * createRole sets this flag and play800LoginSDK clears it, so each create request registers at
     * most one role.
     */
    boolean iscreate=false;

    /**
     * The order matters because field 9 of a recharge request is a 1-based index into this array:
     * 1 selects gold6480 and 7 selects gold60. The whole array is also handed to GamePay.init_pay
     * after login.
     */
    private String[] products = {"com.evnovex.jalvavan.gold6480","com.evnovex.jalvavan.gold3280", "com.evnovex.jalvavan.gold1980",
                                       "com.evnovex.jalvavan.gold980","com.evnovex.jalvavan.gold600",
                                       "com.evnovex.jalvavan.gold300","com.evnovex.jalvavan.gold60"};

    public ValroZaSupportXiaoMiSDK() {
    }
    /**
     * The task's only work is to cancel the timer that ran it, which stops that timer's thread
     * once the task returns.
     */
    public class XMCheckLogoutTask extends TimerTask {
        Timer timer;

        public XMCheckLogoutTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            timer.cancel();
        }
    }
    @Override
    public void handlePlatformRequest(int kind, int requestCode, String text) {
        // Codes 192 and 4028 are accepted and ignored here, so they never reach the superclass.
        // Codes 30 and 170 share one handler.
        switch(requestCode) {
            case 10:
                platformAccountLogin(text);
                break;
            case 20:
                platformAccountLogout();
                break;
            case 3002:
                createRole(text);
                break;
            case 192:
            case 4028:
                break;
            case 3003:
                platformUpgrade(text);
                break;
            case 3005:
                platformFacebookShare(text);
                break;
            case 140:
                requestAppName();
                break;
            case 40:
                platformRecharge(text);
                break;
            case 30:
            case 170:
                platformAccountManager();
                break;
            case 326:
                isGameExit();
                break;
            case 3000:
                play800LoginSDK(text);
                break;
            case -200:
                platformApplicationExit();
                break;
            case 60:
                platformRegister(text);
                break;
            case 4020:
                platformFaceBookAppEventsConstants(text);
                break;
            case 14:
                platformAccountAgainLogin();
                break;
            default:
                super.handlePlatformRequest(kind, requestCode, text);
                break;
        }
    }

    private void platformUpgrade(String text) {
        // The split pattern is escaped because a bare pipe is a regex alternation. Field 2 holds
        // the level, so "a|b|35" reports level 35. Fewer than three fields, or a non-numeric
        // level, throws.
        String[] levelInfo = text.split("\\|");
        String level = levelInfo[2];
        GameSDK.levelup_jalvavanSDK(Integer.parseInt(level));
    }

    private void platformFacebookShare(String text) {

    }

    private void platformFaceBookAppEventsConstants(String text) {
    }

    private void platformRegister(String text) {

    }

    private void platformAccountManager() {
    }

    /**
     * Asking to log in again only reports a logout with code 21; GameSDK is not called.
     */
    private void platformAccountAgainLogin() {
        platformAccountLogout();
    }

    @SuppressLint("RestrictedApi")
    private void platformAccountLogout() {
       // Sends code 21 with empty text and 0, the same response that platformApplicationExit
       // sends.
       handlePlatformResponse(21,"",0);
    }

    private void createRole(String text) {
        iscreate=true;
    }

    private void platformApplicationExit() {
        handlePlatformResponse(21,"",0);
    }

    // Reports the player login; a freshly created role is registered first.
    private void play800LoginSDK(final String text) {
        // Field 0 is unused. For "x|Ann|5|1001", role 1001 named Ann logs in on server 5.
        String[] loginInfo = text.split("\\|");
        int roleId = Integer.parseInt(loginInfo[3]);
        String roleName = loginInfo[1];
        int serverId = Integer.parseInt(loginInfo[2]);
        if (iscreate) {
            GameSDK.createplayer_jalvavanSDK(roleId, roleName);
            iscreate = false;
        }
        GameSDK.login_jalvavanSDK(roleId, serverId, roleName);
    }

    @Override
    public void create(Context context, ThirdpartyResponse response, ThirdpartyHandler handler, ThirdpartyHelper helper, String[] params) {
        super.create(context, response, handler, helper, params);

        initPlatformSDK(context,params);

    }

    public void initPlatformSDK(Context context, String[] params){
    }

    private void myAppsFlyerinit() {
    }

    private void platformRecharge(final String text) {
        // The recharge text needs at least ten fields, and field 9 must be 1 to 7; any other index
        // throws ArrayIndexOutOfBoundsException.
        String[] payInfo=text.split("\\|");
        int index= Integer.parseInt(payInfo[9]);
        final String outTradeId = payInfo[0];
        String amount = payInfo[1];
        // The context must be an Activity or the cast throws. Field 0 is passed as both order ids,
        // and the amount is passed as its raw text.
        GamePay.google_pay((Activity) getContext(),products[index-1], amount, outTradeId, outTradeId, new ResultHandler() {
            @Override
            public void HandlerResult(String s) {
                // Code 41 is sent for every callback, whatever the result string holds.
                handlePlatformResponse(41,"",0);
            }
        });
    }

    @Override
    public void activityResult(int requestCode, int resultCode, Intent data) {
        super.activityResult(requestCode, resultCode, data);
    }

    private void platformAccountLogin(String text) {
        //SDK初始化
        GameSDK.init_jalvavanSDK((Activity) getContext(), gameid, channelid, true, new ResultHandler() {
            @Override
            public void HandlerResult(String s) {
                // The callback text is parsed as JSON and only loginid is read. If parsing fails,
                // the stack trace is printed and no code 11 response is sent.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                    String loginid =jsonObject.optString("loginid");
                    Log.d(TAG, "HandlerResult: loginid:"+loginid);
                    GamePay.init_pay(products);
                    handlePlatformResponse(11,loginid,0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    // Schedules a one-shot task that only cancels its own timer.
    public void isGameExit() {
        // Each call creates a new Timer, and its task runs once after 2000 ms.
        Timer timer = new Timer();
        timer.schedule(new XMCheckLogoutTask(timer), 2000);
    }

    public void requestAppName(){
    }
}
