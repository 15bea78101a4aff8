/*
 * Application subclass that stores itself in a static field, so onCreate must have run before
 * init_pay or markFirstPay. It forwards payment calls to GoogleBilling, keeps the caller's result
 * handler, and saves a first-payment flag in shared preferences.
 */
package com.jalvavan.hokakepay;

import android.app.Activity;
import android.app.Application;

import com.jalvavan.GameSDK;
import com.jalvavan.common.ResultHandler;
import com.jalvavan.hokakepay.google.GoogleBilling;

public class GamePay extends Application {
	private static ResultHandler resultHandler;
	private static GamePay instance;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance =  this;
	}
	public static void init_pay(String[] skuIDArr){
		GoogleBilling.init(instance.getApplicationContext(), skuIDArr);
		// The saved flag is 0 until markFirstPay writes 1, and it selects the pay kind that
		// GoogleBilling uses.
		GoogleBilling.setPayKind(instance.getSharedPreferences("RoleData", MODE_PRIVATE).getInt("FirstPay", 0));
	}
		
	public static void google_pay(Activity context,String roleid, String serverid, String cpdata, String productname,ResultHandler verifyPayResult){
		resultHandler = verifyPayResult;
		GoogleBilling.pay(context,roleid, serverid, cpdata, productname);
	}
	public static void markFirstPay() {
		instance.getSharedPreferences("RoleData", MODE_PRIVATE).edit().putInt("FirstPay", 1).commit();
		GameSDK.FirstPay_jalvavanSDK();
	}
	public static void google_pay(Activity context,String roleid, String serverid, String cpdata, String productname){
		GoogleBilling.pay(context,roleid, serverid, cpdata, productname);
	}
	
	public static void close_pay(){
		GoogleBilling.dispose();
	}
	
	/**
	 * Only the google_pay overload that takes a handler replaces resultHandler; the other overload
	 * leaves any earlier handler in place.
	 */
	public static void handleResult(String orderId){
		if(resultHandler!=null)
			resultHandler.HandlerResult(orderId);;
	}
}
