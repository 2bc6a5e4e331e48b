/*
 * Callback contract for objects that take a push message's extras Bundle.
 */
package com.talrabex.price.gcm;

import android.os.Bundle;

public interface IPushReceiver {
	
	public void receivePush(Bundle extras);
	
}
