/*
 * Listens for broadcasts and, on each one, rechecks network connectivity through ConnectivityUtils
 * and passes the result to the fragment it was built with. It does this only while that fragment's
 * isInspectConnection returns true. The last reported state is kept in connection, which starts
 * false.
 */
package com.talrabex.price.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrabex.price.AportApplication;
import com.talrabex.price.fragments.AbstractFragment;
import com.talrabex.price.util.ConnectivityUtils;

public class ConnectionStatusInternetReceiver extends BroadcastReceiver {
	private boolean connection;
	private final AbstractFragment fragment;
	
	/**
	 * With no fragment, updateReceiver returns at its null check, so broadcasts have no effect.
	 */
	public ConnectionStatusInternetReceiver() {
		fragment = null;
	}

	public ConnectionStatusInternetReceiver(AbstractFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		updateReceiver();
	}

	private void updateView(boolean connection) {
		fragment.runActionChangeStatusInternet(connection);

	}

	public void updateReceiver() {
		if (fragment != null && fragment.isInspectConnection()) {
			// Reports whenever the last state was disconnected, or when it was connected and the
			// check now fails; connected followed by connected is not reported. For example, after
			// false every broadcast reports again, even if the device is still offline.
			if (!connection || (connection && !ConnectivityUtils.isConnected(AportApplication.getInstance().getApplicationContext()))) {
				connection = ConnectivityUtils.isConnected(AportApplication.getInstance().getApplicationContext());
				updateView(connection);
			}
		}

	}
}
