/*
 * Each method reads its context from the current ThirdpartySupporter, so create() must have run
 * before any call.
 */
package com.valroza.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.valroza.thirdparty.join.ThirdpartySupporter;

/**
 * Network and device facts read from the supporter's context.
 */
public class IntenetUtil {

	/**
	 * 0 no network, 1 Wi-Fi, 2 2G, 3 3G, 4 4G.
	 */
	public static int getNetworkState() {
		Context context = ThirdpartySupporter.getSupporter().getContext();
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means there is no active network at all.
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		// Connected types other than Wi-Fi and mobile, such as Ethernet or Bluetooth, also return
		// 0, the same as having no network.
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return 0;
		}
		// Only the five listed 2G subtypes and LTE are named. Every other mobile subtype falls to
		// the default and returns 3, e.g. UMTS, HSPA, NR or an unknown subtype.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 4;
		default:
			return 3;
		}
	}

	public static String getSimOperatorName() {
		Context context = ThirdpartySupporter.getSupporter().getContext();
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimOperatorName();
	}

	public static String getDeviceBrand() {
		// Taken from android.os.Build, so no context or supporter is needed.
		return Build.BRAND;
	}
}
