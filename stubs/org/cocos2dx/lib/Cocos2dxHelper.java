// Stand-in for the Cocos2d-x engine's helper: SystemInfoHelper reads the app name, screen size,
// device id and versions from the device, through the running engine activity.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class Cocos2dxHelper {

	public static class SystemInfoHelper {

		public static String getApplicationName() {
			Context context = Cocos2dxActivity.getContext();
			return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
		}

		/** "widthxheight" in pixels. */
		public static String getDisplayMetrics() {
			DisplayMetrics dm = Cocos2dxActivity.getContext().getResources().getDisplayMetrics();
			return dm.widthPixels + "x" + dm.heightPixels;
		}

		/** The device id: Settings.Secure.ANDROID_ID. */
		public static String getValroZaIMEI() {
			return Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		/** { SDK level, Android release, the app's versionName }. */
		public static String[] getVersion() {
			Context context = Cocos2dxActivity.getContext();
			String versionName = "";
			try {
				versionName = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			return new String[] { String.valueOf(Build.VERSION.SDK_INT), Build.VERSION.RELEASE, versionName };
		}
	}
}
