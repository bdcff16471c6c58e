/*
 * Answers network questions through the ConnectivityManager and the JVM proxy properties; each
 * call queries afresh, and a missing service, network or property reads as false.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

/**
 * 网络状态相关工具
 */
public class NetworkUtils {

    /**
     * 是否有可用网络连接
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, which also counts as not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * 是否设置了http代理
     */
    public static boolean isWifiProxy() {
        // Only both host and port being set counts; a host without a port gives false.
        return !TextUtils.isEmpty(getProxyHost()) && !TextUtils.isEmpty(getProxyPort());
    }

    /**
     * 代理主机，未设置为null
     */
    public static String getProxyHost() {
        return System.getProperty("http.proxyHost");
    }

    /**
     * 代理端口，未设置为null
     */
    public static String getProxyPort() {
        return System.getProperty("http.proxyPort");
    }

    /**
     * 当前网络是否经过VPN
     */
    public static boolean isUsingVPN(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        // getActiveNetwork exists from API 23 (M), so older devices always report no VPN.
        if (cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    private static ConnectivityManager getConnectivityManager(Context context) {
        // Looks up the service through the application context, independent of the Activity passed
        // in.
        return (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
