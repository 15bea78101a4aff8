/*
 * Gathers device identifiers for server requests. Build fields are read when the object is
 * created; the Android ID and telephony values stay "" until collectDeviceInfo runs with an
 * Activity. toPayloadFragment joins them with GameValue's game id and channel. GameValue keeps one
 * instance.
 */
package com.jalvavan.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.jalvavan.function.StringUtil;

public class DeviceInfo {
	String board = Build.BOARD;
	String brand = Build.BRAND;
	String cpuAbi = Build.CPU_ABI;
	String device = Build.DEVICE;
	String display = Build.DISPLAY;
	String fingerprint = Build.FINGERPRINT;
	String host = Build.HOST;
	String buildId = Build.ID;
	String manufacturer = Build.MANUFACTURER;
	String model = Build.MODEL;
	String product = Build.PRODUCT;
	String tags = Build.TAGS;
	String type = Build.TYPE;
	String user = Build.USER;
	String androidId = "";
	String encodedDeviceId = "";
	String line1Number = "";
	String simSerialNumber = "";
	String subscriberId = "";
	String deviceId="";
	
	public void collectDeviceInfo(final Activity activity) {
        try {
        	androidId = Settings.Secure.getString(activity.getContentResolver(),
        				Settings.Secure.ANDROID_ID);
		} catch (final Exception e) {
			androidId = "";
		}

		try {
			final TelephonyManager tm = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// From API level M onward the device id is not requested and is set to "".
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                deviceId = "";
            } else {
            	deviceId = tm.getDeviceId();
            }
			encodedDeviceId = StringUtil.encode(deviceId, "");
			line1Number = tm.getLine1Number();
			simSerialNumber = tm.getSimSerialNumber();
			subscriberId = tm.getSubscriberId();
			
		} catch (final Exception e) {
			subscriberId = "";
			line1Number = "";
			simSerialNumber = "";
		}
    }
	
	/**
	 * The fragment begins by closing a quoted value and ends inside the quoted channel value, so
	 * the caller must place it after an open string and then close the quote. With game id 12,
	 * channel 3 and empty ids it reads ","gameid":"12", … ,"channelid":"3. equipmentid3 is always
	 * empty, and the preset string is returned if building the full one throws.
	 */
	public String toPayloadFragment() {
        String result = "\",\"gameid\":\"\",\"equipmenttype\":\"1\",\"equipmentid1\":\"\",\"equipmentid2\":\"\",\"equipmentid3\":\"\",\"channelid\":\"";
        try {
            result = "\",\"gameid\":\"" + GameValue.getGameIdString() +
            		"\",\"equipmenttype\":\"1\",\"equipmentid1\":\"" + androidId + "\",\"equipmentid2\":\"" + encodedDeviceId
                    + "\",\"equipmentid3\":\"" + "" + "\",\"channelid\":\"" + GameValue.getChannel();
        } catch (final Exception e) {

        }

        return result;
    }
	
	public String getEncodedDeviceId() {
        return encodedDeviceId;
    }
	
	 public String getDeviceId() {
        return deviceId;
    }
	 
     public String getAndroidId() {
        return androidId;
    }
}
