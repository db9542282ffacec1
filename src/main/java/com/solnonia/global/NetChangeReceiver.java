/*
 * Turns each connectivity broadcast into one boolean for NetChangeTask.
 */
package com.solnonia.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Passes each connectivity change on to NetChangeTask, connected or not.
 */
public class NetChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts as disconnected, as does one that exists but is not yet
		// connected.
		NetChangeTask.getInstance().fireMessage(info != null && info.isConnected());
	}
}
