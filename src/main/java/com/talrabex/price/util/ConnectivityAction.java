/*
 * Callback that receives a single flag for the current internet connection state.
 */
package com.talrabex.price.util;

public interface ConnectivityAction {

	void runActionChangeStatusInternet(boolean isConnection);

}
