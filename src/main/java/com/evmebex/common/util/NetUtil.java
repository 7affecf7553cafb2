/*
 * Reports whether the device has an active network that Android marks as available, and logs when
 * it has none.
 */
package com.evmebex.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /**
     * 判断手机网络是否可用
     * @param context
     * @return
     */
    public static boolean isNetConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connManager.getActiveNetworkInfo();
        // No active network at all and an active but unavailable one both give false.
        if (info != null && info.isAvailable()) {
            return true;
        }else {

            L.i("没有可用网络");

            return false;
        }

    }
}
