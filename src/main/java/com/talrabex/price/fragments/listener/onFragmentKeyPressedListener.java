/*
 * Callback contract letting a fragment receive a key code with its KeyEvent.
 */
package com.talrabex.price.fragments.listener;

import android.view.KeyEvent;

public interface onFragmentKeyPressedListener {
	public void onKeyPress(int keyCode , KeyEvent keyEvent);
}
