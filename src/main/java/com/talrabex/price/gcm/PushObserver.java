/*
 * Keeps a list of IPushReceiver instances and passes each notify call's Bundle to them in
 * registration order.
 */
package com.talrabex.price.gcm;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PushObserver {
	
	private List<IPushReceiver> receivers = new ArrayList<IPushReceiver>();
	
	public void notify(Bundle extras) {
		for (IPushReceiver receiver : receivers) {
			receiver.receivePush(extras);
		}
	}
	
	public void register(IPushReceiver receiver) {
		// The contains check keeps each receiver at most once, so a repeated register call still
		// leaves one entry and one delivery.
		if (!receivers.contains(receiver)) {			
			Log.i(this.getClass().getSimpleName(), "register: " + receiver.toString());
			receivers.add(receiver);
		}
	}
	
	public void unregister(IPushReceiver receiver) {
		Log.i(this.getClass().getSimpleName(), "unregister: " + receiver.toString());
		
		receivers.remove(receiver);
	}
	
}
