/*
 * Tracks current connectivity in static fields, refreshes them on each broadcast and passes the
 * network info to registered listeners.
 */
package com.pelnolin.framework.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

public class NetworkStateReceiver extends BroadcastReceiver {

	private static boolean networkState;
	/**
	 * networkType stays null until the first refresh; the getters use that to read the state once
	 * on demand.
	 */
	private static String networkType;
	private static final ArrayList<INetworkState> iNetwork = new ArrayList<INetworkState>();
	@Override
	public void onReceive(Context context, Intent intent) {
		setLastNetworkInfo(context);
	}

	private static void setLastNetworkInfo(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This may be null when no network is active, and listeners then receive null too.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		if (networkInfo != null) {
			networkState = networkInfo.isAvailable();
			networkType = networkInfo.getTypeName();
		} else {
			networkState = false;
			networkType = "";
		}
		// Listeners are called in registration order on the thread that triggered the refresh.
		if (!iNetwork.isEmpty()) {
			for (int i = 0; i < iNetwork.size(); i++) {
				iNetwork.get(i).stateReceiver(networkInfo);
			}
		}
	}

	public static boolean getNetworkState(Context context){
		// After the first refresh, this returns the value from the last broadcast without querying
		// again.
		if (networkType == null) {
			setLastNetworkInfo(context);
		}
		return networkState;
	}

	public static String getNetworkType(Context context){
		if (networkType == null) {
			setLastNetworkInfo(context);
		}
		return networkType;
	}

	public interface INetworkState{
		abstract void stateReceiver(final NetworkInfo info);
	}

	public static void addINetwork(INetworkState inetwork){
		iNetwork.add(inetwork);
	}

	public static void removeNetwork(INetworkState inetwork){
		iNetwork.remove(inetwork);
	}
}
