/*
 * Reports true as soon as any mobile, Wi-Fi or WiMAX network from getAllNetworkInfo is connected,
 * matching type names without regard to case. It gets the system service from the application
 * instance.
 */
package com.talrabex.price.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrabex.price.AportApplication;

public final class ConnectivityUtils {

	public static boolean isConnected(final Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) AportApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

		// test for connection
		NetworkInfo[] ni = cm.getAllNetworkInfo();
		for (NetworkInfo n : ni) {
			if (n.getTypeName().equalsIgnoreCase("MOBILE") || n.getTypeName().equalsIgnoreCase("WIFI")
					|| n.getTypeName().equalsIgnoreCase("WIMAX")) {
				if (n.isConnected()) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
}
