/*
 * Connects a third-party platform SDK to the game: the constructor takes the channel from the
 * first parameter and creates ValroZaSupportXiaoMiSDK with this object as its response sink.
 * handlePlatformResponse answers code 160 itself by building a string of device details and
 * sending it back under the same code; every other code is forwarded to the helper when one
 * exists.
 */
package com.valroza.support;

import android.content.Context;
import android.util.Log;

import com.valroza.support.valroza.ValroZaSupportXiaoMiSDK;
import com.valroza.thirdparty.join.ThirdpartyHandler;
import com.valroza.thirdparty.join.ThirdpartyHelper;
import com.valroza.thirdparty.join.ThirdpartyResponse;
import com.valroza.thirdparty.join.ThirdpartySupporter;

public class ThirdpartyResponseSupporter implements ThirdpartyResponse {
	/**
	 * Used when parameters is null; a non-null empty array makes parameters[0] throw.
	 */
	String channel = "jar-world";
	private String mNetworkType;

	public ThirdpartyResponseSupporter(Context context,
			ThirdpartyHandler thirdpartyHandler, ThirdpartyHelper helper,
			String[] parameters) {
		if (parameters != null) {
			channel = parameters[0];
		}
		ThirdpartySupporter thirdpartySupporter = new ValroZaSupportXiaoMiSDK();
		thirdpartySupporter.create(context, this, thirdpartyHandler, helper,
				parameters == null ? new String[0] : parameters);
	}

	@Override
	public void handlePlatformResponse(int responseCode, String answer,
			int callback) {
		switch (responseCode) {
		case 160:
			requestPlatformExtras();
			break;

		default:
			if (ThirdpartySupporter.getThirdpartyHelper() != null) {
				ThirdpartySupporter.getThirdpartyHelper()
						.thirdpartyPlatformResponse(responseCode, answer, callback);
			}
			break;
		}
	}

	/**
	 * Joins CRLF-terminated lines: two fixed tags, "Android", IMEI, versions[2], screen metrics,
	 * versions[1], unique id, network type, SIM operator and brand. Without a helper the IMEI and
	 * screen fields are empty and versions keeps three empty entries, so indexes 1 and 2 still
	 * exist.
	 */
	public void requestPlatformExtras() {

		String extras = "";

		String imei = "";

		String[] versions = new String[] { "", "", "" };
		String screens = "";

		if (ThirdpartySupporter.getThirdpartyHelper() != null) {
			imei = ThirdpartySupporter.getThirdpartyHelper()
					.getValroZaIMEI();
			versions = ThirdpartySupporter.getThirdpartyHelper()
					.getVersion();

			screens = ThirdpartySupporter.getThirdpartyHelper()
					.getDisplayMetrics();
		}

		// Only states 0 to 4 set the type; any other value keeps the previous one, which is null
		// on the first call and is appended as "null".
		switch (IntenetUtil.getNetworkState()) {
		case 0:
			mNetworkType = "没有网络";
			break;
		case 1:
			mNetworkType = "Wifi";
			break;
		case 2:
			mNetworkType = "2G";
			break;
		case 3:
			mNetworkType = "3G";
			break;
		case 4:
			mNetworkType = "4G";
			break;
		}

		extras = extras + "ahg\r\n";
		extras = extras + "ahg-android\r\n";

		extras = extras + "Android\r\n";
		extras = extras + imei + "\r\n";
		extras = extras + versions[2] + "\r\n";
		extras = extras + screens + "\r\n";
		extras = extras + versions[1] + "\r\n";

		extras = extras + DeviceUtils.getUniqueID() + "\r\n";
		extras = extras + mNetworkType + "\r\n";
		extras = extras + IntenetUtil.getSimOperatorName() + "\r\n";

		extras = extras + IntenetUtil.getDeviceBrand() + "\r\n";

		// Every space, inside values as well, becomes &nbsp; before the string is logged and sent.
		extras = extras.replaceAll(" ", "&nbsp;");
		Log.i("extras : ", extras);

		if (ThirdpartySupporter.getThirdpartyHelper() != null) {
			ThirdpartySupporter.getThirdpartyHelper()
					.thirdpartyPlatformResponse(
							160,
							extras, 0);
		}
	}

}
