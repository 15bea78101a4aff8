/*
 * Reads the device's ANDROID_ID through the context of the current ThirdpartySupporter, so
 * ThirdpartySupporter.create() must have run first.
 */
package com.valroza.support;

import android.provider.Settings;

import com.valroza.thirdparty.join.ThirdpartySupporter;

public class DeviceUtils {

	/**
	 * The device's ANDROID_ID.
	 */
	public static String getUniqueID() {
		return Settings.Secure.getString(ThirdpartySupporter.getSupporter().getContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
