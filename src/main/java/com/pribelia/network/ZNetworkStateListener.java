/*
 * Callback receiving the Android NetworkInfo when a state change is reported.
 */
package com.pribelia.network;

import android.net.NetworkInfo;

public interface ZNetworkStateListener {

	void stateChanged(NetworkInfo networkInfo);
}
