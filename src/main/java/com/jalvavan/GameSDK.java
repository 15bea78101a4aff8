/*
 * Static bridge between the game and the account SDK. init_jalvavanSDK stores the caller's
 * activity and result handler, checks READ_PHONE_STATE and opens LoginActivity. notifyLoginResult
 * later hands the login id and token back to the game and binds FloatingService. Other methods
 * report role creation, login and level changes to the server through RoleRequest, and send
 * AppsFlyer events for milestones, purchases and registrations. The state is static: delivery
 * mode, result handler and service binding here, plus the server id and role name kept in
 * GameValue for later level reports.
 */
package com.jalvavan;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.jalvavan.account.RoleRequest;
import com.jalvavan.activity.FloatingService;
import com.jalvavan.activity.LoginActivity;
import com.jalvavan.activity.RoleActivity;
import com.jalvavan.common.GameValue;
import com.jalvavan.common.ResultHandler;
import com.jalvavan.function.StringUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Static facade for login, role reports and AppsFlyer events. Most methods read the static
 * activity, which only init_jalvavanSDK sets.
 */
public class GameSDK {
    /**
     * Receives the login JSON when sdkMode is 2.
     */
    private static ResultHandler resultHandler;
    private static Activity activity;

    //unity调用需要
    private static String unityGameObject;
    private static String unityMethodName;

    //由unity还是native信息来的标志
    private static int sdkMode;//1表示unity,2表示native
    //-----------------------------------------
    private static boolean serviceBound = false;

    /**
     * Filled when the bind made in notifyLoginResult connects. onServiceDisconnected leaves it as
     * it is; only unbindFloatingService clears it.
     */
    private static FloatingService floatingService;
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to FloatingService.LocalBinder, so the bound service must return
            // that type.
            FloatingService.LocalBinder binder = (FloatingService.LocalBinder) service;
            floatingService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // 服务突然断开时调用
        }
    };

    //-----------------------------------------

    /**
     * Android与游戏交互接口
     * 方法：init_jalvavanSDK
     * 描述：该初始化函数用于打开登录界面
     * 操作：游戏初始化后，插入该函数打开登录界面
     */
    public static void init_jalvavanSDK(final Activity mactivity, int gameid, int channel, boolean version, ResultHandler mresultHandler) {
        resultHandler = mresultHandler;
        activity = mactivity;
        // Mode 2 makes notifyLoginResult deliver through resultHandler rather than Unity.
        sdkMode = 2;

        // The activity was replaced just above, so any earlier binding is unbound through the new
        // activity.
        unbindFloatingService();//解除以前绑定的服务

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            /*
             * 低于6.0版本时，直接进行登陆操作
             */
            startLoginActivity(gameid, channel, version);
        } else {
            /*
             * 6.0及以上版本时，则先检查“READ_PHONE_STATE”权限，若有时直接登陆，否则请求该权限
             */
            if (mactivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Login starts when the answer arrives: AppActivity takes request code 2 and
                // sends the login request (10) again.
                mactivity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
            } else {
                startLoginActivity(gameid, channel, version);
            }
        }
    }

    private static void startLoginActivity(int gameid, int channel, boolean version) {
        GameValue.setDisplay(activity.getWindowManager().getDefaultDisplay());//初始化屏幕大小
        GameValue.setVersion(version);

        // openkind 1 marks this launch. Request code 1 makes the login result arrive in the stored
        // activity's onActivityResult.
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        loginIntent.putExtra("openkind", 1);
        loginIntent.putExtra("gameid", gameid);
        loginIntent.putExtra("channel", channel);

        activity.startActivityForResult(loginIntent, 1);
    }

    /**
     * Android与游戏交互接口
     * 方法：createplayer_jalvavanSDK
     * 描述：该方法用于在游戏中创建角色后上传角色信息
     * 操作：游戏登录选择角色创建角色后，插入该函数
     * @param serverid
     * @param playername
     */
    public static void createplayer_jalvavanSDK(final int serverid, final String playername) {
        //         参数说明:
        //          serverid:该字段由我们商务人员统一分配，以免重复
        //          playername: 该字段为角色名字
        //          因为该方法不需要返回，不提供回调地址
        new RoleRequest(activity).renameRole(serverid, playername);
        // Stored after the rename request. levelup_jalvavanSDK reads these values back for
        // updateRole.
        GameValue.setServerId(serverid);
        GameValue.setGameName(playername);

        // Role creation is reported to AppsFlyer as a custom createRole event with registration
        // method "1".
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.REGSITRATION_METHOD, "1");
        AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "createRole", eventValue);
    }

    /**
     * Android与游戏交互接口
     * 方法：levelup_jalvavanSDK
     * 描述：该方法用于在游戏中角色等级提升时调用
     * 操作：游戏中角色等级发生变化时，插入该函数
     * @param roleLv
     */
    public static void levelup_jalvavanSDK(final int roleLv) {
        //         参数说明:
        //          rolelevel: 角色等级，参数为int型
        //          因为该方法不需要返回，不提供回调地址
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The level is sent both as LEVEL and as SCORE.
        eventValue.put(AFInAppEventParameterName.LEVEL, roleLv);
        eventValue.put(AFInAppEventParameterName.SCORE, roleLv);

        // Only levels 1, 2, 10, 30, 50 and 70 produce an event. For example, level 10 sends "LV
        // 10" while level 11 sends nothing.
        switch (roleLv){
            case 1:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "LV 1", eventValue);
                break;
            case 2:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "LV 2", eventValue);
                break;
            case 10:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "LV 10", eventValue);
                break;
            case 30:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "LV 30", eventValue);
                break;
            case 50:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "LV 50", eventValue);
                break;
            case 70:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "LV 70", eventValue);
                break;
            default:
                break;
        }

        // The server update runs for every level. It uses the server id and role name last stored
        // by createplayer_jalvavanSDK or login_jalvavanSDK; if neither ran, it uses whatever
        // GameValue holds.
        new RoleRequest(activity).updateRole(GameValue.getServerid(), roleLv, GameValue.getGameName());
    }

    /**
     * Android与游戏交互接口
     * 方法：vip_jalvavanSDK
     * 描述：该方法用于在游戏中VIP等级提升时调用
     * 操作：游戏中角色VIP等级发生变化时，插入该函数
     * @param viplv
     */
    public static void vip_jalvavanSDK(final int viplv) {
        //         参数说明:
        //          viplv: VIP等级，参数为int型
        //          因为该方法不需要返回，不提供回调地址
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put(AFInAppEventParameterName.LEVEL, viplv);
        eventValue.put(AFInAppEventParameterName.SCORE, viplv);

        // Only VIP levels 1, 2 and 7 are reported. No server call follows, unlike in
        // levelup_jalvavanSDK.
        switch (viplv){
            case 1:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "vip 1", eventValue);
                break;
            case 2:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "vip 2", eventValue);
                break;
            case 7:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "vip 7", eventValue);
                break;
            default:
                break;
        }

    }

    /**
     * Android与游戏交互接口
     * 方法：Custom_jalvavanSDK
     * 描述：该方法用于打开角色界面
     * 操作：需要打开角色界面时，插入该函数
     *
     */
    public static void Custom_jalvavanSDK() {
        //
        //          因为该方法不需要返回，不提供回调地址
        Intent roleIntent = new Intent(activity, RoleActivity.class);
        // The intent is built from the static field and started through getActivity(), which
        // return the same stored activity. RoleActivity starts with Kind 1 and no result is
        // awaited.
        roleIntent.putExtra("Kind", 1);
        getActivity().startActivity(roleIntent);
    }


    /**
     * Android与游戏交互接口
     * 方法：WarriorNum_jalvavanSDK
     * 描述：该方法用于上报 WarriorNum 事件
     * 操作：数量达到 5、15、25、40 时上报
     *  @param warriorNum
     *
     */
    public static void WarriorNum_jalvavanSDK(final int warriorNum) {
        //          因为该方法不需要返回，不提供回调地址
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The count goes in as both LEVEL and SCORE. Only 5, 15, 25 and 40 send an event, so a
        // count of 20 sends nothing.
        eventValue.put(AFInAppEventParameterName.LEVEL, warriorNum);
        eventValue.put(AFInAppEventParameterName.SCORE, warriorNum);

        switch (warriorNum){
            case 5:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "WarriorNum 5", eventValue);
                break;
            case 15:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "WarriorNum 15", eventValue);
                break;
            case 25:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "WarriorNum 25", eventValue);
                break;
            case 40:
                AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "WarriorNum 40", eventValue);
                break;
            default:
                break;
        }

    }

    /**
     * Android与游戏交互接口
     * 方法：trackLogin
     * 描述：上报登录方式（openkind 为 1 时为快速登录，否则为SDK登录）
     */
    public static void trackLogin(int openkind){
        // Both branches send LEVEL and SCORE of 1 and differ only in the event name.
        if( openkind == 1){
            //          因为该方法不需要返回，不提供回调地址
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.LEVEL, 1);
            eventValue.put(AFInAppEventParameterName.SCORE, 1);

            AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "Fast Login", eventValue);
        }else{
            //          因为该方法不需要返回，不提供回调地址
            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put(AFInAppEventParameterName.LEVEL, 1);
            eventValue.put(AFInAppEventParameterName.SCORE, 1);

            AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "SDK Login", eventValue);
        }

    }

    /**
     * Android与游戏交互接口
     * 方法：FirstPay_jalvavanSDK
     * 描述：该方法用于在游戏中首次充值时调用
     * 操作：首次充值完成后，插入该函数
     *
     */
    public static void FirstPay_jalvavanSDK() {
        //          因为该方法不需要返回，不提供回调地址
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Sends a fixed LEVEL and SCORE of 1 under "First Pay". Nothing here stops a second
        // report, so the caller decides when a payment is the first.
        eventValue.put(AFInAppEventParameterName.LEVEL, 1);
        eventValue.put(AFInAppEventParameterName.SCORE, 1);

        AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), "First Pay", eventValue);

    }

    //    对于在app中完成购买的情况,在商品购买完成后调用 trackPurchase：
    //    参数说明:
    //    productID-购买成功商品名称
    //    moneyNum-购买商品金额

    private static void trackPurchase(String productID,String moneyNum){
        //-------------------------------------------------------------------------------------------
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // The amount is passed on as the caller's string and the currency is fixed to KRW, so
        // moneyNum must be a won amount.
        eventValue.put(AFInAppEventParameterName.REVENUE, moneyNum);
        eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "money");
        eventValue.put(AFInAppEventParameterName.CONTENT_ID, productID);
        eventValue.put(AFInAppEventParameterName.CURRENCY,"KRW");
        // Sent as the library's standard purchase event type rather than under a custom name.
        AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
    }


    /**
     * Android与游戏交互接口
     * 方法：playerdata_jalvavanSDK
     * 描述：该方法用于在游戏中角色数据统计上传
     * 操作：游戏登录选择角色后创建角色后，上传角色信息
     * @param registertype
     * @param prefix
     */
    public static void playerdata_jalvavanSDK(final String prefix, final String registertype) {
        //          参数说明:
        //          prefix: 注册名前缀
        //          registertype: 注册方式
        //          因为该方法不需要返回，不提供回调地址

        Map eventValue = new HashMap();
        // The event name is prefix followed by registertype. For example, "reg_" and "guest" give
        // "reg_guest", and registertype is also sent as the registration method.
        eventValue.put(AFInAppEventParameterName.REGSITRATION_METHOD, registertype);
        AppsFlyerLib.getInstance().trackEvent(activity.getApplicationContext(), prefix + registertype, eventValue);

    }

    /**
     * Android与游戏交互接口
     * 方法：pay_jalvavanSDK
     * 描述：该方法用于在游戏中购买完成后上报购买信息
     * 操作：商品购买完成后，插入该函数
     *
     */
    public static void pay_jalvavanSDK(final String productname,final String productprice) {
        //          参数说明:
        //          productname: 商品名称
        //          productprice: 商品金额
        //          因为该方法不需要返回，不提供回调地址
        trackPurchase(productname,productprice);

    }


    /**
     * Android与游戏交互接口
     * 方法：login_jalvavanSDK
     * 描述：登入游戏，通知服务器
     * 操作：游戏点击进入游戏按钮/选择角色创建角色后，插入该函数
     */
    public static void login_jalvavanSDK(int serverid, int gamelevel, String rolename) {
        // Sets the same GameValue fields as createplayer_jalvavanSDK, so later level reports use
        // this server id and role name.
        new RoleRequest(activity).createRole(serverid, gamelevel, rolename);
        GameValue.setServerId(serverid);
        GameValue.setGameName(rolename);
    }


    //AppsFlyer 初始化数据
    public static void init_AppsFlyer(Activity mactivity) {
        //---------------AppsFlyer start---------------------------
        StringUtil.init();

        // check permission for READ_PHONE_STATE
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // That is Android 6.0 (API 23) and up. Without READ_PHONE_STATE, device info is not
            // filled, and the setters below get whatever GameValue already holds.
            int perm = mactivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (perm == PackageManager.PERMISSION_GRANTED) {
                GameValue.initDeviceInfo(mactivity);
            }
        } else {
            GameValue.initDeviceInfo(mactivity);
        }
        // set device info
        AppsFlyerLib.getInstance().setImeiData(GameValue.getDeviceId());
        // Both device ids go to AppsFlyer before init and startTracking. Whatever GameValue holds
        // is passed, filled or not.
        AppsFlyerLib.getInstance().setAndroidIdData(GameValue.getAndroidId());

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {
            }

            @Override
            public void onInstallConversionFailure(String s) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
            }

            @Override
            public void onAttributionFailure(String s) {
            }
        });
        // Tracking starts on the Application object, so it covers the whole app and not just this
        // activity.
        AppsFlyerLib.getInstance().startTracking(mactivity.getApplication());
    }

    /**
     * 通知结果
     */
    public static void notifyLoginResult() {

        final String resultstring;

        // Built by string concatenation. For example, login id 42 and token abc give
        // {"loginid":"42","token":"abc"}.
        resultstring = "{" + "\"loginid\":\"" + GameValue.getLoginid() + "\""
                + ",\"token\":\"" + GameValue.getToken() + "\"" + "}";

        // Mode 1 sends the result to the stored Unity object and method. Mode 2 passes it to
        // resultHandler only if one was given. Any other mode delivers nothing, but the service is
        // still bound.
        if (sdkMode == 1) {
            UnityPlayer.UnitySendMessage(unityGameObject, unityMethodName, resultstring);
        } else if (sdkMode == 2) {
            if (resultHandler != null) {
                resultHandler.HandlerResult(resultstring);
            }
        }

        // BIND_AUTO_CREATE creates the service if needed. serviceBound is set at once, before
        // onServiceConnected fills floatingService, so updateFloatingService checks both.
        activity.bindService(new Intent(activity, FloatingService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * 解除与FloatingService关联
	 */
    public static void unbindFloatingService() {
        // The flag and the service reference are cleared first, so the state reads as unbound even
        // if unbindService throws. Such exceptions are ignored.
        if (serviceBound) {
            serviceBound = false;
            floatingService = null;
            try {
                if (activity != null) {
                    activity.unbindService(serviceConnection);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * 显示浮动框
     */
    public static void updateFloatingService(boolean visible,Boolean updatetitle) {

        // Does nothing until the connection has delivered the service. updatetitle must not be
        // null, since it is unboxed.
        if (serviceBound && (floatingService != null)) {
            floatingService.setFloatingVisible(visible);
            if( updatetitle ){
                floatingService.updateTitle();
            }

        }
    }


    /**
     * 获取当前activity
     */
    public static Activity getActivity() {
        return activity;
    }
}
