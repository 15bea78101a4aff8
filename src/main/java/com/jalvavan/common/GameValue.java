/*
 * Holds SDK session state in static fields shared by every screen. Callers set it up in order:
 * setVersion picks the hosts that the URL getters return, setDisplay fills the screen size that
 * WebActivity uses, initDeviceInfo fills the device ids, and setGameIdAndChannel feeds the device
 * payload. Each account setter records an identity and a login type: 1 for setFastAccount, 5 for
 * setFbAccount, 6 for setGpAccount, 7 for setNaverAccount, or any value through setLoginParams.
 * SettingActivity reads that type to choose its rows. The login reply and role info are stored
 * whole and read through the red point, token and id getters.
 */
package com.jalvavan.common;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.widget.Toast;

import com.jalvavan.response.LoginResponse;
import com.jalvavan.response.RoleResponse;

public class GameValue {
	public static String ErrorString;
	private static int gameId;
	private static String gameName;
	private static int channel;
	private static int serverId;
	private static String password;
	private static String fastAccount;
	private static String account;
	private static String phoneTitle;
	private static String fbPicture;
	private static String fbNewId;
	private static String fbName;
	private static String gpId;
	private static String gpName;
	private static String naverId;
	private static String naverName;
	private static int loginType;
	private static String gpPhoto;
	private static boolean loggedIn = false;
	private static DeviceInfo deviceInfo = new DeviceInfo();
	private static LoginResponse loginResponse=new LoginResponse();
	private static RoleResponse roleInfo=new RoleResponse();
	private static Toast toast;
	
	private static Display display;
    private static int scaledWidth;
    private static int scaledHeight;
    private static int screenWidth;
    private static int screenHeight;
    private static double widthScale;
    private static double heightScale;
	
    private static boolean releaseVersion;

    public static void setVersion(boolean version){
    	releaseVersion=version;
    }
    
    public static boolean getVersion(){
    	return releaseVersion;
    }
    
    /**
     * The release flag chooses the release hosts when set and the test hosts otherwise, for both
     * URL getters.
     */
    public static String getSdkUrl(){
    	if(releaseVersion){
    		return "http://sdk.gameportal.example";
    	}else{
    		return "http://testsdk.gameportal.example";
    	}
    }
    
    public static String getWebviewUrl(){
    	if(releaseVersion){
    		return "http://webview.gameportal.example";
    	}else{
    		return "http://testwebview.gameportal.example";
    	}
    }
    
    /**
     * Fills the shared DeviceInfo; until this runs, the device getters below return "".
     */
    public static void initDeviceInfo(final Activity activity) {
		deviceInfo.collectDeviceInfo(activity);
	}
    
    /**
     * Treats the longer side as the width, so the sizes are landscape in either rotation, then
     * scales both sides by 0.75 with int truncation. For a 1080 by 1920 display this gives
     * screenWidth 1920, screenHeight 1080, scaledWidth 1440 and scaledHeight 810. widthScale is
     * then 1440/788 ≈ 1.83 and heightScale is 810/411 ≈ 1.97. A side of 1081 scales to 810, since
     * 810.75 is truncated.
     */
    public static void setDisplay(final Display display) {
        GameValue.display = display;
        if (GameValue.display.getWidth() > GameValue.display.getHeight()) {
        	screenWidth = GameValue.display.getWidth();
        	screenHeight = GameValue.display.getHeight();
        } else {
        	screenWidth = GameValue.display.getHeight();
        	screenHeight = GameValue.display.getWidth();
        }

        scaledWidth = (int) (0.75 * screenWidth);
        scaledHeight = (int) (0.75 * screenHeight);
        widthScale = scaledWidth / 788.0;
        heightScale = scaledHeight / 411.0;
    }

    public static int getScaledWidth() {
        return scaledWidth;
    }

    public static int getScaledHeight() {
        return scaledHeight;
    }
    
    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }
	
	public static void setGameIdAndChannel(final int _gameid,final int _channel){
		gameId = _gameid;
		channel = _channel;
	}
	
	public static void setServerId(final int _serverid){
		serverId=_serverid;
	}
	
	public static void setGameName(final String _gamename){
		gameName=_gamename;
	}
	
	/**
	 * Unlike the account setters below, this takes the login type from the caller and leaves the
	 * login reply's id untouched.
	 */
	public static void setLoginParams(final int _logintype, final String _account,
			final String _password, final String _phonetitle) {
		password = _password;
		account = _account;
		loginType = _logintype;
		phoneTitle = _phonetitle;
	}
	
	/**
	 * Also writes the id into the current login reply, so getLoginid returns it until
	 * setLoginResponse replaces that object.
	 */
	public static void setFastAccount(final String _fastaccount){
		fastAccount=_fastaccount;
		loginType = 1;
		loginResponse.setLoginid(fastAccount);
	}
	
	/**
	 * Passes the stored fast account on, which is null before setFastAccount runs and "" after
	 * clearFastAccount or reset.
	 */
	public static void setFbAccount(final String _fbnewid,
            final String _fbname) {
		fbNewId=_fbnewid;
		fbName=_fbname;    
		loginType = 5;
		loginResponse.setLoginid(fastAccount);
	}
	
	public static void setNaverAccount(final String _naverid,
            final String _navername){
		naverId=_naverid;
		naverName=_navername;
		loginType = 7;
		loginResponse.setLoginid(fastAccount);
	}
	
	public static void setGpAccount(final String _gpid,
            final String _gpname) {
		gpId=_gpid;
		gpName=_gpname;
		loginType = 6;
		loginResponse.setLoginid(fastAccount);
	}
	
	public static void clearFastAccount(){
		fastAccount="";
	}

	
	/**
	 * Replacing the object drops any login id written by the account setters and any red points
	 * cleared earlier.
	 */
	public static void setLoginResponse(final LoginResponse _loginResponse){
		loginResponse=_loginResponse;
	}
	
	/**
	 * Marks the session as logged in; only reset turns the flag off again.
	 */
	public static void setRoleInfo(final RoleResponse _roleInfo){
		loggedIn = true;
		roleInfo=_roleInfo;
	}

	public static int getDataRedPoint() {
		return loginResponse.getDataRedPoint();
	}
	
	public static void clearDataRedPoint() {
		loginResponse.setDataRedPoint(0);
	}
	
	public static int getQaRedPoint() {
		return loginResponse.getQaRedPoint();
	}
	
	public static void clearQaRedPoint() {
		loginResponse.setQaRedPoint(0);
	}
	
	/**
	 * Returns the array's last element, or 0 for an empty array; for {2, 0, 5} the loop ends with
	 * 5. LoginResponse hands back {0} when the reply had no array, so that case also gives 0.
	 */
	public static int getLastActionRedPoint() {
		int[] arr=loginResponse.getActionRedPoint();
		int action=0;
		if(arr!=null){
			for(int i=0;i<arr.length;i++){
				action=arr[i];
			}
			
			return action;
		}else{
			return 0;
		}
	}
	
	/**
	 * Zeroes the array in place. When the reply had no array, the fresh {0} from LoginResponse is
	 * stored back, so the reply then holds a one-element array.
	 */
	public static void clearActionRedPoint() {
		int[] arr=loginResponse.getActionRedPoint();
		for(int i=0;i<arr.length;i++){
			arr[i]=0;
		}
		loginResponse.setActionRedPoint(arr);
	}
	
	/**
	 * Uses the same last-element rule as getLastActionRedPoint, applied to the gift data.
	 */
	public static int getLastGiftData() {
		int[] arr=loginResponse.getAllGiftData();
		int data=0;
		if(arr!=null){
			for(int i=0;i<arr.length;i++){
				data=arr[i];
			}
			
			return data;
		}else{
			return 0;
		}
	}
	
	public static RoleResponse getRoleInfo(){
		return roleInfo;
	}
	
	public static void setPassword(final String value) {
		password = value;
	}
	
	public static String getLoginid(){
		return loginResponse.getLoginid();
	}
	
	public static String getToken(){
		return loginResponse.getToken();
	}
	
	public static String getAccount() {
		return account;
	}
	
	public static String getGameName(){
		return gameName;
	}
	
	public static String getFbNewId() {
		return fbNewId;
	}
	
	public static String getFbPicture() {
		return fbPicture;
	}
	
	public static void setFbPicture(final String value) {
		fbPicture = value;
	}
	
	public static String getFbName(){
		return fbName;
	}
	
	public static String getGpId(){
		return gpId;
	}
	
	public static String getGpName(){
		return gpName;
	}
	
	public static String getNaverId(){
		return naverId;
	}
	
	public static String getNaverName(){
		return naverName;
	}
	
	public static String getGpPhoto(){
		return gpPhoto;
	}
	
	public static void setGpPhoto(final String _gpphoto){
		gpPhoto=_gpphoto;
	}
	
	public static String getPassword() {
		return password;
	}
	
	public static String getPhoneTitle() {
		return phoneTitle;
	}

	public static int getGameid() {
		return gameId;
	}
	
	public static int getServerid(){
		return serverId;
	}
	
	/**
	 * Gives "0" while setGameIdAndChannel has not run.
	 */
	public static String getGameIdString() {
		return Integer.toString(gameId);
	}

	public static int getLoginType() {
		return loginType;
	}

	public static int getChannel() {
		return channel;
	}

	/**
	 * Clears the account, password, phone title, fast account, Facebook id and Google id. The
	 * Facebook and Google names, the Naver id and name, the login reply and role info stay as
	 * they are.
	 */
	public static void reset() {
		account = "";
		password = "";
		phoneTitle = "";
		fastAccount = "";
		fbNewId = "";
		gpId = "";
		loginType = 0;
		loggedIn = false;
	}
	
	/**
	 * Falls back to the same empty-id fragment that DeviceInfo starts from.
	 */
	public static String getDevicePayload() {
		try {
			return deviceInfo.toPayloadFragment();
		} catch (Exception e) {
			return "\",\"gameid\":\"\",\"equipmenttype\":\"1\",\"equipmentid1\":\"\",\"equipmentid2\":\"\",\"equipmentid3\":\"\",\"channelid\":\"";
		}
	}
	public static String getEncodedDeviceId() {
		try {
			if (deviceInfo != null)
				return deviceInfo.getEncodedDeviceId();
			else
				return "";

		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * Returns "" before initDeviceInfo runs, and on API level M or later, where the id is never
	 * read.
	 */
	public static String getDeviceId() {
		try {
			if (deviceInfo != null)
				return deviceInfo.getDeviceId();
			else
				return "";

		} catch (Exception e) {
			return "";
		}
	}

	public static String getAndroidId() {
		try {
			if (deviceInfo != null)
				return deviceInfo.getAndroidId();
			else
				return "";

		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Returns the fast account's id. getLoginid() instead reads the id from the login reply.
	 */
	public static String getFastAccount() {
		return fastAccount;
	}
	
	/**
	 * Reuses one Toast, so a new message replaces the shown text instead of queueing behind it.
	 * The Toast keeps the context passed on the first call.
	 */
	public static void showToast(Context mContext, String msg)
	{
		if (toast == null) 
		{
			toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			} 
		else 
		{
			toast.setText(msg);
			toast.setDuration(Toast.LENGTH_SHORT);
			}
		toast.show();
		}
}
