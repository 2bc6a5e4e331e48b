package com.talrabex.price.fragments.listener;

/**
 * on click in fragment Back Button
 * 
 */
public interface onFragmentBackSpaceListener {
	/**
	 * Called when the back button is pressed in a fragment.
	 */
	public void onBackPressed();
}
