/*
 * Reports whether the active network is usable, reading NetworkCapabilities on API 23 and later
 * and the older NetworkInfo type below that. Both methods return false when the connectivity
 * service, the active network or its details are unavailable. Neither method checks whether the
 * network actually reaches the internet, only which transport it uses.
 */
package com.veltazo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils {

    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                NetworkCapabilities netWorkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (netWorkCapabilities != null) {
                    // Wi-Fi, cellular or VPN transport counts as connected; a network with only
                    // another transport, such as Ethernet or Bluetooth, returns false.
                    return (netWorkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || netWorkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || netWorkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
                }
            }
        } else {
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    // Only the Wi-Fi and mobile types count on older versions, so a VPN that
                    // counts on API 23 and later is not recognised here.
                    return activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                            activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
                }
            }
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        boolean isWifi = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (connectivityManager != null) {
                NetworkCapabilities netWorkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (netWorkCapabilities != null) {
                    // True whenever the active network carries Wi-Fi transport, even if it carries
                    // other transports too.
                    isWifi = netWorkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }
            }
        } else {
            if (connectivityManager != null) {
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null) {
                    // Below API 23 only the Wi-Fi type counts, so any other active type leaves the
                    // result false.
                    isWifi = activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
                }
            }
        }
        return isWifi;
    }
}
